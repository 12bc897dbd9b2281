/*
 * Receives the result of a script run in the editor page; each instance has a random UUID id fixed
 * at creation, and onResults does nothing unless overridden.
 */
package com.elnoren.mobile.editor;

import java.util.UUID;

/**
 * 编辑器页面脚本结果的回调。多结果回调（isMultiResult 为 true）由 onResults 收到各个值。
 */
public abstract class JsResultCallback {
    private final String callbackId = UUID.randomUUID().toString();

    public abstract void onResult(String result);

    public void onResults(String... result) {
    }

    public boolean isMultiResult() {
        return false;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
