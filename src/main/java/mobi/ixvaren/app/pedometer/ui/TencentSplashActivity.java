/*
 * Shows a full-screen splash ad, then passes the outcome to the app's ad controller. onCreate
 * loads the layout and builds the ad into its container, with this activity as listener. The
 * callbacks set 0/1 flags for presented, clicked and no-ad, plus an error text. Dismissal or a
 * failed load then reports those flags.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;

public class TencentSplashActivity extends Activity implements
		SplashADListener {

	private SplashAD splashAd;
	private boolean adPresented = false;
	private ViewGroup splashContainer;
	/**
	 * Each state field is 0 or 1 and is sent as-is to the ad controller; 1 means the matching
	 * callback fired.
	 */
	private int presentedState = 0;
	private int clickedState = 0;;
	private int noAdState = 0;
	private String errorMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initSplashAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initSplashAd() {
		this.splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		// Passing this activity as the listener routes the SDK's present, click, dismiss and no-ad
		// events to the methods below.
		splashAd = new SplashAD(this, splashContainer, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, 5000);
	}

	/**
	 * AD has been displayed.
	 */
	@Override
	public void onADPresent() {
		adPresented = true;
		this.presentedState = 1;
	}

	@Override
	public void onADDismissed() {
		reportAdResult();
	}

	@Override
	public void onNoAD(AdError error) {
		this.noAdState = 1;
		// Any exception while reading or logging the error is swallowed, so the result is still
		// reported below.
		try {
			this.errorMessage = error.getErrorCode() + "|" + error.getErrorMsg();
			Log.w("gdt", this.errorMessage);
		} catch (Exception ignored) {
		}

		reportAdResult();
	}

	private void reportAdResult() {

		// If an ad was shown or clicked, the splash finishes with its result; otherwise the
		// controller advances to another ad, so a failed load never ends the flow alone.
		if (adPresented) {
			PedoApp.getInstance().getAdController().finishWithResult(this, presentedState, clickedState,
					noAdState, this.errorMessage, "-1");
		} else {
			PedoApp.getInstance().getAdController().advanceAd(this, presentedState, clickedState, noAdState,
					errorMessage, "-1");
		}
	}

	@Override
	public void onADClicked() {
		adPresented = true;
		clickedState = 1;
	}

	@Override
	public void onADTick(long millisUntilFinished) {

	}

	@Override
	public void onADExposure() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed so the user cannot leave while the ad runs; other keys keep
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
