/*
 * Shares step results to WeChat (chat or timeline) through the WeChat SDK, or to QQ and Qzone by
 * launching QQActivity, and follows up on share outcomes. The constructor registers a local
 * broadcast receiver at once, so each instance should be paired with a later unregister() call.
 * share() picks the target and media kind from shareType and ShareContent, then posts a share
 * record through PedoUtils. The receiver turns result broadcasts into a toast, a server callback
 * carrying the session id on success, and a "share_result" analytics event.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.ShareContent;
import mobi.ixvaren.app.pedometer.recvs.WxShareReceiver;
import mobi.ixvaren.app.pedometer.ui.QQActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class ShareController {
	private WxShareReceiver receiver;
	private Context context;

	public ShareController(final Context context) {
		this.context = context;
		// On a result broadcast, the "result" text is always toasted and the analytics event is
		// logged whether or not "success" is set; only the server callback depends on it.
		receiver = new WxShareReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("mobi.ixvaren.app.pedometer.ShareResultAction")) {
					String text = intent.getStringExtra("result");
					PedoUtils.showToast(ShareController.this.context, text, Toast.LENGTH_LONG);
					if (intent.getBooleanExtra("success", false)) {
						Map<String, String> params = new ArrayMap<>();
						params.put("sid", PedoApp.getInstance().getSid());
						// Here `context` is the onReceive parameter, not the controller's field
						// used for the toast above.
						PedoUtils.shareResult(context, params);
					}
					Map<String, Object> map = new HashMap<>();
					map.put("from", intent.getStringExtra("from"));
					map.put("success", intent.getBooleanExtra("success", false));
					MobclickAgent.onEventObject(context, "share_result", map);
				} else if (intent.getAction().equals("mobi.ixvaren.app.pedometer.ShareAction")) {
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("mobi.ixvaren.app.pedometer.ShareAction");
		filter.addAction("mobi.ixvaren.app.pedometer.ShareResultAction");
		// LocalBroadcastManager delivers only broadcasts sent through it inside this process.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

	}

	/**
	 * Until this runs, the manager holds the receiver and, through it, this controller and its
	 * context.
	 */
	public void unregister() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect. Recycling right after compress is fine
	 * because the bytes already sit in the stream.
	 */
	private byte[] compressPng(Bitmap input, boolean recycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		input.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (recycle)
			input.recycle();
		byte[] result = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException ignored) {

		}
		return result;
	}

	private void startQqImageShare(String image, String recv) {
		Intent intent = new Intent();
		intent.setClass(context, QQActivity.class);
		intent.putExtra("image", image);
		intent.putExtra("to", recv);
		// NEW_TASK lets startActivity work when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void startQqVideoShare(String title, String video, String thumb, String recv) {
		Intent intent = new Intent();
		intent.setClass(context, QQActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("video", video);
		intent.putExtra("thumb", thumb);
		intent.putExtra("to", recv);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A missing file gives the failure toast and nothing is sent. toWxCircle 1 selects the
	 * timeline and any other value a one-to-one chat.
	 */
	private void sendWechatImage(int toWxCircle, String image) {
		if (!new File(image).exists()) {
			PedoUtils.showToast(context, context.getString(R.string.share_failed), Toast.LENGTH_LONG);
			return;
		}
		IWXAPI wx = PedoApp.getInstance().getWxApi();
		WXImageObject imageObj = new WXImageObject();
		imageObj.setImagePath(image);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		try {
			Bitmap src = PedoUtils.decodeCenterRegion(image);
			// The thumbnail is the decoded centre region scaled to 120x150. Both bitmaps are
			// recycled: the source here, the scaled one inside compressPng.
			Bitmap thumb = Bitmap.createScaledBitmap(src, 120, 150, true);
			src.recycle();
			msg.thumbData = compressPng(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = 1 == toWxCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wx.sendReq(req);
		} catch (Exception e) {
			PedoUtils.showToast(context, context.getString(R.string.share_failed), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Unlike sendWechatImage, this has no file check and no exception handling. The passed
	 * thumbnail is recycled, so callers must not reuse it.
	 */
	private void sendWechatVideo(int toWxCircle, String video, String title, Bitmap thumbnail) {
		IWXAPI wx = PedoApp.getInstance().getWxApi();
		WXVideoObject videoObj = new WXVideoObject();
		videoObj.videoUrl = video;
		WXMediaMessage msg = new WXMediaMessage(videoObj);
		msg.title = title;
		Bitmap thumb = Bitmap.createScaledBitmap(thumbnail, 120, 150, true);
		thumbnail.recycle();
		msg.thumbData = compressPng(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 1 == toWxCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wx.sendReq(req);
	}

	public void share(int shareType, final String lb, ShareContent shareContent) {
		Context context = this.context;
		Map<String, String> params = PedoUtils.buildCommonParams(context);
		// Step, distance, calorie and title are sent empty, and result is fixed at "0".
		params.put("steps", "");
		params.put("distance", "");
		params.put("calorie", "");
		params.put("title", "");
		params.put("lb", lb);
		params.put("result", "0");
		params.put("share_type", String.valueOf(shareType));
		// Types 0 and 1 both go to WeChat, 0 to the timeline and 1 to a chat; 2 and 3 go through
		// QQActivity to "qzone" and "qq". Content that is neither image nor video, or any other
		// type, sends nothing.
		switch (shareType) {
			case 0:
				if (shareContent.isImage())
					sendWechatImage(1, shareContent.imagePath);
				else if (shareContent.isVideo())
					sendWechatVideo(1, shareContent.videoUrl, shareContent.title, shareContent.videoThumb);
				break;
			case 1:
				if (shareContent.isImage())
					sendWechatImage(0, shareContent.imagePath);
				else if (shareContent.isVideo())
					sendWechatVideo(0, shareContent.videoUrl, shareContent.title, shareContent.videoThumb);
				break;
			case 2:
				if (shareContent.isImage()) {
					startQqImageShare(shareContent.imagePath, "qzone");
				} else if (shareContent.isVideo()) {
					startQqVideoShare(shareContent.title, shareContent.videoUrl, shareContent.thumbUrl, "qzone");
				}
				break;
			case 3:
				if (shareContent.isImage()) {
					startQqImageShare(shareContent.imagePath, "qq");
				} else if (shareContent.isVideo()) {
					startQqVideoShare(shareContent.title, shareContent.videoUrl, shareContent.thumbUrl, "qq");
				}
				break;
		}
		// Runs after every call, even when no share was started.
		PedoUtils.sharePost(context, params);
	}

	/**
	 * Uses the same 0–3 numbering as share(); any other value yields an empty string.
	 */
	public static String getShareTypeName(int shareType) {
		String name = "";
		switch (shareType) {
			case 0:
				name = "wechat";
				break;
			case 1:
				name = "wechat-friend";
				break;
			case 2:
				name = "qzone";
				break;
			case 3:
				name = "qq";
				break;
		}
		return name;
	}

}
