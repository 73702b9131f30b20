/*
 * Receives WeChat SDK callbacks and turns them into an in-app share result. On create or on a new
 * intent, the current intent goes to the app's shared IWXAPI, which calls back onResp or onReq.
 * onResp maps the error code to a message string and broadcasts it locally, then closes the
 * activity. Resume and pause are reported to Umeng analytics.
 */
package mobi.ixvaren.app.pedometer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private void handleIntent() {
        IWXAPI api = PedoApp.getInstance().getWxApi();
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity's intent is replaced first because handleIntent reads getIntent(), and
        // without this it would process the original intent again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any error code other than the three handled below keeps the unknown message, and success
        // stays false.
        int result = R.string.errcode_unknown;
        boolean success = false;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_auth_denied;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_OK:
                success = true;
                result = R.string.errcode_success;
                break;
        }
        String resultStr = getResources().getString(result);
        Intent intent = new Intent();
        // Only receivers registered with LocalBroadcastManager for this action get the message
        // text, the success flag and the source tag "wx".
        intent.setAction("mobi.ixvaren.app.pedometer.ShareResultAction");
        intent.putExtra("result", resultStr);
        intent.putExtra("success", success);
        intent.putExtra("from", "wx");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The activity closes after each response, so it does not stay on the back stack.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
