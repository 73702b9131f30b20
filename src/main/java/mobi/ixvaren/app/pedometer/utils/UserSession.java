package mobi.ixvaren.app.pedometer.utils;

import android.text.TextUtils;

/**
 * The signed-in user of this process: the QQ open id that PedoUtils.saveQqLogin stored, while its
 * token has not expired. SocialLoginActivity calls onLogin after a QQ log-in has been saved and
 * onLogout after signing out. A callback, when one is set, hears of each change as
 * onStatus(1, userId) for a log-in and onStatus(0, null) for a log-out.
 */
public class UserSession {
    private String userId;
    private StatusCallback callback;

    public UserSession() {
        userId = readSavedUserId();
    }

    public void onLogin() {
        StatusCallback cb;
        String id;
        synchronized (this) {
            userId = readSavedUserId();
            cb = callback;
            id = userId;
        }
        if (cb != null) {
            cb.onStatus(1, id);
        }
    }

    public void onLogout() {
        StatusCallback cb;
        synchronized (this) {
            userId = null;
            cb = callback;
        }
        if (cb != null) {
            cb.onStatus(0, null);
        }
    }

    /**
     * A null callback stops the notices.
     */
    public synchronized void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * The QQ open id of the signed-in user, or null when nobody is signed in.
     */
    public synchronized String getUserId() {
        return userId;
    }

    private static String readSavedUserId() {
        if (AppUtils.getLongPref("qq_expires_in", 0) <= System.currentTimeMillis()) {
            return null;
        }
        String openId = AppUtils.getStringPref("qq_open_id");
        return TextUtils.isEmpty(openId) ? null : openId;
    }
}
