package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's UserInfo (the SDK is not served here): getUserInfo answers
 * with the nickname and photo of the QQ identity the session belongs to (see
 * {@link Tencent#setTestIdentity}), or with an error when the token is not a valid session.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject info = Tencent.userInfoOf(token);
        if (info == null) {
            listener.onError(new UiError(-1, "QQ session is not valid"));
        } else {
            listener.onComplete(info);
        }
    }
}
