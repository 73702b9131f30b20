/*
 * Provides the QQ sign-in and personal-center screen. onCreate binds the views and click handlers,
 * then shows the logged-in or logged-out panel depending on whether the Tencent session is still
 * valid. A login goes through the SDK with LoginListener; when it completes, the returned tokens
 * are stored, the user profile is fetched, persisted into Setting and reported to the server, and
 * rank and cloud-backup queries follow. Those two queries fetch JSON with PedoUtils.getJson and
 * render the results into rankView and statusView. The phone-state permission is requested with
 * request code 8, and the denial path is handled in onRequestPermissionsResult.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;


import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.RankBean;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.events.LogonEvent;
import mobi.ixvaren.app.pedometer.events.LogoutEvent;
import mobi.ixvaren.app.pedometer.phone.PhoneAdapter;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SocialLoginActivity extends BaseModeActivity {
   /**
    * Shared by tencentApi.login and onActivityResult, so the SDK's result reaches the same
    * callback object.
    */
   private IUiListener loginListener;
   private Tencent tencentApi;
   private TextView nameView;
   private TextView profileView;
   private TextView rankView;
   private TextView messageView;

   private TextView backupTitleView;

   private TextView statusView;
    /**
     * 自动关闭自身
     */
   private boolean autoClose=false;
   private TextView rankTitleView;
   /**
    * Built in onCreate with complex map key serialization; it parses both the rank response and
    * the backup map.
    */
   private Gson gson;
   private String msg;
   /**
    * Taken from the "from" extra, default 0, and passed through unchanged in the LogonEvent.
    */
   private int loginSource=0;
   private TextView cityCountView;
   private TextView aboutView;
   private TextView helpView;

   /**
    * A non-empty "err" value shows the default prompt instead of backup details. Otherwise, when
    * "at" exists it is read as epoch milliseconds and formatted as yyyy/MM/dd HH:mm after the
    * "appv" value, and a reminder suffix is added once the backup is at least 7*24*3600 = 604800
    * seconds old; for example, a backup taken eight days ago (691200 s) gets the suffix. With
    * neither "err" nor "at", the status text is left unchanged.
    */
   private void showBackupInfo(Map<String, String> entry) {
      String err = entry.get("err");
      if (TextUtils.isEmpty(err)) {
         String at = entry.get("at");
         if (at != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String timeStr = simpleDateFormat.format(DateUtils.toDate(Long.parseLong(at)));
            long currentTimeMillis = System.currentTimeMillis();
            String appvStr = entry.get("appv");
            String outdated = "";
            long seconds = (currentTimeMillis - Long.parseLong(at)) / 1000;
            if( seconds >= 7*24*3600) {
               outdated=" 建议更新云备份";
            }
            String format = appvStr + " - " + timeStr +" "+getResources().getString(R.string.fa_angle_right) + outdated;
            setStatusText(format);
            // A non-numeric field here throws back into loadBackupStatus's listener, which then
            // replaces the status with the error text.
            checkBackupExpiry(entry);
         }
      } else {
         setStatusText("换机不丢数据"+" "+getResources().getString(R.string.fa_angle_right));
      }
   }

   /**
    * Uses the nickname and photo cached in Setting by the last profile fetch rather than asking
    * the SDK again, then refreshes rank and backup status for the session's openId.
    */
   private void showLoggedIn() {
      findViewById(R.id.not_login_panel).setVisibility(View.GONE);
      findViewById(R.id.login_success_panel).setVisibility(View.VISIBLE);
      Setting setting = Setting.getInstance(true);
      SettingExtraData extraData = setting.getExtraData2();
      String openId = tencentApi.getOpenId();
      String fileName = openId + ".png";
      String photo = extraData.getPhoto();
      showUserProfile(photo, fileName, extraData.getNickName());
      loadRank(tencentApi.getOpenId());
      loadBackupStatus(tencentApi.getOpenId());
   }

   private void showLoggedOut() {
      findViewById(R.id.not_login_panel).setVisibility(View.VISIBLE);
      findViewById(R.id.login_success_panel).setVisibility(View.GONE);
      ((TextView) findViewById(R.id.btn_qq_login)).setTypeface(PedoUtils.getIconTypeface());
   }

   /**
    * Shows a pending message, then requests the rank JSON for the openId. Status 1 means the body
    * arrived: a parsed bean shows only the nonzero positions, so today 12 and total 0 gives the
    * today part followed by padding spaces and the arrow glyph, while a null bean hides the view.
    * Any other status leaves a retry message, and rankView's click handler calls back here.
    */
   private void loadRank(String openId) {
      rankView.setText("正在刷新排名...");
      final String url = "http://api.example:10080/wb/rank/myslef" + File.separator + openId;
      ProgressListener listener = new ProgressListener() {
         @Override
         public void onProgress(int status, String body) {
            if (status == 1) {
               final RankBean rankBean = gson.fromJson(body, new TypeToken<RankBean>() {
               }.getType());
               if (rankBean != null) {
                  rankView.setVisibility(View.VISIBLE);
                  String today = rankBean.getToday() > 0 ? "当日 " + rankBean.getToday() + "   " : "";
                  String total = rankBean.getTotal() > 0 ? "总榜 " + rankBean.getTotal() + "  " : "   ";
                  rankView.setText(today + total+getString(R.string.fa_angle_right));
               } else {
                  rankView.setVisibility(View.GONE);
               }
            } else {
                  rankView.setText("刷新排名失败，点击重试");
            }
         }
      };
      PedoUtils.getJson(PedoApp.getInstance().getApplicationContext(), url, listener);
      // The analytics event is recorded on every call, retries included.
      MobclickAgent.onEvent(this,"rank_me");
   }

   /**
    * A missing key throws JSONException, which is swallowed, so nothing is stored. When all three
    * values are non-empty they go into the SDK instance, which fetchUserInfo relies on, and into
    * persistent storage through PedoUtils.saveQqLogin.
    */
   private void saveTokens(JSONObject jObj) {
      try {
         String token = jObj.getString("access_token");
         String expires = jObj.getString("expires_in");
         String openId = jObj.getString("openid");
         if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
            tencentApi.setAccessToken(token, expires);
            tencentApi.setOpenId(openId);
            PedoUtils.saveQqLogin(token, openId, expires);
         }
      } catch (Exception ignored) { }
   }

   /**
    * Requires saveTokens to have run first, because UserInfo is built from the token that
    * tencentApi now holds.
    */
   private void fetchUserInfo() {
      new UserInfo(this, tencentApi.getQQToken()).getUserInfo(new IUiListener() {
         @Override
         public void onComplete(Object msg) {
            if (msg == null) {
               return;
            }
            // The steps run in order inside one try block. The profile is saved and shown first,
            // so a missing province or city field later aborts the server report, session login,
            // refreshes, LogonEvent and auto-close while the panel already shows the user.
            try {
               JSONObject json = (JSONObject) msg;
               String nickName = json.getString("nickname");
               String gender = json.getString("gender");
               String photo = json.getString("figureurl_qq_2");
               Setting setting = Setting.getInstance(true);
               SettingExtraData extraData = setting.getExtraData2();
               extraData.setNickName(nickName);
               extraData.setPhoto(photo);
               // The extras are written back as JSON before Setting.save, so the new nickname and
               // photo are part of what is stored.
               setting.extraData = extraData.toJson();
               Setting.save(setting);

               findViewById(R.id.not_login_panel).setVisibility(View.GONE);
               findViewById(R.id.login_success_panel).setVisibility(View.VISIBLE);
               String openId = tencentApi.getOpenId();
               String fileName = openId + ".png";

               showUserProfile(photo, fileName, nickName);
               Map<String, String> map = new ArrayMap<>();
               map.put("login_type","qq");
               map.put("nick_name", nickName);
               map.put("photo", photo);
               map.put("gender", gender);
               map.put("province", json.getString("province"));
               map.put("city", json.getString("city"));
               map.put("open_id", tencentApi.getOpenId());
               PedoUtils.socialLogin(getApplicationContext(), map);

               PedoApp.getInstance()
                       .getUserSession().onLogin();
               loadRank(tencentApi.getOpenId());
               loadBackupStatus(tencentApi.getOpenId());


               // Carries the loginSource from the "from" extra together with the profile and
               // openId.
               EventBus.getDefault().post(new LogonEvent(nickName, photo, getResources().getString(R.string.login_success), loginSource, tencentApi.getOpenId()));
               MobclickAgent.onEvent(PedoApp.getInstance(),"login");
               // Only a login that reached this point closes the screen when the autoclose extra
               // was set.
               if(autoClose){
                  finish();
               }
            } catch (Exception ignored) {
            }
         }

         @Override
         public void onError(UiError error) {

         }

         @Override
         public void onCancel() {

         }
      });

   }

   /**
    * dealFailed stays true unless the body parsed; a null map after parsing counts as success and
    * leaves the pending text in place. Any failure, including an exception from showBackupInfo,
    * ends with the retry message, and statusView's click handler calls back here.
    */
   private void loadBackupStatus(String openId) {
      statusView.setText("正在查询数据..."+getResources().getString(R.string.fa_angle_right));
      final String url = "http://api.example:10080/cloud_backup/index" + File.separator + openId;
      ProgressListener listener = new ProgressListener() {
         @Override
         public void onProgress(int status, String body) {
            boolean dealFailed = true;
            if (status == 1) {
               try {
                  Map<String, String> entry = gson.fromJson(body, new TypeToken<Map<String, String>>() {
                  }.getType());
                  if (entry != null) {
                     showBackupInfo(entry);
                  }
                  dealFailed = false;
               } catch (Exception e) {
               }
            }
            if (dealFailed) {
               setStatusText("获取数据出错，点击重试");
            }
         }
      };
      PedoUtils.getJson(PedoApp.getInstance(), url, listener);
   }

   private void startQqLogin() {
      // While the session is still valid, the click does nothing; login only starts for a missing
      // or expired session.
      if (!tencentApi.isSessionValid()) {
         tencentApi.login(this, "all", loginListener);
      }
   }

   /**
    * Only READ_PHONE_STATE is checked, and if it is already granted nothing is shown. Otherwise a
    * dialog with its cancel button hidden explains the reason, and its OK button requests the
    * permission with code 8, which onRequestPermissionsResult matches.
    */
   private void checkPhonePermission() {
      StringBuilder sb = new StringBuilder();
      List<String> runTimePermissions = new ArrayList<>();

      boolean hasPhonePermission = true;
      if (!PedoUtils.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {
         hasPhonePermission = false;
         runTimePermissions.add(Manifest.permission.READ_PHONE_STATE);
         sb.append(getString(R.string.permission_reason_phone) + "\n\n");
      }
      if (!hasPhonePermission) {
         sb.append(getString(R.string.phone_permission));
         DialogVariable builder = new DialogVariable();
         builder.cancelBtnVisible= View.GONE;
         builder.msgStr = sb.toString();
         builder.okTxt = R.string.retry;
         builder.title = R.string.permission_request;
         final List<String> permissions = runTimePermissions;

         AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ActivityCompat.requestPermissions(SocialLoginActivity.this,
                       permissions.toArray(new String[permissions.size()]), 8);
            }
         }, null, builder);
      }
   }

   /**
    * Posts to the UI thread, so network callbacks can update statusView from any thread.
    */
   private void setStatusText(final String msg) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            statusView.setText(msg);
         }
      });

   }

   /**
    * Warns only when both conditions hold: the app's AA_DB_VERSION meta-data is newer than the
    * backup's "dbv", and the local step total exceeds the backup's "steps". For example, dbv 3
    * with app version 4, backup steps 1000 and local 1500 shows the tooltip under statusView for
    * 5000 ms. A missing "dbv" or "steps" throws NumberFormatException to the caller.
    */
   private void checkBackupExpiry(Map<String, String> stringStringMap) {
      int dbv = Integer.parseInt(stringStringMap.get("dbv"));
      int steps = Integer.parseInt(stringStringMap.get("steps"));
      int appDbVersion = AppUtils.getMetaData().getInt("AA_DB_VERSION");
      int totalSteps = PedoUtils.getTotalSteps();
      if (appDbVersion > dbv && totalSteps > steps) {
         PedoUtils.showTooltip(this, statusView, "云备份已经失效，建议您马上更新云备份", 5000L);
      }
   }

   /**
    * The greeting depends on the current hour: 5 to 11 gives morning, 12 to 13 noon and 14 to 18
    * afternoon, and any other hour keeps the evening text. For example, 13:30 gives the noon
    * greeting and 03:00 the evening one.
    */
   private void showUserProfile(String photo, String fileName, String nickName) {
      ((SimpleDraweeView) findViewById(R.id.user_img)).setImageURI(photo);
      Calendar calendar = Calendar.getInstance();
      long now = System.currentTimeMillis();
      calendar.setTimeInMillis(now);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);

      String timeStr = "，晚上好！";
      if (hour >= 5 && hour < 19) {
         if (hour < 12) {
            timeStr = "，早上好！";
         } else if (hour < 14) {
            timeStr = "，中午好！";
         } else if (hour < 19) {
            timeStr = "，下午好！";
         } else {
            timeStr = "您好！";
         }
      }
      ((TextView) findViewById(R.id.nick_name)).setText(nickName + timeStr);
      ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.login_success));
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Hands the SDK's activity result to loginListener; this is how a finished QQ login reaches
      // LoginListener.onComplete.
      Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_login_me);

      gson = new GsonBuilder().enableComplexMapKeySerialization().create();
      // The "autoclose" extra defaults to false, "msg" is shown in messageView only when present,
      // and "from" defaults to 0.
      autoClose = getIntent().getBooleanExtra("autoclose", false);

      msg = getIntent().getStringExtra("msg");
      loginSource = getIntent().getIntExtra("from",0);
      messageView = (TextView) findViewById(R.id.message);
      if (msg != null) {
         messageView.setText(msg);
      }
      TextView view = (TextView) findViewById(R.id.backIcon);
      view.setTypeface(PedoUtils.getIconTypeface());
      view.setText(R.string.fa_angle_left);
      View.OnClickListener listener;
      listener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      };
      PedoApp.getInstance().getUserSession().setCallback(null);
      cityCountView = (TextView) findViewById(R.id.city_count);
      new Select().from(CityTrack.class).where("latitude!=? and longitude!=?",0,0).count();
      // Counts every CityTrack row, whatever its coordinates, for the city count template.
      int totalCount = new Select().from(CityTrack.class).count();

      cityCountView.setText(String.format(getResources().getString(R.string.cloud_city_template),totalCount));
      profileView = (TextView) findViewById(R.id.profile);
      profileView.setTypeface(PedoUtils.getIconTypeface());
      rankView = (TextView) findViewById(R.id.rank_btn);
      rankView.setTypeface(PedoUtils.getIconTypeface());
      nameView = (TextView) findViewById(R.id.section_user);
      nameView.setTypeface(PedoUtils.getIconTypeface());

      aboutView = (TextView) findViewById(R.id.about_btn);
      aboutView.setTypeface(PedoUtils.getIconTypeface());
      helpView = (TextView) findViewById(R.id.help_btn);
      helpView.setTypeface(PedoUtils.getIconTypeface());

      statusView = (TextView) findViewById(R.id.status_btn);
      statusView.setTypeface(PedoUtils.getIconTypeface());
      statusView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            loadBackupStatus(tencentApi.getOpenId());
         }
      }));

      findViewById(R.id.help_panel).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("page", 2);
            intent.setClass(SocialLoginActivity.this, SettingActivity.class);
            startActivity(intent);
         }
      }));

      // Created before any login button can be clicked, since startQqLogin and onActivityResult
      // both pass it to the SDK.
      loginListener = new LoginListener(this);
      findViewById(R.id.backLayout).setOnClickListener(new ScaleClickListener(listener));
      tencentApi = PedoUtils.getQqAuth();
      // The session state at creation picks the initial panel; later changes come from login
      // completion and the logout handler.
      if (tencentApi.isSessionValid()) {
         showLoggedIn();
      } else {
         showLoggedOut();
      }
      // The openId is read before tencentApi.logout(...) runs, so PedoUtils.logout receives the id of
      // the account being signed out.
      findViewById(R.id.btn_logout).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The local UI is reset before tencentApi.logout, and afterwards LogoutEvent and the
            // session's onLogout notify the rest of the app.
            showLoggedOut();
            PedoUtils.logout(tencentApi.getOpenId());
            ((SimpleDraweeView) findViewById(R.id.user_img)).setImageResource(R.drawable.img_avatar);
            ((TextView) findViewById(R.id.nick_name)).setText("");
            tencentApi.logout(PedoApp.getInstance());
            EventBus.getDefault().post(new LogoutEvent());
            PedoApp.getInstance()
                    .getUserSession().onLogout();
            ((TextView) findViewById(R.id.title)).setText("个人中心");
         }
      }));

      findViewById(R.id.btn_qq_login).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            startQqLogin();
         }
      }));
      // Runs on every creation, so a user who denied the permission sees the explanation again
      // each time.
      checkPhonePermission();
      rankView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            loadRank(tencentApi.getOpenId());
         }
      }));
      rankTitleView = (TextView) findViewById(R.id.rank_title);
      rankTitleView.setTypeface(PedoUtils.getIconTypeface());
      findViewById(R.id.rank_panel).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(SocialLoginActivity.this, RankActivity.class);
            startActivity(intent);
         }
      }));
      backupTitleView = (TextView) findViewById(R.id.cloud_city_icon);
      backupTitleView.setTypeface(PedoUtils.getIconTypeface());
      findViewById(R.id.cloud_panel).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(SocialLoginActivity.this, CityTrackActivity.class);
            startActivity(intent);
         }
      }));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }


   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only code 8 from checkPhonePermission is handled. An empty grantResults array leaves
      // allAllowed true, so no dialog appears.
      if (requestCode == 8) {
         boolean allAllowed = true;
         for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            allAllowed = allAllowed && (grantResult == PackageManager.PERMISSION_GRANTED);
         }
         if (!allAllowed) {
            DialogVariable builder = new DialogVariable();
            String warningText = getString(R.string.need_all_permission);
            builder.msgStr = warningText;
            builder.cancelBtnVisible=View.GONE;
            final PhoneAdapter phone = PhoneFactory.createPhone(this);
            // With a supported phone adapter, the adapter's guide text is appended and the dialog
            // gets two buttons: OK finishes this activity, and the now-visible cancel button opens
            // the app details screen. Otherwise only the warning is shown, with no button
            // listeners.
            if (phone.isSupported()) {
               builder.cancelBtnVisible=View.VISIBLE;
               builder.cancelTxt = R.string.go_settings;
               builder.cancelIcon = R.drawable.ic_keyboard_arrow_right_white_24dp;

               String additionalMsg = phone.getGuideText("获取手机信息/IMEI");
               builder.msgStr = builder.msgStr + additionalMsg;

               AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     finish();
                  }
               }, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     phone.openAppDetails();
                  }
               }, builder);
            } else {
               AppUtils.buildDialog(this, null, null, builder);
            }
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   /**
    * Holds the activity weakly. onComplete() falls back to a toast on the application context once the
    * activity is gone.
    */
   static class LoginListener implements IUiListener {
      private WeakReference<SocialLoginActivity> activityRef;

      public LoginListener(SocialLoginActivity activity) {
         this.activityRef = new WeakReference<>(activity);
      }

      @Override
      public void onError(UiError error) {
         DialogVariable builder = new DialogVariable();
         // The SDK's error message is appended to the failure prefix.
         builder.msgStr = "登录失败：" + error.errorMessage;
         builder.cancelAble = true;
         builder.cancelBtnVisible = View.GONE;
         AppUtils.buildDialog(activityRef.get(), null, null, builder);
      }

      /**
       * A null or empty JSON result shows the failure dialog; otherwise the tokens are saved
       * before the profile is fetched, which is the order fetchUserInfo depends on.
       */
      @Override
      public void onComplete(Object msg) {

         DialogVariable builder = new DialogVariable();
         builder.cancelAble = true;
         builder.cancelBtnVisible = View.GONE;
         String errorStr = "登录失败，请重试。";
         builder.msgStr = errorStr;

         SocialLoginActivity activity = activityRef.get();
         if (activity == null) {
            PedoUtils.showToast(PedoApp.getInstance(), errorStr, Toast.LENGTH_SHORT);
            return;
         }
         if (msg == null) {
            AppUtils.buildDialog(activity, null, null, builder);
            return;
         }
         JSONObject jObj = (JSONObject) msg;
         if (jObj != null && jObj.length() == 0) {
            AppUtils.buildDialog(activity, null, null, builder);
            return;
         }
         activity.saveTokens(jObj);
         activity.fetchUserInfo();
      }

      @Override
      public void onCancel() {
         DialogVariable builder = new DialogVariable();
         builder.msgStr = "登录被取消。";
         builder.cancelAble = true;
         builder.cancelBtnVisible = View.GONE;
         AppUtils.buildDialog(activityRef.get(), null, null, builder);
      }
   }
}
