/*
 * Base view that every attachment card extends. Both constructors force a vertical orientation.
 * Subclasses inflate their own layout, set rootView and implement bindAttachment. Hosts call
 * setFrom and setAttachmentCallback, which only store values for subclasses to read.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The card of one attachment in a list (a note's attachments, a chat message). Each type's card
 * binds its payload in bindAttachment; the host sets where it is shown and the long-press action.
 */
public abstract class ViewAttachment extends LinearLayout {

    public interface AttachmentCallback {
        void onAttachmentLongClick();
    }

    /**
     * Set by subclasses; for example, DefaultAttachmentCard points it at itself.
     */
    protected View rootView;
    protected int from;
    protected AttachmentCallback attachmentCallback;

    public ViewAttachment(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public abstract void bindAttachment(Attachment attachment, boolean showTip);

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Whether the card is on screen; cards that draw differently when hidden override it.
     */
    public boolean setVisible(boolean visible) {
        // The base card ignores the value and always reports false.
        return false;
    }

    public void setAttachmentCallback(AttachmentCallback attachmentCallback) {
        this.attachmentCallback = attachmentCallback;
    }
}
