/*
 * Builds a toolbar from the cl_toolbar layout: a centered title between a left and a right action
 * area, each area holding two ActionViews inside a ViewFlipper, plus a bottom line. The
 * constructor reads XML attributes into the m* fields, and init() then inflates the layout and
 * copies those values into the child views, so the fields must be filled before init runs. Clicks
 * from all four actions go through one shared listener to the OnActionClickListener the caller
 * sets. Every layout pass gives the two action areas matching minimum widths and picks a maximum
 * or minimum title font size so the title fits on one line.
 */
package com.elnoren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.elnoren.R;
import com.elnoren.popup.PopupMenuBuilder;
import com.elnoren.util.DensityUtils;
import com.elnoren.util.ResultTask;
import com.elnoren.util.TaskRunner;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Toolbar
 */

public class CToolbar extends FrameLayout {

    /**
     * Wraps the title layout; here it is only handed out through getTitleLayoutParent and never
     * changed.
     */
    private ViewFlipper mTitleLayoutParent;
    // 标题控件
    private LinearLayout mTitleLayout;
    // 标题文本控件
    private AppCompatTextView mTvTitle;
    // 标题栏左功能区父控件
    private ViewFlipper mLeftActionLayoutParent;
    // 标题栏左功能区控件
    private LinearLayout mLeftActionLayout;
    /**
     * First left action; it defaults to the arrow-left drawable when no cl_left_action_icon
     * attribute is given, while the other three actions get no default icon.
     */
    private ActionView mLeftAction;
    private ActionView mLeftAction2;
    /**
     * Right action container whose current child's width is compared with the left one in
     * onLayout.
     */
    private ViewFlipper mRightActionLayoutParent;
    // 标题栏右功能区控件
    private LinearLayout mRightActionLayout;
    private ActionView mRightAction;
    private ActionView mRightAction2;

    // 底部分隔线
    private View mBottomLine;

    /**
     * Attribute values read in the constructor; they are only the initial content for init(), and
     * later calls such as setTitle write to the views, not back into these fields.
     */
    private String mTitle;
    private Drawable mLeftActionDrawable;
    private Drawable mLeftAction2Drawable;
    private Drawable mRightActionDrawable;
    private Drawable mRightAction2Drawable;
    private String mLeftActionText;
    private String mLeftAction2Text;
    private String mRightActionText;
    private String mRightAction2Text;

    /**
     * Receives clicks from all four action views; while it is null, clicks are ignored.
     */
    private OnActionClickListener mOnActionClickListener;

