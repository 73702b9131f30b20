package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's IUiListener (the SDK is not served here): the outcome of a
 * log-in, a user-info query or a share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
