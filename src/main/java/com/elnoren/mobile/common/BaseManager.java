/*
 * Base for managers; it stores the application context of whatever Context it is given.
 */
package com.elnoren.mobile.common;

import android.content.Context;

/**
 * 管理器基类，持有应用的 Context。
 */
public class BaseManager {
    protected Context context;

    protected BaseManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
