/*
 * Immutable event carrying the index of the tab whose back-to-top button was tapped.
 */
package com.elnoren.mobile.main.Model;

/**
 * Posted when the tab bar's back-to-top button of a tab is tapped.
 */
public class BackTopEvent {
    private final int tabIndex;

    public BackTopEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
