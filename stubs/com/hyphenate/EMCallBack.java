// Stand-in for the Hyphenate IM SDK's callback type (the SDK and its chat server are not served):
// the app's chat login reports to it.
package com.hyphenate;

/**
 * Hyphenate's EMCallBack also has onProgress(int, String), which this one lacks.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
