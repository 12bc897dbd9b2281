/*
 * Immutable event carrying one action code, fixed at construction, for receivers to switch on.
 */
package com.elnoren.mobile.main.Model;

/**
 * Asks the shown screens to go back to the top; action 4 leaves the notice screens.
 */
public class GoToTopEvent {
    private final int action;

    public GoToTopEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
