package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's UiError (the SDK is not served here): a code and a message
 * handed to {@link IUiListener#onError}.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
