package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;

/**
 * The main screen's tab bar state: a tab in back-to-top mode shows a "top" button that scrolls
 * its page back to the top.
 */
public class MainManager {
    private static MainManager instance = new MainManager();

    private int backTopTab = -1;
    private Runnable onTabChangedListener;
    /** The side menu: 0 open, 1 closed. */
    private int menuState = 1;
    private OnMenuStateListener onMenuStateListener;

    /**
     * A page that covers itself while the side menu is open.
     */
    public interface OnMenuStateListener {
        void onMenuStateChanged();
    }

    public static MainManager getInstance() {
        return instance;
    }

    /**
     * Whether back-to-top can be switched on, i.e. no tab is in that mode yet.
     */
    public boolean isBackTopEnabled(Context context) {
        return backTopTab < 0;
    }

    /**
     * Puts the tab at {@code tabIndex} in back-to-top mode; -1 puts none.
     */
    public void setTabMode(int tabIndex) {
        backTopTab = tabIndex;
    }

    public int getBackTopTab() {
        return backTopTab;
    }

    public void setOnTabChangedListener(Runnable listener) {
        onTabChangedListener = listener;
    }

    public void notifyTabChanged() {
        if (onTabChangedListener != null) {
            onTabChangedListener.run();
        }
    }

    public void setOnMenuStateListener(OnMenuStateListener listener) {
        onMenuStateListener = listener;
    }

    public int getMenuState(Activity activity) {
        return menuState;
    }

    /**
     * Closes the side menu.
     */
    public void resetMenu(Activity activity) {
        if (menuState != 1) {
            menuState = 1;
            refreshMenu();
        }
    }

    /**
     * Tells the listening page the menu's state.
     */
    public void refreshMenu() {
        if (onMenuStateListener != null) {
            onMenuStateListener.onMenuStateChanged();
        }
    }
}
