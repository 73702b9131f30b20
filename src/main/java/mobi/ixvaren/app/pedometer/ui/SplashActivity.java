/*
 * Shows a splash ad before opening MainActivity, except when the open count is at most 1 or the
 * app is ad-free; in those cases it goes straight to MainActivity. Once an ad is requested, the
 * screen leaves only through the onNoAD or onADDismissed callback.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

public class SplashActivity extends Activity implements com.qq.e.ads.splash.SplashADListener {

	private SplashAD splashAd;
	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// An ad is requested only when the open count is above 1 and the ad-free flag is off.
		if (AppUtils.getOpenCount(this) > 1 && !AppUtils.isAdFree(this)) {
			container = (ViewGroup) this.findViewById(R.id.splash_container);
			// 创建开屏页面
			splashAd = new SplashAD(this, container, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID",
					this, 3000);
		} else { // 应用的首次启动不广告
			navigateToMain();
		}
	}

	private void navigateToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps back navigation from returning to the splash.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home key events are consumed, leaving the ad callbacks as the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNoAD(AdError error) {
		Log.i("AD_DEMO", "LoadSplashADFail,ecode=" + error.getErrorCode());
		navigateToMain();
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		navigateToMain();
	}

	@Override
	public void onADClicked() {
	}

	@Override
	public void onADTick(long millisUntilFinished) {
	}

	@Override
	public void onADExposure() {
	}

}
