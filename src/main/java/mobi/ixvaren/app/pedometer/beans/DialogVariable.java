/*
 * Holds the settings for one dialog as public fields that callers change directly: icon and text
 * resource ids, an optional message, visibility values and behavior flags, each with a default.
 * The static constants hold the view ids these values are meant for.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;

public class DialogVariable {
    public int titleIcon = R.string.iconfont_alert;
    public int title = R.string.title_tip;
    /**
     * The message can be given as a string resource id in msgRes or as literal text in msgStr; by
     * default msgRes is 0 and msgStr is null.
     */
    public int msgRes;
    public String msgStr;
    public boolean showWait;
    public int cancelTxt = R.string.cancel;
    public int cancelIcon = R.string.iconfont_remove;
    public boolean cancelAble = false;
    public int okIcon = R.string.iconfont_ok;
    public int okTxt = R.string.ok;
    /**
     * These take View visibility constants (VISIBLE, INVISIBLE, GONE) rather than a boolean.
     */
    public int okBtnVisible = View.VISIBLE;
    public int cancelBtnVisible = View.VISIBLE;
    public boolean autoClose = true;
    public boolean titleVisible = true;
    public boolean autoShow = true;
    public boolean imageShow = false;

    public static final int titleIconId = R.id.message_icon;
    public static final int messageId = R.id.message;
    public static final int messageTitleId = R.id.message_title;
    public static final int cancelIconId = R.id.cancel_icon;
    public static final int okIconId = R.id.ok_icon;
    public static final int cancelLabelId = R.id.cancel_label;
    public static final int okLabelId = R.id.ok_label;
}
