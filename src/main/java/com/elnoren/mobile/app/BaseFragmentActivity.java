/*
 * Base activity that applies a transition animation, chosen by an "animType" intent extra,
 * whenever it starts another activity or finishes. It also forwards activity results through the
 * whole fragment tree and shows or hides the soft keyboard. On start, the outgoing intent's
 * animType picks the animation through getStartAnim. On finish, this activity's own launch intent
 * picks it through getFinishAnim, so both ends of one navigation use the same type. Fragment pages
 * are opened through ActivityUtil.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elnoren.core.AnimationConfig;

public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // A missing extra defaults to 2, and a null pair from getStartAnim leaves the system
        // transition in place. overridePendingTransition takes effect only when called right after
        // the start call, which is why it follows super.
        int animType = intent.getIntExtra("animType", 2);
        AnimationConfig.AnimPair anim = AnimationConfig.getStartAnim(animType);
        if (anim != null) {
            overridePendingTransition(anim.enterAnim, anim.exitAnim);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        int animType = intent.getIntExtra("animType", 2);
        AnimationConfig.AnimPair anim = AnimationConfig.getStartAnim(animType);
        if (anim != null) {
            overridePendingTransition(anim.enterAnim, anim.exitAnim);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment,
                                          Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        int animType = intent.getIntExtra("animType", 2);
        AnimationConfig.AnimPair anim = AnimationConfig.getStartAnim(animType);
        if (anim != null) {
            overridePendingTransition(anim.enterAnim, anim.exitAnim);
        }
    }

    public void startFragment(Intent intent) {
        ActivityUtil.startFragment(this, intent);
    }

    public void startFragmentForResult(Intent intent, int requestCode) {
        ActivityUtil.startFragmentForResult(this, intent, requestCode);
    }

    public void startFragmentForSwipeBackActivity(Intent intent) {
        ActivityUtil.startSwipeBackFragment(this, intent);
    }

    public void startFragmentForResultForSwipeBackActivity(Intent intent, int requestCode) {
        ActivityUtil.startSwipeBackFragmentForResult(this, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 保证Fragment的onActivityResult也能被调用到
        dispatchResult(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    /**
     * Hands the result to each fragment of {@code manager} and to their child fragments, for a
     * fragment may have had this activity start a page for one of its children.
     */
    private void dispatchResult(FragmentManager manager, int requestCode, int resultCode, Intent data) {
        for (Fragment f : manager.getFragments()) {
            // Every fragment receives the result, even one that did not request it, so each must
            // check requestCode itself. Child managers are reached only through added fragments,
            // because a fragment that is not attached has no usable child manager.
            f.onActivityResult(requestCode, resultCode, data);
            if (f.isAdded()) {
                dispatchResult(f.getChildFragmentManager(), requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void finish() {
        // The keyboard must be hidden before super.finish(), because hideSoftInput returns at once
        // when isFinishing() is true.
        hideSoftInput();
        super.finish();
        // Reads this activity's own launch intent, defaulting to 2, so the exit animation matches
        // the type it was opened with.
        int animType = getIntent().getIntExtra("animType", 2);
        AnimationConfig.AnimPair anim = AnimationConfig.getFinishAnim(animType);
        if (anim != null) {
            overridePendingTransition(anim.enterAnim, anim.exitAnim);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        hideSoftInput(null);
    }

    /**
     * 隐藏软键盘
     *
     * @param parent 软键盘内的某一个View
     */
    public void hideSoftInput(View parent) {
        if (isFinishing()) {
            return;
        }
        if (parent == null) {
            // Falls back from the focused view to the window's root view, and then to a throwaway
            // View, so SelectionTimes always receives a non-null view.
            parent = getCurrentFocus();
            if (parent == null) {
                parent = getWindow().getDecorView().getRootView();
            }
            if (parent == null) {
                parent = new View(this);
            }
        }
        SelectionTimes.hideSoftInput(parent);
    }

    /**
     * 显示软键盘
     *
     * @param view 输入框
     */
    public void showSoftInput(View view) {
        // Skipped while finishing, the same as hideSoftInput.
        if (isFinishing()) {
            return;
        }
        SelectionTimes.showSoftInput(view);
    }
}