    // 测量标题宽度时用
    private Rect mMeasureTitleBounds = new Rect();
    /**
     * Its text size is set to the maximum title size before each measurement, so no earlier
     * setting carries over between layout passes.
     */
    private Paint mMeasureTitlePaint = new Paint();

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every styleable attribute and recycles the TypedArray before calling init(), which
     * depends on these fields already being set.
     */
    public CToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取styleable属性
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.cl_CToolbar);
        mTitle = t.getString(R.styleable.cl_CToolbar_cl_title);

        Drawable leftActionDrawable = t.getDrawable(R.styleable.cl_CToolbar_cl_left_action_icon);
        // Falls back to the arrow-left mipmap so the first left action shows a back arrow by
        // default.
        mLeftActionDrawable = leftActionDrawable != null ? leftActionDrawable : getResources().getDrawable(R.mipmap.cl_ic_toolbar_arrow_left_24dp);

        mLeftAction2Drawable = t.getDrawable(R.styleable.cl_CToolbar_cl_left_action2_icon);
        mRightActionDrawable = t.getDrawable(R.styleable.cl_CToolbar_cl_right_action_icon);
        mRightAction2Drawable = t.getDrawable(R.styleable.cl_CToolbar_cl_right_action2_icon);

        mLeftActionText = t.getString(R.styleable.cl_CToolbar_cl_left_action_text);
        mLeftAction2Text = t.getString(R.styleable.cl_CToolbar_cl_left_action2_text);
        mRightActionText = t.getString(R.styleable.cl_CToolbar_cl_right_action_text);
        mRightAction2Text = t.getString(R.styleable.cl_CToolbar_cl_right_action2_text);
        t.recycle();
        init();
    }

    /**
     * Overridable; an override must still run this setup, since the getters and onLayout
     * dereference the view fields it assigns.
     */
    protected void init() {
        // 该方法会将xml布局作为自己。
        View baseView = inflate(getContext(), R.layout.cl_toolbar, this);
        // 标题控件
        mTitleLayoutParent = (ViewFlipper) baseView.findViewById(R.id.toolbar_title_layout_parent);

        mTitleLayout = (LinearLayout) baseView.findViewById(R.id.toolbar_title_layout);

        mTvTitle = (AppCompatTextView) baseView.findViewById(R.id.toolbar_tv_title);
        mTvTitle.setText(mTitle);
        // Forces the title visible whatever visibility the layout file gives it.
        mTvTitle.setVisibility(VISIBLE);
        // 标题栏左功能区控件
        mLeftActionLayoutParent = (ViewFlipper) baseView.findViewById(R.id.toolbar_left_action_layout_parent);

        mLeftActionLayout = (LinearLayout) baseView.findViewById(R.id.toolbar_left_action_layout);

        // All four actions share mActionOnClickListener, so a caller tells them apart by comparing
        // the clicked view with getLeftAction() and the other getters.
        mLeftAction = (ActionView) baseView.findViewById(R.id.toolbar_left_action);
        mLeftAction.setOnClickListener(mActionOnClickListener);
        mLeftAction.setActionIcon(mLeftActionDrawable);
        mLeftAction.setActionText(mLeftActionText);

        mLeftAction2 = (ActionView) baseView.findViewById(R.id.toolbar_left_action2);
        mLeftAction2.setOnClickListener(mActionOnClickListener);
        mLeftAction2.setActionIcon(mLeftAction2Drawable);
        mLeftAction2.setActionText(mLeftAction2Text);

        // 标题栏右功能区控件
        mRightActionLayoutParent = (ViewFlipper) baseView.findViewById(R.id.toolbar_right_action_parent_layout);

        mRightActionLayout = (LinearLayout) baseView.findViewById(R.id.toolbar_right_action_layout);

        mRightAction = (ActionView) baseView.findViewById(R.id.toolbar_right_action);
        mRightAction.setOnClickListener(mActionOnClickListener);
        mRightAction.setActionIcon(mRightActionDrawable);
        mRightAction.setActionText(mRightActionText);

        mRightAction2 = (ActionView) baseView.findViewById(R.id.toolbar_right_action2);
        mRightAction2.setOnClickListener(mActionOnClickListener);
        mRightAction2.setActionIcon(mRightAction2Drawable);
        mRightAction2.setActionText(mRightAction2Text);

        mBottomLine = baseView.findViewById(R.id.bottom_line);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.mOnActionClickListener = onActionClickListener;
    }

    /**
     * Forwards the click to the registered listener between the instrumentation enter and exit
     * calls; with no listener the click does nothing.
     */
    private OnClickListener mActionOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (mOnActionClickListener != null) {
                mOnActionClickListener.onActionClick(v);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public interface OnActionClickListener {
        void onActionClick(View v);
    }

    /**
     * Runs after the children are placed; the minimum widths and text size it changes take effect
     * on a following layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 同步左右功能按钮的ViewFlipper宽度。在一侧显示对应的功能按钮不会改变标题的居中性。
        int leftWidth = mLeftActionLayoutParent.getWidth() - mLeftActionLayoutParent.getPaddingLeft() - mLeftActionLayoutParent.getPaddingRight();
        int rightWidth = mRightActionLayoutParent.getWidth() - mRightActionLayoutParent.getPaddingLeft() - mRightActionLayoutParent.getPaddingRight();
        // Current children of each flipper; when both exist their full widths are compared, while
        // the one-sided branches subtract the child's padding.
        View leftView = mLeftActionLayoutParent.getCurrentView();
        View rightView = mRightActionLayoutParent.getCurrentView();
        if (leftView != null && rightView != null) {
            // Example: a left child 96 px wide and a right child 48 px wide give 96, so the right
            // flipper gets a minimum width of 96 and the title stays centered.
            int width = Math.max(leftView.getWidth(), rightView.getWidth());
            if (leftWidth != width) {
                mLeftActionLayoutParent.setMinimumWidth(width);
            }
            if (rightWidth != width) {
                mRightActionLayoutParent.setMinimumWidth(width);
            }
        } else if (leftView == null) {
            if (rightView != null) {
                // Only the right side has a current child, so the left flipper is sized to that
                // child's width minus its horizontal padding.
                int width = rightView.getWidth() - rightView.getPaddingLeft() - rightView.getPaddingRight();
                if (leftWidth != width) {
                    mLeftActionLayoutParent.setMinimumWidth(width);
                }
            }
        } else if (rightView == null) {
            if (leftView != null) {
                // Mirror case: only the left side has a child, so the right flipper takes its
                // padded-out width.
                int width = leftView.getWidth() - leftView.getPaddingLeft() - leftView.getPaddingRight();
                if (rightWidth != width) {
                    mRightActionLayoutParent.setMinimumWidth(width);
                }
            }
        }

        // 根据标题的宽度是否超出标题栏范围大小调节字体大小
        if (TextViewCompat.getAutoSizeTextType(mTvTitle) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE) {
            Drawable[] d = mTvTitle.getCompoundDrawables();
            float leftDrawableWidth = 0.0f;
            float rightDrawableWidth = 0.0f;
            // Index 0 is the left and index 2 the right compound drawable; each present one adds
            // its intrinsic width plus the drawable padding to the space the text cannot use.
            if (d != null) {
                if (d[0] != null) {
                    leftDrawableWidth = d[0].getIntrinsicWidth() + getResources().getDimension(R.dimen.cl_toolbar_title_drawable_padding);
                }
                if (d[2] != null) {
                    rightDrawableWidth = d[2].getIntrinsicWidth() + getResources().getDimension(R.dimen.cl_toolbar_title_drawable_padding);
                }
            }

            // The maximum size is stored as an integer dp value, converted here to pixels for the
            // measuring paint.
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.cl_toolbar_title_font_size_max), getResources().getDisplayMetrics());

            mMeasureTitlePaint.setTextSize(textSize);
            String text = mTvTitle.getText().toString();
            mMeasureTitlePaint.getTextBounds(text, 0, text.length(), mMeasureTitleBounds);
            // 计算大字体下文字所占行数
            int parts = (int) Math.ceil(mMeasureTitleBounds.width() / (mTitleLayout.getWidth() - mTitleLayout.getPaddingLeft() - mTitleLayout.getPaddingRight() - mTvTitle.getPaddingLeft() - mTvTitle.getPaddingRight() - leftDrawableWidth - rightDrawableWidth));
            float preTextSize = mTvTitle.getTextSize();
            if (parts > 1) {
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.cl_toolbar_title_font_size_min));
            } else {
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.cl_toolbar_title_font_size_max));
            }
            // mTvTitle大小改变，重新测量
            if (preTextSize != mTvTitle.getTextSize()) {
                mTvTitle.requestLayout();
            }
        }
    }

    // --------------------------------
    // -----------标题控件-----------------
    // --------------------------------

    public ViewFlipper getTitleLayoutParent() {
        return mTitleLayoutParent;
    }

    public LinearLayout getTitleLayout() {
        return mTitleLayout;
    }

    public AppCompatTextView getTitleView() {
        return mTvTitle;
    }

    /**
     * A resId of 0 yields a null title, which clears the text.
     */
    public void setTitle(@StringRes final int resId) {
        String title = TaskRunner.execute(null, new ResultTask<String>() {
            @Override
            public String run() throws Throwable {
                return resId != 0 ? getResources().getString(resId) : null;
            }
        });
        mTvTitle.setText(title);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    // --------------------------------
    // -----------左功能按钮----------------
    // --------------------------------

    public ViewFlipper getLeftActionLayoutParent() {
        return mLeftActionLayoutParent;
    }

    public LinearLayout getLeftActionLayout() {
        return mLeftActionLayout;
    }

    public ActionView getLeftAction() {
        return mLeftAction;
    }

    public ActionView getLeftAction2() {
        return mLeftAction2;
    }

    // --------------------------------
    // -----------右功能按钮----------------
    // --------------------------------
    public ViewFlipper getRightActionLayoutParent() {
        return mRightActionLayoutParent;
    }

    public LinearLayout getRightActionLayout() {
        return mRightActionLayout;
    }

    public ActionView getRightAction() {
        return mRightAction;
    }

    public ActionView getRightAction2() {
        return mRightAction2;
    }

    public View getBottomLine() {
        return mBottomLine;
    }

    // --------------------------------
    // -----------图标与弹出菜单-----------------
    // --------------------------------
    public int getIconArrowLeft() {
        // Each icon getter returns a mipmap resource ID; the Dark variants return the white
        // versions of the same icons.
        return R.mipmap.cl_ic_toolbar_arrow_left_24dp;
    }

    public int getIconMore() {
        return R.mipmap.cl_ic_toolbar_more_24dp;
    }

    public int getIconPlus() {
        return R.mipmap.cl_ic_toolbar_plus_24dp;
    }

    public int getIconDarkArrowLeft() {
        return R.mipmap.cl_ic_toolbar_arrow_left_white_24dp;
    }

    public int getIconDarkMore() {
        return R.mipmap.cl_ic_toolbar_more_white_24dp;
    }

    public int getIconDarkPlus() {
        return R.mipmap.cl_ic_toolbar_plus_white_24dp;
    }

    public void popupMenu(View anchor, @ArrayRes int arrayId, PopupMenuBuilder.MenuItemClickListener listener) {
        List<String> items = new ArrayList<>();
        // Copies the string array into a mutable list and shows it with no dismiss listener.
        items.addAll(Arrays.asList(getResources().getStringArray(arrayId)));
        popupMenu(anchor, items, listener, null);
    }

    public void popupMenu(View anchor, List<String> items, PopupMenuBuilder.MenuItemClickListener listener) {
        popupMenu(anchor, items, listener, null);
    }

    public void popupMenu(View anchor, List<String> items, PopupMenuBuilder.MenuItemClickListener listener, PopupWindow.OnDismissListener onDismissListener) {
        // Shows the menu on the rounded background, anchored at the end-bottom of anchor and moved
        // 6 dp up.
        new PopupMenuBuilder()
                .setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setItems(items)
                .setOnItemClickListener(listener)
                .setOnDismissListener(onDismissListener)
                .show(anchor, 0, -DensityUtils.dp2px(getContext(), 6.0F), Gravity.END | Gravity.BOTTOM);
    }

}
