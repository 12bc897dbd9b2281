/*
 * Tracks text-style state for the editor as two EditingItemStatus objects, a baseline and a
 * working copy, and turns differences between them into zss_editor JavaScript call strings.
 * Callers set the baseline with setOriginalStatus, then call snapshot to derive the working copy,
 * then call the apply methods. Each apply method updates one field of the working copy and returns
 * a call string only if that field now differs from the baseline. collectChanges gathers every
 * differing field at once, and reset drops both objects so every method returns null until they
 * are set again.
 */
package com.elnoren.mobile.editor.manager;

import android.content.Context;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.editor.bean.EditingItemStatus;
import com.elnoren.mobile.util.ObjectCloner;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录编辑器的文字样式状态（字号、加粗、斜体、下划线等），生成对应的js调用。
 */
public class EditingStatusManager extends BaseManager {
    private static EditingStatusManager instance;

    /**
     * Baseline for all comparisons. While it is null, every apply method and collectChanges return
     * null, even after snapshot has built a working copy.
     */
    private EditingItemStatus originalStatus;
    /**
     * Working copy that the apply methods write into. snapshot and setCurrentStatus replace it as
     * a whole.
     */
    private EditingItemStatus currentStatus;

    /**
     * Creates the shared instance on the first call only and keeps the application context, so the
     * context passed on later calls is ignored.
     */
    public static EditingStatusManager getInstance(Context context) {
        if(instance == null) {
            instance = new EditingStatusManager(context.getApplicationContext());
        }
        return instance;
    }

    protected EditingStatusManager(Context context) {
        super(context);
    }

    public EditingItemStatus getOriginalStatus() {
        return originalStatus;
    }

    public void setOriginalStatus(EditingItemStatus originalStatus) {
        this.originalStatus = originalStatus;
    }

    public EditingItemStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(EditingItemStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * Rebuilds the working copy from ObjectCloner.deepCopy of the baseline, or from a fresh
     * default status when there is no baseline. Either way, any earlier apply calls are discarded.
     */
    public void snapshot() {
        if(originalStatus != null) {
            currentStatus = (EditingItemStatus) ObjectCloner.deepCopy(originalStatus);
        } else {
            currentStatus = new EditingItemStatus();
        }
    }
    
    /**
     * The returned call carries no value, so it is emitted only when the field ends up different
     * from the baseline. Example: with a baseline that is not bold, applyBold(true) returns the
     * setBold call, then applyBold(false) returns null because the field matches the baseline
     * again. Italic, strike-through and underline follow the same pattern.
     */
    public String applyBold(boolean bold) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }
        currentStatus.setBold(bold);
        return currentStatus.isBold() != originalStatus.isBold() ? "zss_editor.setBold()" : null;
    }

    public String applyItalic(boolean italic) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }
        currentStatus.setItalic(italic);
        return currentStatus.isItalic() != originalStatus.isItalic() ? "zss_editor.setItalic()" : null;
    }

    public String applyStrikeThrough(boolean strikeThrough) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }

        currentStatus.setStrikeThrough(strikeThrough);
        return currentStatus.isStrikeThrough() != originalStatus.isStrikeThrough() ? "zss_editor.setStrikeThrough()" : null;
    }

    public String applyUnderline(boolean underline) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }

        currentStatus.setUnderline(underline);
        return currentStatus.isUnderline() != originalStatus.isUnderline() ? "zss_editor.setUnderline()" : null;
    }

    /**
     * Style 0, 1 and 2 map to the left, center and right justify calls. Any other value is stored
     * in the working copy but yields null, as does a value equal to the baseline's.
     */
    public String applyJustify(int style) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }
        currentStatus.setJustifyType(style);
        if(currentStatus.getJustifyType() != originalStatus.getJustifyType()) {
            if(currentStatus.getJustifyType() == 0) {
                return "zss_editor.setJustifyLeft()";
            } else if(currentStatus.getJustifyType() == 1) {
                return "zss_editor.setJustifyCenter()";
            } else if(currentStatus.getJustifyType() == 2) {
                return "zss_editor.setJustifyRight()";
            }
        }

        return null;
    }

    /**
     * Unlike the toggles, the background-color call carries the new state as 1 or 0. For example,
     * turning highlight on against a baseline without it gives setBackgroundColor('1').
     */
    public String applyHighlight(boolean highlight) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }
        currentStatus.setHighlight(highlight);
        return currentStatus.isHighlight() != originalStatus.isHighlight() ?
                String.format("zss_editor.setBackgroundColor('%d')", currentStatus.isHighlight() ? 1 : 0)
                : null;
    }

    /**
     * The color is formatted as a signed decimal, so a color int with its top bit set comes out
     * negative. For example, 0xFF000000 is written as -16777216.
     */
    public String applyTextColor(int color) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }
        currentStatus.setTextcolor(color);
        return currentStatus.getTextcolor() != originalStatus.getTextcolor() ?
                String.format("zss_editor.setTextColor('%d')", currentStatus.getTextcolor()) : null;
    }

    /**
     * Same compare-then-format pattern as applyTextColor, with the size written as a decimal
     * integer.
     */
    public String applyFontSize(int fontSize) {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }
        currentStatus.setFontsize(fontSize);
        return currentStatus.getFontsize() != originalStatus.getFontsize() ?
                String.format("zss_editor.setFontSize('%d')", currentStatus.getFontsize()) : null;
    }

    public void reset() {
        originalStatus = null;
        currentStatus = null;
    }

    /**
     * Compares every tracked field except the justify type and returns the matching calls in a
     * fixed order: font size, bold, italic, highlight, strike-through, underline, text color. An
     * empty list means nothing differs; null means the baseline or the working copy is missing.
     */
    public List<String> collectChanges() {
        if(currentStatus == null || originalStatus == null) {
            return null;
        }

        List<String> functions = new ArrayList<>();
        if(currentStatus.getFontsize() != originalStatus.getFontsize()) {
            functions.add(String.format("zss_editor.setFontSize('%d')", currentStatus.getFontsize()));
        }
        if(currentStatus.isBold() != originalStatus.isBold()) {
            functions.add("zss_editor.setBold()");
        }
        if(currentStatus.isItalic() != originalStatus.isItalic()) {
            functions.add("zss_editor.setItalic()");
        }
        if(currentStatus.isHighlight() != originalStatus.isHighlight()) {
            functions.add(String.format("zss_editor.setBackgroundColor('%d')", currentStatus.isHighlight() ? 1 : 0));
        }
        if(currentStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            functions.add("zss_editor.setStrikeThrough()");
        }
        if(currentStatus.isUnderline() != originalStatus.isUnderline()) {
            functions.add("zss_editor.setUnderline()");
        }
        if(currentStatus.getTextcolor() != originalStatus.getTextcolor()) {
            functions.add(String.format("zss_editor.setTextColor('%d')", currentStatus.getTextcolor()));
        }
        return functions;
    }
}
