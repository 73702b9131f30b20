package mobi.ixvaren.app.pedometer.beans;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;

/**
 * The numeric defaults are resource ids written as literals. Unlike the R.id constants below, they
 * do not follow changes to the resources.
 */
public class DialogVariable {
    public int titleIcon = 2131755169;
    public int title = 2131755539;
    public int msgRes;
    public String msgStr;
    public boolean showWait;
    public int cancelTxt = 2131755085;
    public int cancelIcon = 2131755268;
    public boolean cancelAble = false;
    public int okIcon = 2131755243;
    public int okTxt = 2131755364;
    /**
     * Takes View visibility constants, not booleans.
     */
    public int okBtnVisible = View.VISIBLE;
    public int cancelBtnVisible = View.VISIBLE;
    public boolean autoClose = true;
    public boolean titleVisible = true;
    public boolean autoShow = true;
    public boolean imageShow = false;

    public static final int titleIconId = 2131296929;
    public static final int messageId = R.id.message;
    public static final int messageTitleId = R.id.message_title;
    public static final int cancelIconId = R.id.cancel_icon;
    public static final int okIconId = R.id.ok_icon;
    public static final int cancelLabelId = R.id.cancel_label;
    public static final int okLabelId = R.id.ok_label;
}
