/*
 * Static helpers for a pedometer app, grouped by concern: device, network and package queries; two
 * skinned AlertDialog builders; a lazily opened preference store named "wb_file"; file and stream
 * copying; backup and restore of the database, preferences and photos under the external
 * "wewalk/backup" folder; bitmap compositing; and ActiveAndroid schema checks. The preference
 * methods all share the static prefs field, opened on first use by getPrefs. The backup routines
 * use the encrypt and decrypt methods of CryptoUtils, and readStreamBytes, so a restore can only
 * read what the matching backup wrote. Many methods reach the application context through
 * PedoApp.getInstance(), so they need the application object to be created first.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.BackupConfigBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class PedoHelper {


  /**
   * Cached handle to the "wb_file" preferences, shared by every pref accessor and by
   * restorePreferences; it stays null until getPrefs runs, which each accessor calls before
   * touching it.
   */
  private static SharedPreferences prefs = null;



  /**
   * 获取设备ID
   * @param context
   * @return
   */
  public static String getDeviceId2(Context context) {
    // Reads the device identifier straight from TelephonyManager, with no catch, so any exception
    // the platform raises reaches the caller.
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

  /**
   * Builds a JSON object with keys w and h (pixel width and height) and x and y (physical dpi),
   * and returns "" if building or serialising it fails.
   */
  public static String getScreenInfoJson(Context context) {
    String json = "";
    try {
      JSONObject jo = new JSONObject();
      // Each key calls getDisplayMetrics2 again, querying the default display afresh for every
      // value.
      jo.put("w", getDisplayMetrics2(context).widthPixels);
      jo.put("h", getDisplayMetrics2(context).heightPixels);
      jo.put("x", getDisplayMetrics2(context).xdpi);
      jo.put("y", getDisplayMetrics2(context).ydpi);
      json = jo.toString();
    } catch (Exception e) {
    }
    return json;
  }

  /**
   * Returns the versionName of this package, or null when the context is null or the package
   * lookup throws.
   */
  public static String getVersionName(Context context){
    if(context == null){
      return null;
    }
    PackageManager pm = context.getPackageManager();
    PackageInfo pi;
    try {
      pi = pm.getPackageInfo(context.getPackageName(), 0);
      return pi.versionName;
    } catch (Exception e) {
      return null;
    }
  }


  /**
   * Same lookup as getVersionName, but returns the integer versionCode as a decimal string, for
   * example 37 becomes "37".
   */
  public static String getVersionCode(Context context){
    if(context == null){
      return null;
    }
    PackageManager pm = context.getPackageManager();
    PackageInfo pi;
    try {
      pi = pm.getPackageInfo(context.getPackageName(), 0);
      int versionCode = pi.versionCode;
      return String.valueOf(versionCode);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Fills a fresh DisplayMetrics from the window manager's default display; the parameter can be
   * any Context, not only an Activity.
   */
  public static DisplayMetrics getDisplayMetrics2(Context activity) {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);
    return dm;
  }

  /**
   * Wi-Fi counts as connected only when the radio is enabled and the current connection has a
   * non-zero IPv4 address; a missing or failing connection info is treated as address 0.
   */
  public static boolean isWifiConnected() {
    // 检查是否开启wifi
    Context context =PedoApp.getInstance().getApplicationContext();
    WifiManager wifiManager = (WifiManager) context
        .getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = null;
    try {
      info = wifiManager.getConnectionInfo();
    } catch (Exception e) {
    }
    int ipadd = info == null ? 0 : info.getIpAddress();
    if (!wifiManager.isWifiEnabled() || ipadd == 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns true when an active network exists and reports itself available; any exception, or a
   * missing ConnectivityManager, gives false.
   */
  public static boolean isNetworkAvailable() {
    boolean flag = false;
    try {
      Context context =PedoApp.getInstance().getApplicationContext();
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        if ((networkinfo != null) && (networkinfo.isAvailable())) {
          flag = true;
        }
      }
    } catch (Exception e) {
    }
    return flag;
  }

  /**
   * True if either check passes; the Wi-Fi check runs first, so isNetworkAvailable is skipped when
   * Wi-Fi already reports an address.
   */
  public static boolean isOnline() {
    return (isWifiConnected() || isNetworkAvailable()) ? true : false;
  }

  /**
   * Inflates the fixed wb_alert_dialog layout, fills its texts and icons from variable, wires both
   * buttons, shows the dialog and returns it. Any exception is swallowed, so the result may be
   * null or a dialog that was never shown.
   */
  public static AlertDialog showCustomDialog(
      Activity activity,
      final DialogInterface.OnClickListener okListener,
      final DialogInterface.OnClickListener cancelListener,
      final DialogVariable variable
  ) {

    AlertDialog dialog = null;
    try {
      View view = activity.getLayoutInflater().inflate(R.layout.wb_alert_dialog, null);

      // Both round-rect backgrounds use radius 20 and the current skin's colour for fill and
      // stroke, so the dialog follows the active theme.
      view.findViewById(R.id.rootContainer)
          .setBackground(PedometerUtils.createRoundRectDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color), 0));

      view.findViewById(R.id.container)
          .setBackground(PedometerUtils.createRoundRectDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color), 0));
      view.findViewById(R.id.titleArea).setVisibility(variable.titleVisible ? View.VISIBLE : View.GONE);

      PedometerUtils.setIconTextRes(view, R.id.message_icon, variable.titleIcon);
      PedometerUtils.setTextRes(view, R.id.message_title, variable.title);
      PedometerUtils.setIconTextRes(view, R.id.cancelIcon, variable.cancelIcon);
      PedometerUtils.setTextRes(view, R.id.cancelLabel, variable.cancelTxt);
      PedometerUtils.setIconTextRes(view, R.id.okIcon, variable.okIcon);
      PedometerUtils.setTextRes(view, R.id.okLabel, variable.okTxt);

      // A resource message is applied first and a string message second, so when both are set the
      // string is what finally shows.
      if (variable.msgRes != 0) {
        PedometerUtils.setIconTextRes(view, R.id.message_content, variable.msgRes);
      }
      if (variable.msgStr != null) {
        PedometerUtils.setIconText(view, R.id.message_content, variable.msgStr);
      }

      if (variable.showWait) {
        view.findViewById(R.id.processbar).setVisibility(View.VISIBLE);
      }
      // Cancelability comes from variable.cancelAble, which decides whether back or an outside
      // touch can close the dialog.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(variable.cancelAble);
      builder.setView(view);

      dialog = builder.create();

      View ok = view.findViewById(R.id.okButton);
      View cancel = view.findViewById(R.id.cancelButton);

      // Final copy so the click listeners below can pass and dismiss the same dialog instance.
      final AlertDialog dialogRef = dialog;
      // okBtnVisible holds a View visibility constant such as View.VISIBLE or View.GONE and is
      // applied as is.
      ok.setVisibility(variable.okBtnVisible);
      // With OK gone, the cancel button takes the OK button's layout params with the right margin
      // cleared, so it sits where OK would have been.
      if (variable.okBtnVisible == View.GONE) {
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) ok.getLayoutParams();
        llp.rightMargin = 0;
        cancel.setLayoutParams(llp);
      }
      // ScaleClickListener wraps the handler; the OK callback always receives which = 1, and the
      // dialog closes afterwards only if autoClose is set.
      ok.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (okListener != null) {
            okListener.onClick(dialogRef, 1);
          }
          if (variable.autoClose) {
            dialogRef.dismiss();
          }
        }
      }));

      cancel.setVisibility(variable.cancelBtnVisible);
      // With cancel gone, the OK button keeps its own params but loses its left margin.
      if (variable.cancelBtnVisible == View.GONE) {
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) ok.getLayoutParams();
        llp.leftMargin = 0;
        ok.setLayoutParams(llp);
      }
      // The cancel callback receives which = 0, which lets a single shared listener tell the two
      // buttons apart.
      cancel.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (cancelListener != null) {
            cancelListener.onClick(dialogRef, 0);
          }
          if (variable.autoClose) {
            dialogRef.dismiss();
          }
        }
      }));
      // The window background is made transparent after show, so only the rounded drawables set
      // above are visible.
      dialog.show();
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    } catch (Exception e) {
    }

    return dialog;
  }

  /**
   * Like showCustomDialog, but inflates the caller's layout res; every optional view is
   * null-checked, so a layout may leave out the root, container or either button. The dialog is
   * shown only when variable.autoShow is set, otherwise the caller must show it.
   */
  public static AlertDialog showLayoutDialog(
      Activity activity,
      int res,
      final DialogInterface.OnClickListener okListener,
      final DialogInterface.OnClickListener cancelListener,
      final DialogVariable variable
  ) {
    AlertDialog dialog = null;
    try {
      View view = activity.getLayoutInflater().inflate(
          res,
          null);
      final View root = view.findViewById(R.id.rootContainer);
      if (root != null) {
        // The last argument here is 1, where showCustomDialog passes 0, so these backgrounds are
        // drawn with a different final parameter.
        root.setBackground(PedometerUtils.createRoundRectDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color), 1));
      }

      final View container = view.findViewById(R.id.container);
      if (container != null) {
        container.setBackground(PedometerUtils.createRoundRectDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color), 1));
      }


      PedometerUtils.setIconTextRes(view, R.id.message_icon, variable.titleIcon);
      PedometerUtils.setTextRes(view, R.id.message_title, variable.title);
      PedometerUtils.setIconTextRes(view, R.id.cancelIcon, variable.cancelIcon);
      PedometerUtils.setTextRes(view, R.id.cancelLabel, variable.cancelTxt);
      PedometerUtils.setIconTextRes(view, R.id.okIcon, variable.okIcon);
      PedometerUtils.setTextRes(view, R.id.okLabel, variable.okTxt);
      // The builder starts non-cancelable, and the created dialog then takes variable.cancelAble,
      // which overrides the builder value.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
      builder.setView(view);

      dialog = builder.create();
      dialog.setCancelable(variable.cancelAble);
      final AlertDialog dialogRef = dialog;

      final View cancel = view.findViewById(R.id.cancelButton);
      if (cancel != null) {
        // 0 equals View.VISIBLE; only a visible button gets a click handler, and any other value
        // is simply applied as the button's visibility.
        if (variable.cancelBtnVisible == 0) {
          cancel.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (cancelListener != null) {
                cancelListener.onClick(dialogRef, 0);
              }
              if (variable.autoClose) {
                dialogRef.dismiss();
              }
            }
          }));
        } else {
          cancel.setVisibility(variable.cancelBtnVisible);
        }
      }
      final View ok = view.findViewById(R.id.okButton);
      if (ok != null) {
        if (variable.okBtnVisible == 0) {
          ok.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (okListener != null) {
                okListener.onClick(dialogRef, 1);
              }
              if (variable.autoClose) {
                dialogRef.dismiss();
              }
            }
          }));
        } else {
          ok.setVisibility(variable.okBtnVisible);
        }
      }
      // Here the transparent background is set before any show, which is possible because showing
      // is optional in this method.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      if (variable.autoShow) {
        dialog.show();
      }

    } catch (Exception e) {
      // Unlike showCustomDialog, failures are printed to the log, but the method still returns
      // whatever dialog exists, possibly null.
      e.printStackTrace();
    }
    return dialog;
  }

  /**
   * Sizes the buffer from available(), fills it with one read call and decodes the bytes as UTF-8;
   * on any exception it logs and returns "", and the stream is closed in every case.
   */
  public static String readAssetText(AssetManager am, String fname) {
    String rtxt = "";
    try {
      InputStream is = am.open(fname);
      try {
        //根据输入流的长度 实例化一个字节数组
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        rtxt = EncodingUtils.getString(buffer, "UTF-8");
      } finally {
        is.close();
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
    return rtxt;

  }

  /**
   * 获取sensor信息
   *
   * @param context
   * @return
   */
  public static String getSensorInfo(Context context) {
    // Describes the default accelerometer as name:version:vendor. It assumes the device has one,
    // because a null sensor would throw out of this method.
    StringBuffer sbs = new StringBuffer();
    SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    sbs.append(sensor.getName()).append(":").append(sensor.getVersion())
        .append(":").append(sensor.getVendor());
    return sbs.toString();
  }

  /**
   * Returns null when the key is missing; the two-argument form lets the caller choose the
   * fallback.
   */
  public static String getPrefString(String key) {
    getPrefs();
    return prefs.getString(key, null);
  }

  public static String getPrefString(String key, String defaultValue) {
    getPrefs();
    return prefs.getString(key, defaultValue);
  }

  /**
   * commit() writes synchronously on the calling thread, so the value is on disk when this
   * returns; the other put methods and removePref do the same.
   */
  public static void putPrefString(String key, String value) {
    getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * A missing key reads as 0, which cannot be told apart from a stored 0.
   */
  public static int getPrefInt(String key) {
    getPrefs();
    return prefs.getInt(key, 0);
  }

  public static int getPrefInt(String key, int defaultValue) {
    getPrefs();
    return prefs.getInt(key, defaultValue);
  }

  public static void putPrefInt(String key, int value) {
    getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * A missing key reads as 0L.
   */
  public static long getPrefLong(String key) {
    getPrefs();
    return prefs.getLong(key, 0);
  }

  public static long getPrefLong(String key, long defaultValue) {
    getPrefs();
    return prefs.getLong(key, defaultValue);
  }

  public static void putPrefLong(String key, long value) {
    getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static boolean getPrefBoolean(String key, boolean defaultValue) {
    getPrefs();
    return prefs.getBoolean(key, defaultValue);
  }

  public static void putPrefBoolean(String key, boolean value) {
    getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static void removePref(String key) {
    getPrefs();
    prefs.edit().remove(key).commit();

  }

  /**
   * Opens the private "wb_file" file on first use and caches it, so every later accessor reuses
   * one SharedPreferences instance.
   */
  private static void getPrefs() {
    if (prefs == null) {
      prefs = PedoApp.getInstance().getApplicationContext().getSharedPreferences(
          "wb_file",
          Context.MODE_PRIVATE
      );
    }
  }

  /**
   * 保存模式
   *
   * @param context
   * @param mode
   */
  public static void saveModeValue(Context context, int mode) {
    // Stores the mode under the key "m" in the shared "wb_file" preferences.
    getPrefs();
    prefs.edit().putInt("m", mode).commit();
  }

  /**
   * Writes the bitmap into the cache root chosen by getExternalCacheRoot, using file as a name
   * relative to that root.
   */
  public static void saveBitmapToCache(String file, Bitmap bm, Bitmap.CompressFormat format) {
    Context app = PedoApp.getInstance();
    String cacheRoot = getExternalCacheRoot(app);
    bitmap2file(cacheRoot + "/" + file, bm, format);
  }

  /**
   * Compresses at quality 40 in the given format (PNG ignores quality) and always closes the
   * stream; any failure, such as a missing parent folder, is swallowed silently.
   */
  public static void bitmap2file(String filepath, Bitmap bitmap, Bitmap.CompressFormat format) {

    FileOutputStream fos = null;
    try {
      File file = new File(filepath);
      fos = new FileOutputStream(file);

      bitmap.compress(format, 40, fos);
      fos.flush();
    } catch (Exception e) {
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (Exception e) {

      }
    }
  }

  /**
   * Writes the whole buffer to filepath, replacing any existing file; errors are swallowed and the
   * stream is always closed.
   */
  public static void bytes2file(String filepath, byte[] buffer) {

    FileOutputStream fos = null;
    try {
      File file = new File(filepath);
      fos = new FileOutputStream(file);

      fos.write(buffer);
      fos.flush();
    } catch (Exception e) {
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (Exception e) {

      }
    }
  }

  /**
   * Copies the stream in 1024-byte chunks until read returns 0 or -1. Only the output file is
   * closed here, so the caller still owns and must close is.
   */
  public static void stream2file(String filepath, InputStream is) {

    FileOutputStream fos = null;
    try {
      File file = new File(filepath);
      fos = new FileOutputStream(file);

      byte[] buf = new byte[1024];
      int len;
      while ((len = is.read(buf)) > 0) {
        fos.write(buf, 0, len);
      }
      fos.flush();
    } catch (Exception e) {
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (Exception e) {

      }
    }
  }


  /**
   * Only builds the path inside the cache root; no file is created.
   */
  public static String getCacheFilePath(String filename) {
    Context app = PedoApp.getInstance().getApplicationContext();
    String cacheRoot = getExternalCacheRoot(app);
    return cacheRoot + "/" + filename;
  }

  /**
   * Deletes the file if present and ignores the boolean result of delete.
   */
  public static void deleteFile(String filepath) {
    File file = new File(filepath);
    if (file.exists()) {
      file.delete();
    }
  }


  /**
   * Deletes only regular files at the top level, leaving subfolders and their contents in place.
   * listFiles returns null when path is not a readable folder, which throws out of this method.
   */
  public static void deleteFilesInDir(String path) {
    File dir = new File(path);
    for (File file : dir.listFiles()) {
      if (!file.isDirectory()) {
        file.delete();
      }
    }
  }


  /**
   * Creates external/wewalk, then backup, then backup/photo with mkdir, which makes one level at a
   * time, so the parent-first order matters. The result is whether the photo folder exists at the
   * end.
   */
  public static boolean createBackupDirs() {
    boolean r = false;
    try {
      String wpath = Environment.getExternalStorageDirectory().getPath() + "/wewalk";
      File wdir = new File(wpath);
      if (!wdir.exists()) {
        wdir.mkdir();
      }
      String backupPath = wpath + "/backup";
      File backupDir = new File(backupPath);
      if (!backupDir.exists()) {
        backupDir.mkdir();
      }

      String photoPath = wpath + "/backup/photo";
      File photoDir = new File(photoPath);
      if (!photoDir.exists()) {
        photoDir.mkdir();
      }
      r = photoDir.exists();

    } catch (Exception e) {

    }
    return r;
  }


  /**
   * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo and returns false if that lookup
   * throws.
   */
  public static boolean isDebuggable(Context ctx) {
    boolean debuggable = false;

    try {
      debuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    } catch (Exception e) {
      /*debuggable variable will remain false*/
    }

    return debuggable;
  }


  /**
   * Returns versionName plus first-install and last-update times as millisecond strings. An
   * unknown package logs the error and returns an empty map rather than null.
   */
  public static Map<String, String> getPackageInfoMap(Context context, String packageName) {
    Map<String, String> info = new HashMap<String, String>();
    try {
      PackageManager pManager = context.getPackageManager();
      PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);

      info.put("versionName", packageInfo.versionName);
      info.put("firstInstallTime", packageInfo.firstInstallTime + "");
      info.put("lastUpdateTime", packageInfo.lastUpdateTime + "");

    } catch (PackageManager.NameNotFoundException e) {

      e.printStackTrace();
    }
    return info;
  }






  /**
   * Copies byte for byte in 1024-byte chunks. Errors reach the caller, and the streams are closed
   * only on the normal path.
   */
  public static void copyFile(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);

    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    out.flush();
    in.close();
    out.close();
  }



  /**
   * 流读入
   *
   * @param inStream
   * @return
   * @throws java.io.IOException
   */
  public static byte[] readStreamBytes(InputStream inStream) throws IOException {
    // Reads in 100-byte chunks until read returns 0 or -1 and returns everything gathered; the
    // input stream is not closed here.
    byte[] buffer = new byte[100];
    ByteArrayOutputStream outputStream = null;
    try {
      outputStream = new ByteArrayOutputStream();
      int len = 0;
      while ((len = inStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, len);
      }
      outputStream.flush();
      return outputStream.toByteArray();
    } finally {
      if (outputStream != null) { outputStream.close(); }
    }
  }

  /**
   * 读取文件
   *
   * @param file
   * @return
   */
  public static byte[] readFileBytes(File file) {

    // Starts as an empty array, so a missing or unreadable file and an empty file give the same
    // result.
    byte[] buffer = new byte[0];
    try {
      FileInputStream inp = new FileInputStream(file);
      try {
        buffer = readStreamBytes(inp);
      } finally {
        inp.close();
      }
    } catch (Exception e) {

    }
    return buffer;
  }


  /**
   * Reads filesDir/databases/dbName, encrypts the whole file in memory and writes it to external
   * wewalk/backup/dbName. The backup folder is not created here (createBackupDirs does that), and
   * a missing target folder makes the write throw and the method return false.
   */
  public static boolean backupDatabase(String filesDir, String dbName) {
    boolean success = false;
    try {
      File sd = Environment.getExternalStorageDirectory();
      String currentDBPath = filesDir + "/databases/";
      String backupDBPath = sd + "/wewalk/backup";
      File currentDB = new File(currentDBPath, dbName);
      File backupDB = new File(backupDBPath, dbName);

      if (currentDB.exists()) {

        InputStream inp = new FileInputStream(currentDB);
        OutputStream out = new FileOutputStream(backupDB);
        byte[] buf = readStreamBytes(inp);
        out.write(CryptoUtils.encrypt(buf));
        inp.close();

        // Flushing stream
        out.flush();
        //Closing stream
        out.close();

      }
      // Set after the existence check, so success is also true when no database file exists and
      // nothing was copied.
      success = true;
    } catch (Exception e) {
    }
    return success;
  }

  /**
   * The reverse of backupDatabase: decrypts the backup and overwrites the live database file. This
   * happens only when external storage is writable and both files already exist.
   */
  public static boolean restoreDatabase(String filesDir, String dbName) {
    boolean success = false;

    try {
      File sd = Environment.getExternalStorageDirectory();

      if (sd.canWrite()) {

        String currentDBPath = filesDir + "/databases/";
        String backupDBPath = sd + "/wewalk/backup";
        File currentDB = new File(currentDBPath, dbName);
        File backupDB = new File(backupDBPath, dbName);

        if (currentDB.exists() && backupDB.exists()) {

          InputStream inp = new FileInputStream(backupDB);
          OutputStream out = new FileOutputStream(currentDB);
          // The whole backup is read and decrypted before the database file is written.
          byte[] buf = CryptoUtils.decrypt(readStreamBytes(inp));
          out.write(buf);
          inp.close();

          // Flushing stream
          out.flush();

          //Closing stream
          out.close();


          success = true;
        }

      }
    } catch (Exception e) {
      Log.e("restoreDb", e.getMessage());
    }
    return success;
  }

  /**
   * Serialises the bean to JSON with Gson, in the platform's default charset. Errors are ignored,
   * and the writer is closed whenever it was opened.
   */
  public static void writeBackupConfig(File fbc, BackupConfigBean bc) {
    Context ctx = PedoApp.getInstance().getApplicationContext();
    Gson gs = new GsonBuilder().enableComplexMapKeySerialization().create();
    OutputStreamWriter writer = null;
    try {
      writer = new OutputStreamWriter(new FileOutputStream(fbc));
      String bcjson = gs.toJson(bc);
      writer.write(bcjson);
    } catch (Exception e) {
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (Exception e) {
        }
      }
    }
  }


  /**
   * Parses the file back into a BackupConfigBean and returns null if the file is missing or its
   * JSON does not parse.
   */
  public static BackupConfigBean readBackupConfig(File fbc) {
    Gson gs = new GsonBuilder().enableComplexMapKeySerialization().create();
    BackupConfigBean b = null;
    try {
      FileReader reader = new FileReader(fbc);
      try {
        b = gs.fromJson(reader,
            new TypeToken<BackupConfigBean>() {
            }.getType()
        );
      } finally {
        reader.close();
      }
    } catch (Exception e) {

    }
    return b;
  }

  /**
   * Dumps every entry of "wb_file" as one JSON object, encrypts the bytes and writes them to bkpf.
   * success becomes true once the write returns, before the flush and close in finally.
   */
  public static boolean backupPreferences(File bkpf) {
    boolean success = false;
    Context ctx = PedoApp.getInstance().getApplicationContext();

    OutputStream ous = null;
    try {
      SharedPreferences pfs = ctx.getSharedPreferences("wb_file", Context.MODE_PRIVATE);
      Gson gs = new GsonBuilder().enableComplexMapKeySerialization().create();
      String json = gs.toJson(pfs.getAll());
      ous = new FileOutputStream(bkpf);
      byte[] buf = CryptoUtils.encrypt(json.getBytes());
      ous.write(buf);
      success = true;
    } catch (FileNotFoundException e) {
    } catch (IOException ioe) {
    } finally {
      try {
        if (ous != null) {
          ous.flush();
          ous.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    return success;
  }

  /**
   * Decrypts bkpf, parses the JSON into a map and writes each entry back into "wb_file" in a
   * single commit. Keys absent from the backup are left untouched, and false is returned if the
   * file is missing, decryption gives null, or anything throws.
   */
  public static boolean restorePreferences(File bkpf) {

    boolean success = false;
    InputStream ins = null;
    try {
      if (bkpf.exists()) {
        ins = new FileInputStream(bkpf);
        byte[] bs = readStreamBytes(ins);
        bs = CryptoUtils.decrypt(bs);
        if (bs != null) {
          Gson gs = new GsonBuilder().enableComplexMapKeySerialization().create();
          String json = new String(bs);
          Map data =
              gs.fromJson(json, new TypeToken<Map<String, ?>>() {
              }.getType());

          getPrefs();
          SharedPreferences.Editor editor = prefs.edit();
          // Each value's runtime type picks the editor method; types not listed in the chain are
          // skipped.
          for (Map.Entry<String, ?> entry : (Set<Map.Entry<String, ?>>) data.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            if (v instanceof Boolean)
              editor.putBoolean(key, ((Boolean) v).booleanValue());
            else if (v instanceof Float)
              editor.putFloat(key, ((Float) v).floatValue());
            else if (v instanceof Integer)
              editor.putInt(key, ((Integer) v).intValue());
            else if (v instanceof Long)
              editor.putLong(key, ((Long) v).longValue());
            else if (v instanceof Number) {
              // Gson reads JSON numbers into an untyped map as Double, so numbers normally reach
              // this branch. The key's current stored type picks the width: a backed-up 1200
              // arrives as 1200.0, and if the key now holds an Integer it is written as
              // putInt(1200). A number whose key is not currently stored is dropped.
              Object cur = prefs.getAll().get(key);
              if (cur instanceof Integer)
                editor.putInt(key, ((Number) v).intValue());
              else if (cur instanceof Long)
                editor.putLong(key, ((Number) v).longValue());
              else if (cur instanceof Float)
                editor.putFloat(key, ((Number) v).floatValue());
            }
            else if (v instanceof String)
              editor.putString(key, ((String) v));

          }
          editor.commit();
          success = true;
        }
      }
    } catch (Exception e) {
      Log.e("restorePreferences", "restore failed", e);
    } finally {
      try {
        if (ins != null) {
          ins.close();
        }
      } catch (Exception e) {

      }
    }
    return success;
  }

  /**
   * For every Photo row, newest id first, copies the file from the app photo folder into external
   * wewalk/backup/photo when the backup copy is missing and the source exists. Existing copies are
   * never overwritten.
   */
  public static boolean restorePhotoFiles() {
    boolean success = false;
    try {
      if (createBackupDirs()) {
        String wpath = Environment.getExternalStorageDirectory().getPath() + "/wewalk/backup/photo";
        String originalPath = getPhotoDir();
        List<Photo> phs = new Select().from(Photo.class).orderBy("id desc").execute();
        for (Photo ph : phs) {
          File bPhotoFile = new File(wpath + File.separator + ph.photoFile);
          if (!bPhotoFile.exists()) {

            File originalPhotoFile = new File(originalPath + File.separator + ph.photoFile);
            if (originalPhotoFile.exists()) {
              copyFile(originalPhotoFile, bPhotoFile);
            }
          }
        }
      }
      // Reached even when createBackupDirs returns false, in which case nothing is copied and the
      // result is still true.
      success = true;
    } catch (Exception e) {
    }
    return success;
  }

  /**
   * Copies each regular file in external wewalk/backup/photo into the app photo folder unless a
   * file of that name is already there. A missing backup folder is not an error and returns true.
   */
  public static boolean backupPhotoFiles() {
    boolean success = false;
    try {
      String wpath = Environment.getExternalStorageDirectory().getPath() + "/wewalk/backup/photo";
      String originalPath = getPhotoDir();
      File dir = new File(wpath);
      if (dir.exists()) {
        for (File file : dir.listFiles()) {
          if (!file.isDirectory()) {
            String fname = file.getName();
            File originalPhotoFile = new File(originalPath, fname);
            if (!originalPhotoFile.exists()) {
              copyFile(file, originalPhotoFile);
            }
          }
        }
      }
      success = true;
    } catch (Exception e) {
      Log.e("restorePhoto", e.getMessage());
    }
    return success;
  }

  /**
   * Runs the getprop shell command and returns the first line of its output, or null if starting
   * or reading the process throws.
   */
  public static String getSystemProperty(String propName) {
    String line;
    BufferedReader input = null;
    try {
      Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      line = input.readLine();
      input.close();
    } catch (IOException ex) {
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
        }
      }
    }
    return line;
  }

  /**
   * Strips every 'V' from the property value and parses the rest as a float, so "V10" gives 10.0;
   * a missing or unparsable value gives 0.0.
   */
  public static float getMiuiVersion() {
    String MIUI_VERSION = getSystemProperty("ro.miui.ui.version.name");
    if (MIUI_VERSION != null) {
      try {
        return Float.parseFloat(MIUI_VERSION.replace("V", ""));
      } catch (Exception e) {
      }
    }
    return 0.0f;
  }

  public static void openSystemSettings(Context ctx) {
    // The intent carries no FLAG_ACTIVITY_NEW_TASK, so ctx should be an Activity.
    Intent it = new Intent(Settings.ACTION_SETTINGS);
    ctx.startActivity(it);
  }

  /**
   * Rounds half up: at density 2.0, 10.3 dp becomes 20.6 + 0.5 = 21.1 and truncates to 21.
   */
  public static int dpToPx(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  /**
   * Returns the manifest meta-data bundle, or null when the lookup throws or the application
   * declares none.
   */
  public static Bundle getAppMetaData() {
    Bundle metaData = null;
    try {
      ApplicationInfo ai = PedoApp.getInstance().getPackageManager().getApplicationInfo(PedoApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
      metaData = ai.metaData;
    } catch (Exception e) {
    }
    return metaData;
  }

  /**
   * Resolves the "photo" folder through AppUtils.getFilesDirectory, creating it and any missing
   * parents if needed, and returns its absolute path.
   */
  public static String getPhotoDir() {
    Context ctx = PedoApp.getInstance().getApplicationContext();
    File dir = new File(getExternalStorageDir(ctx, "photo"));
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir.getAbsolutePath();
  }

  /**
   * Same as getPhotoDir, for the "heart" folder.
   */
  public static String getHeartDir() {
    Context ctx = PedoApp.getInstance().getApplicationContext();
    File dir = new File(getExternalStorageDir(ctx, "heart"));
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir.getAbsolutePath();
  }



  /**
   * A "photo" subfolder of the cache root, separate from the persistent photo folder of
   * getPhotoDir.
   */
  public static String getCachePhotoDir() {
    Context ctx = PedoApp.getInstance().getApplicationContext();
    File dir = new File(getExternalCacheRoot(ctx), "photo");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir.getAbsolutePath();
  }

  /**
   * Same as getPhotoDir, for the "media" folder.
   */
  public static String getMediaDir() {
    Context ctx = PedoApp.getInstance().getApplicationContext();
    File dir = new File(getExternalStorageDir(ctx, "media"));
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir.getAbsolutePath();
  }


  /**
   * Prefers the app's external cache folder when external storage is mounted and that folder
   * exists or can be created. Otherwise it falls back to the internal cache folder, so the result
   * is never empty.
   */
  public static String getExternalCacheRoot(Context ctx) {
    String path = "";
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File dir = ctx.getExternalCacheDir();
      if (dir != null && (dir.exists() || dir.mkdirs())) {
        path = dir.getAbsolutePath();
      }
    }
    if (path == null || "".equals(path)) {
      path = ctx.getCacheDir().getAbsolutePath();
    }
    return path;
  }

  public static String getExternalStorageDir(Context ctx, String name) {
    return AppUtils.getFilesDirectory(ctx, name);
  }

  /**
   * Builds a name such as IMG_yyyyMMdd_HHmmss.jpg; it has one-second resolution, so two calls in
   * the same second produce the same name.
   */
  private static String createPhotoFileName() {
    Date dt = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss");
    String dtstr = sdf.format(dt);
    String prefix = "IMG";
    return prefix + dtstr + ".jpg";
  }


  /**
   * Deletes any file of the same name before creating an empty one, so a second call in the same
   * second replaces the earlier file. A createNewFile failure is only logged, and the File is
   * returned anyway.
   */
  public static File createPhotoFile() {
    String name = createPhotoFileName();
    String dir = getPhotoDir();
    File file = new File(dir + File.separator + name);
    if (file.exists()) {
      file.delete();
    }
    try {
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return file;
  }

  /**
   * Copies the bitmap into an RGB_565 canvas, which drops alpha, and recycles the input, so the
   * caller must not use bitmap afterwards. It then draws the wrapped text and saves the result as
   * JPEG at quality 40. The returned path does not confirm that the write succeeded.
   */
  public static String saveWatermarkedBitmap(Bitmap bitmap, String targetFilename, String txt, float textSize, int color) {
    String dir = getPhotoDir();
    String filename = dir + File.separator + targetFilename;

    Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(ret);
    canvas.drawBitmap(bitmap, 0, 0, null);
    bitmap.recycle();


    TextPaint textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);
    textPaint.setColor(color);

    // Text wraps at the image width minus 20 px and starts 20 px from the left and 80 px above the
    // bottom edge, so longer text can run past the bottom.
    StaticLayout layout = new StaticLayout(txt, textPaint, ret.getWidth() - 20, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
    canvas.translate(20, ret.getHeight() - 80);
    layout.draw(canvas);

    bitmap2file(filename, ret, Bitmap.CompressFormat.JPEG);

    ret.recycle();

    return filename;
  }

  /**
   * Encodes the filename string as a QR code of width by height, trims 15 px from every edge and
   * draws the resource image centred on top, scaled down by powers of two.
   */
  public static Bitmap makeBitmapWithOverlay(Context context, String filename, int resid, int width, int height) {
    Bitmap bitmap = net.glxn.qrgen.android.QRCode.from(filename).withSize(width, height).bitmap();

    Bitmap overlay = BitmapFactory.decodeResource(context.getResources(), resid);

    int bw = bitmap.getWidth() - 30;
    int bh = bitmap.getHeight() - 30;
    int ow = overlay.getWidth();
    int oh = overlay.getHeight();

    Bitmap ret = Bitmap.createBitmap(bitmap, 15, 15, bw, bh, null, false);
    Canvas canvas = new Canvas(ret);
    canvas.save();

    float scale = 1;

    // 缩小覆盖图，直到其宽高都不超过底图的五分之一
    while (!(ow / scale <= bw / 5 && oh / scale <= bh / 5)) {
      scale *= 2;
    }
    scale = 1.f / scale;

    // Scaling about the centre, with the overlay placed at (bw - ow) / 2, keeps its centre on the
    // image centre after shrinking.
    canvas.scale(scale, scale, bw / 2, bh / 2);
    canvas.drawBitmap(overlay, (bw - ow) / 2, (bh - oh) / 2, null);
    canvas.restore();

    return ret;
  }


  /**
   * Creates a white canvas of the given width, 10 px taller than the bitmap, draws the bitmap at
   * (5, 10) and puts a fixed caption to its right.
   */
  public static Bitmap addFooterText(Bitmap bitmap, int width) {
    DisplayMetrics metrics = PedoApp.getInstance().getResources().getDisplayMetrics();

    int bw = width;
    int bh = bitmap.getHeight() + 10;
    Bitmap ret = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(ret);
    canvas.save();
    canvas.drawColor(Color.WHITE);
    canvas.drawBitmap(bitmap, 5, 10, null);
    TextPaint textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(40.f);
    textPaint.setUnderlineText(true);
    textPaint.setColor(Color.BLACK);
    // The text column is width - bitmap width - 20 px wide, so width must exceed the bitmap width
    // by more than 20 for the caption to have room.
    StaticLayout layout = new StaticLayout("识别二维码下载微计步", textPaint, bw - bitmap.getWidth() - 20, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
    canvas.translate(bitmap.getWidth() + 20, bh / 2 - 20);
    layout.draw(canvas);

    canvas.restore();
    return ret;
  }

  /**
   * Clips the bitmap to a rounded rectangle with radius 100 and then clears a notch centred on the
   * top edge; a null input is returned unchanged.
   */
  public static Bitmap roundCorners(Bitmap bitmap) {
    if (bitmap == null) {
      return bitmap;
    }

    // 创建一个和原始图片一样大小的空白位图
    Paint paint = new Paint();

    paint.setAntiAlias(true); // 设置画笔无锯齿

    Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
    Canvas canvas = new Canvas(roundBitmap);

    canvas.drawColor(Color.TRANSPARENT); // 填充颜色

    RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

    canvas.drawRoundRect(rectF, 100, 100, paint);
    // The notch spans 55.7% of the width and starts at lw, half of the remaining 44.3%, so it is
    // centred. For width 1000: w = 557 and lw = 221, the circles sit at x = 251 and x = 748, and
    // the rectangle from y = 15 to 60 fills between them.
    int w = (int) (bitmap.getWidth() * 0.557f);
    int lw = (int) (bitmap.getWidth() * 0.443 * 0.5);
    // 用SRC_IN模式,只在第一次绘图的区域内显示第二次绘图
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // 第二次绘图(把原来的bitmap绘制)
    canvas.drawBitmap(bitmap, 0, 0, paint);

    // 之后的绘图清除所覆盖的区域
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // 绘制出两个圆角
    canvas.drawCircle(lw + 30, 30, 30, paint);
    canvas.drawCircle(lw + w - 30, 30, 30, paint);
    // 绘制矩形区域
    canvas.drawRect(new RectF(lw, 0, lw + w, 30), paint);
    canvas.drawRect(new RectF(lw + 30, 15, lw + w - 30, 60), paint);

    return roundBitmap;
  }

  /**
   * Takes a square of side min(width, height) and masks it to a circle. The source is drawn at the
   * origin, so the top-left square is kept, not the centre.
   */
  public static Bitmap circleCrop(Bitmap bitmap) {
    if (bitmap == null) {
      return bitmap;
    }
    int width = bitmap.getWidth();
    if (width > bitmap.getHeight()) {
      width = bitmap.getHeight();
    }

    Paint paint = new Paint();

    paint.setAntiAlias(true); // 设置画笔无锯齿

    Bitmap roundBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(roundBitmap);

    canvas.drawColor(Color.TRANSPARENT); // 填充颜色

    canvas.drawCircle(width / 2, width / 2, width / 2, paint);

    // 用SRC_IN模式,只在第一次绘图的区域内显示第二次绘图
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // 第二次绘图(把原来的bitmap绘制)
    canvas.drawBitmap(bitmap, 0, 0, paint);

    return roundBitmap;
  }

  /**
   * Makes a pr by pr circular avatar in ARGB_4444. The source is centre-cropped and enlarged by
   * 1.15, then shifted by offx and offy inside the circle. The scaled copy is recycled, while the
   * caller keeps the input bitmap.
   */
  public static Bitmap circleAvatar(Bitmap bitmap, float pr, float offx, float offy) {
    if (bitmap == null) {
      return bitmap;
    }

    Paint paint = new Paint();

    paint.setAntiAlias(true); // 设置画笔无锯齿

    Bitmap roundBitmap = Bitmap.createBitmap((int) pr, (int) pr, Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(roundBitmap);

    canvas.drawCircle(pr / 2, pr / 2, pr / 2, paint);

    // 用SRC_IN模式,只在第一次绘图的区域内显示第二次绘图
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    Bitmap scale = scaleCenterCrop(bitmap, (int) pr, (int) pr, 1.15f);
    // 第二次绘图(把原来的bitmap绘制)
    canvas.drawBitmap(scale, -(scale.getWidth() - pr) / 2 + offx, -(scale.getHeight() - pr) / 2 + offy, paint);
    scale.recycle();

    return roundBitmap;
  }

  /**
   * Cuts the central square of side min(width, height) and scales it by newWidth / side * scale.
   * For a 400 by 300 source with newWidth 100 and scale 1.15: side 300, offsets (50, 0), factor
   * about 0.383, giving about a 115 px square. newHeight does not affect the result.
   */
  public static Bitmap scaleCenterCrop(Bitmap bitmap,
                                       int newWidth, int newHeight, float scale) {
    // 获得图片的宽，高
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int w = Math.min(width, height);
    float sw = ((float) newWidth / w) * scale;
    // 计算缩放比例
    Matrix matrix = new Matrix();
    matrix.postScale(sw, sw);
    // 取得想要缩放的matrix参数
    Bitmap newbm = Bitmap.createBitmap(bitmap, Math.abs(w - width) / 2,
        Math.abs(w - height) / 2, w, w,

        matrix, true);
    return newbm;
  }

  /**
   * Builds the ALTER TABLE statement by string concatenation, so table, column and type must be
   * valid SQL identifiers and types; any error, such as the column already existing, is ignored.
   */
  public static void addColumn(String table, String newColumn, String columnType) {
    try {
      ActiveAndroid.getDatabase().execSQL("ALTER  TABLE  " + table + "  ADD COLUMN  " + newColumn + "  " + columnType);
    } catch (Exception e) {

    }
  }

  /**
   * A LIMIT 0 query returns no rows but still exposes the column names, which is all
   * getColumnIndex needs; any query error reads as false.
   */
  public static boolean columnExists(String table, String columnName) {
    boolean exists = false;
    Cursor c = null;
    try {
      c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
      if (c != null && c.getColumnIndex(columnName) != -1) {
        exists = true;
      }
    } catch (Exception e) {
    } finally {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }
    return exists;
  }


  /**
   * True only if the device id, SIM serial and ANDROID_ID reads all return without throwing (for
   * example, without a permission); the values themselves are discarded.
   */
  public static boolean hasDeviceIds(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    boolean r = false;
    try {
      telephonyManager.getDeviceId();
      telephonyManager.getSimSerialNumber();
      Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
      r = true;
    } catch (Exception e) {

    }
    return r;
  }

  /**
   * Returns the index of the first equal element, or -1. item must not be null when the array is
   * non-empty, because item.equals is called on it.
   */
  public static int indexOfString(String[] array, String item) {
    int index = -1;
    for (int i = 0; i < array.length; i++) {
      if (item.equals(array[i])) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Reads the first running task and checks whether its top activity's class name contains the
   * context's class name. This assumes the list is non-empty, since get(0) would otherwise throw.
   */
  public static boolean isTopActivity(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);

    return rti.topActivity.getClassName().contains(context.getClass().getName());
  }

  public static String getBlankString(Context ctx){
    return "";
  }

  /**
   * Requires API level 19 or later and the step-counter sensor feature reported by the package
   * manager.
   */
  public static boolean hasStepCounter() {
    int version = Build.VERSION.SDK_INT;
    PackageManager pm = PedoApp.getInstance().getPackageManager();
    return version >= 19 && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
  }
}
