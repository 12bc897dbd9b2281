// Stand-in for the Hyphenate IM SDK's value callback type (the SDK and its chat server are not
// served): chat calls that give a value report to it.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
