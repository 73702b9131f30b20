package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's Tencent class (the SDK is not served here; there is no QQ app
 * or QQ server either). It holds one QQ session (open id, access token, expiry).
 * <p>
 * Log-in signs in only with the QQ identity that a test or a run has supplied through
 * {@link #setTestIdentity}; the listener then gets QQ's answer (openid, access_token, expires_in)
 * at once. Without such an identity the log-in is reported as cancelled, as when the user backs
 * out of QQ. {@link com.tencent.connect.UserInfo} answers with the same identity's nickname and
 * photo.
 * <p>
 * Sharing (to QQ, or to QZone with the QZone flag) keeps a copy of the request, readable through
 * {@link #getLastShareRequest}, and reports onComplete. Results are given to the listener
 * directly, so {@link #onActivityResultData} has nothing left to deliver.
 */
public class Tencent {

    private static Identity identity;
    private static Bundle lastShareRequest;

    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Supplies the QQ account that log-in signs in with (for tests and local runs); a null openId
     * removes it, after which log-in is cancelled again.
     *
     * @param expiresIn seconds the access token stays valid after log-in
     */
    public static synchronized void setTestIdentity(String openId, String accessToken, long expiresIn,
                                                    String nickname, String photoUrl) {
        identity = openId == null ? null : new Identity(openId, accessToken, expiresIn, nickname, photoUrl);
    }

    /** A copy of the last share request's parameters, or null before any share. */
    public static synchronized Bundle getLastShareRequest() {
        return lastShareRequest == null ? null : new Bundle(lastShareRequest);
    }

    /**
     * The profile of the signed-in identity as QQ's get_user_info gives it, or null when the
     * token does not belong to a valid session of that identity. Used by UserInfo.
     */
    public static synchronized JSONObject userInfoOf(QQToken token) {
        Identity id = identity;
        if (id == null || token == null || !token.isSessionValid()
                || !id.openId.equals(token.getOpenId()) || !id.accessToken.equals(token.getAccessToken())) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("nickname", id.nickname);
            json.put("figureurl_qq_2", id.photoUrl);
            json.put("gender", "");
            json.put("province", "");
            json.put("city", "");
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Identity id;
        synchronized (Tencent.class) {
            id = identity;
        }
        if (id == null) {
            listener.onCancel();
            return;
        }
        String expiresIn = String.valueOf(id.expiresIn);
        token.setOpenId(id.openId);
        token.setAccessToken(id.accessToken, expiresIn);
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", id.openId);
            answer.put("access_token", id.accessToken);
            answer.put("expires_in", expiresIn);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
            return;
        }
        listener.onComplete(answer);
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        synchronized (Tencent.class) {
            lastShareRequest = new Bundle(params);
        }
        listener.onComplete(new JSONObject());
    }

    /** Results were already delivered by login/shareToQQ; returns false (nothing handled). */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static final class Identity {
        final String openId;
        final String accessToken;
        final long expiresIn;
        final String nickname;
        final String photoUrl;

        Identity(String openId, String accessToken, long expiresIn, String nickname, String photoUrl) {
            this.openId = openId;
            this.accessToken = accessToken == null ? "" : accessToken;
            this.expiresIn = expiresIn;
            this.nickname = nickname;
            this.photoUrl = photoUrl;
        }
    }
}
