/*
 * Text view that shows a flower mark followed by a user's flower count, and hides itself when the
 * count is zero or below.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.study.account.model.Account;

/**
 * Shows the flowers a user was given; hidden when there are none.
 */
public class StatisUserDataView extends TextView {
    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlowerCount(UserFlowerData data, Account account) {
        // Example: null data shows "❀0" and is gone; a count of 3 shows "❀3" and is visible.
        int count = data == null ? 0 : data.getCount();
        setText("❀" + count);
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * Shows the flowers as {@link #setFlowerCount} does.
     *
     * @return the count shown
     */
    public int setUserData(UserFlowerData data, Account account) {
        setFlowerCount(data, account);
        return data == null ? 0 : data.getCount();
    }
}
