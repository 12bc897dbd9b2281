package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/**
 * A user's flower count.
 */
public class StatisUserDataView extends TextView {

    public StatisUserDataView(Context context) {
        super(context);
    }

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @return the count shown */
    public int setUserData(UserFlowerData data, Account account) {
        int count = data == null ? 0 : data.getCount();
        setText(getContext().getString(R.string.me_flowers, account.getName(), count));
        return count;
    }
}
