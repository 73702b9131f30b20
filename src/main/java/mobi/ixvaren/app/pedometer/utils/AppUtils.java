/*
 * Static helpers for the pedometer app. They resolve app directories on external storage with an
 * internal fallback, and read and write one SharedPreferences file named "wb_file" through typed
 * getters and setters. They also reshape bitmaps, build dialogs from a DialogVariable, and back up
 * and restore the database, photos and preferences. The only shared state is the static prefs
 * field, which initPrefs fills from PedoApp.getInstance(), so the application object must exist
 * before any pref or directory helper runs. Backup and restore come in pairs: database and
 * preference backups pass through TripleDesCipher.encrypt and their restores through decrypt,
 * while photos are copied unchanged between getPhotoDir and the backup photo folder. Many helpers
 * swallow exceptions and report failure only through the return value, such as false, null or an
 * empty string.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.Manifest;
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
import android.database.sqlite.SQLiteDatabase;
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
import android.support.v4.content.ContextCompat;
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
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Null until the first preference call; every method here that reads or writes prefs calls
     * initPrefs first, so this always points at the "wb_file" preferences of the application
     * context.
     */
    private static SharedPreferences prefs;

    /**
     * Returns the absolute path of a "cloud" folder resolved by getFilesDirectory.
     * getFilesDirectory already tries to create the folder, so the exists check below is only a
     * second mkdirs attempt.
     */
    public static String getCloudDir() {
        Context context = PedoApp.getInstance().getApplicationContext();
        File directory = new File(getFilesDirectory(context, "cloud"));
        if (!directory.exists()) {

            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored, so a
     * failed write goes unreported.
     */
    public static void setStringPref(String pref, String value) {

        initPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pref, value);
        editor.commit();
    }

    /**
     * Builds a JSON object with keys w and h (pixel size) and x and y (dots per inch). Each key
     * triggers its own getDisplayMetrics2 query, and any exception leaves the result as an empty
     * string.
     */
    public static String getScreenInfoJson(Context context) {
        String json = "";
        try {
            JSONObject jo = new JSONObject();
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
     * Cuts the centred square of side min(width, height) and scales it so that side becomes
     * screenWidth times ratio. For example, an 800x600 image with screenWidth 300 and ratio 1.15
     * crops x from 100 to 700 and y from 0 to 600, then scales by 0.575 to about 345x345. The
     * source bitmap is left untouched.
     */
    public static Bitmap cropAndScaleSquare(Bitmap image, int screenWidth, int screenHeight, float ratio) {

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int newImageSize = Math.min(imageWidth, imageHeight);
        //缩放的比例
        float scale = ((float) screenWidth / newImageSize) * ratio;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        //计算左边和顶边的偏移量，使图片居中显示
        return Bitmap.createBitmap(image, Math.abs(newImageSize - imageWidth) / 2,
                Math.abs(newImageSize - imageHeight) / 2, newImageSize, newImageSize, matrix, true);
    }

    /**
     * Prefers the external cache dir when external storage is mounted and that dir exists or can
     * be created. Otherwise it falls back to the internal cache dir, so the caller gets a path in
     * both cases.
     */
    public static String getCacheDirectory(Context context) {

        String appCacheDir = null;

        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalCacheDir();
            if (dir != null && (dir.exists() || dir.mkdirs())) {

                appCacheDir = dir.getAbsolutePath();
            }
        }
        if (appCacheDir == null) {
            File dir = context.getCacheDir();
            appCacheDir = dir.getAbsolutePath();
        }
        return appCacheDir;

    }

    /**
     * Resolves a named subfolder of the app files area. The external files dir for path is used
     * when storage is mounted and the folder exists or can be made; otherwise a folder of the same
     * name is created under the internal files dir.
     */
    public static String getFilesDirectory(Context context, String path) {
        String dir1 = null;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            File dir = context.getExternalFilesDir(path);
            if (dir != null && (dir.exists() || dir.mkdirs())) {

                dir1 = dir.getAbsolutePath();
            }
        }
        if (dir1 == null) {
            // mkdirs also creates any intermediate folders when path contains separators.
            File dir = new File(context.getFilesDir(), path);
            dir.mkdirs();
            dir1 = dir.getAbsolutePath();
        }
        return dir1;

    }

    /**
     * Same pattern as getCloudDir, for the "heart" folder.
     */
    public static String getHeartDir() {
        Context context = PedoApp.getInstance().getApplicationContext();
        File directory = new File(getFilesDirectory(context, "heart"));
        if (!directory.exists()) {

            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Reads the device id straight from TelephonyManager; without READ_PHONE_STATE the platform
     * throws, and nothing here catches it, so callers can check canReadDeviceId first.
     */
    public static String getDeviceId2(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Reads the system property through getSystemProperty, removes every "V" and parses the rest
     * as a float. For example, "V12" gives 12.0. A missing property gives an empty or null line,
     * and that, like any unparsable text, ends in the 0 return.
     */
    public static float getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                return Float.parseFloat(version.replace("V", ""));
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Same pattern as getCloudDir, for the "media" folder.
     */
    public static String getMediaDir() {
        Context context = PedoApp.getInstance().getApplicationContext();
        File directory = new File(getFilesDirectory(context, "media"));
        if (!directory.exists()) {

            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns the package versionCode as a decimal string, or null when ctx is null or the package
     * lookup throws.
     */
    public static String getVersionCode(Context ctx) {
        String versionCode = null;
        if (ctx == null) {
            return versionCode;
        }
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Despite the local variable name, this returns versionName; it gives null when ctx is null,
     * when the lookup throws, or when the manifest sets no name.
     */
    public static String getVersionName(Context ctx) {
        String versionCode = null;
        if (ctx == null) {
            return versionCode;
        }
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Fills a new DisplayMetrics from the default display on every call, so results are never
     * cached between calls.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * A "photo" folder under the cache directory, separate from getPhotoDir, which lives under the
     * files area and is the one backups use.
     */
    public static String getPhotoCacheDir() {
        Context context = PedoApp.getInstance().getApplicationContext();
        File directory = new File(getCacheDirectory(context), "photo");
        if (!directory.exists()) {

            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Folder that holds the app's photos; createPhotoFile writes here, and backupPhotos and
     * restorePhotos copy to and from it.
     */
    public static String getPhotoDir() {
        Context context = PedoApp.getInstance().getApplicationContext();
        File directory = new File(getFilesDirectory(context, "photo"));
        if (!directory.exists()) {

            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Gives the version name plus install and update times as millisecond strings. An unknown
     * package leaves the map empty rather than null.
     */
    public static Map<String, String> getPackageInfoMap(Context ctx, String pkg) {
        Map<String, String> result = new HashMap<>();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(pkg, 0);
            result.put("versionName", info.versionName);
            result.put("firstInstallTime", "" + info.firstInstallTime);
            result.put("lastUpdateTime", "" + info.lastUpdateTime);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Like every getter below, it reads from the lazily opened prefs; asking for a key stored
     * under a different type makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBooleanPref(String pref, boolean defaultVal) {

        initPrefs();
        return prefs.getBoolean(pref, defaultVal);
    }

    /**
     * An unset key reads as 0.
     */
    public static int getIntPref(String pref) {

        initPrefs();
        return prefs.getInt(pref, 0);
    }

    public static int getIntPref(String pref, int defaultVal) {

        initPrefs();
        return prefs.getInt(pref, defaultVal);
    }

    /**
     * An unset key reads as 0, which isRewardDue relies on.
     */
    public static long getLongPref(String pref) {
        initPrefs();
        return prefs.getLong(pref, 0);
    }

    public static long getLongPref(String pref, long defaultVal) {

        initPrefs();
        return prefs.getLong(pref, defaultVal);
    }

    /**
     * An unset key reads as null.
     */
    public static String getStringPref(String pref) {
        initPrefs();
        return prefs.getString(pref, null);
    }

    public static String getStringPref(String pref, String defaultVal) {

        initPrefs();
        return prefs.getString(pref, defaultVal);
    }

    /**
     * Runs the shell command "getprop" with the name and returns only the first line of its
     * output. It returns null on IOException or when the process prints nothing.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()),
                    1024);
            line = input.readLine();
            // The finally block closes the reader again; a second close on a closed BufferedReader
            // has no effect.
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
     * initialize the prefs
     */
    private static void initPrefs() {
        // There is no locking. getSharedPreferences hands back the same cached object for a given
        // name in a process, so two racing threads only repeat the lookup.
        if (prefs == null) {
            Context context = PedoApp.getInstance().getApplicationContext();
            prefs = context.getSharedPreferences("wb_file", Context.MODE_PRIVATE);
        }
    }

    /**
     * Creates wewalk, then backup, then photo under the external storage root. mkdir makes one
     * level only, so this parent-first order is required. The result tells whether the photo
     * folder exists at the end; any exception gives false.
     */
    public static boolean createBackupDirs() {
        try {

            String base = Environment.getExternalStorageDirectory().getPath() + "/wewalk";
            File file = new File(base);
            if (!file.exists()) {
                file.mkdir();
            }

            String backupDir = base + "/" + "backup";
            File backupFile = new File(backupDir);
            if (!backupFile.exists()) {
                backupFile.mkdir();
            }

            String photoDir = base + "/" + "backup" + "/photo";
            File photoFile = new File(photoDir);
            if (!photoFile.exists()) {
                photoFile.mkdir();
            }

            return photoFile.exists();

        } catch (Exception e) {
            return false;
        }


    }

    /**
     * Copies the stream into memory in 100-byte chunks; for example, a 250-byte stream is written
     * as 100, 100 and 50. The loop stops when read returns 0 or less. The caller keeps ownership
     * of in and must close it.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        byte[] buf = new byte[100];
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            return bos.toByteArray();
        } finally {
            if (bos != null) bos.close();
        }
    }

    /**
     * Inflates dialog_style1 and fills its title, icons and texts from dialogVariable. Ok clicks
     * call okListener with which set to 1 and cancel clicks call cancelListener with 0; both
     * dismiss the dialog when autoClose is set. Any exception is swallowed, so the result can be
     * null, or an unshown dialog when autoShow is false.
     */
    public static AlertDialog buildDialog(final Activity context, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener,
                                          final DialogVariable dialogVariable) {
        AlertDialog dialog = null;
        try {
            View view = context.getLayoutInflater().inflate(R.layout.dialog_style1, null);

            View mTitle = view.findViewById(R.id.title);
            // The title and footer get rounded skin-coloured backgrounds from the skin manager, so
            // skin changes apply the next time the dialog is built.
            mTitle.setBackground(PedoUtils.roundedDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.background_9d), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.background_9d),0));

            View mFooter = view.findViewById(R.id.footer);
            mFooter.setBackground(PedoUtils.roundedDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.red_padding), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.red_padding), 0));

            View titleLayout = view.findViewById(R.id.title_layout);
            titleLayout.setVisibility(dialogVariable.titleVisible ? View.VISIBLE : View.GONE);

            View image = view.findViewById(R.id.image);
            image.setVisibility(dialogVariable.imageShow ? View.VISIBLE : View.GONE);
            PedoUtils.setIconText(view, R.id.title_icon, dialogVariable.titleIcon);
            PedoUtils.setPlainText(view, R.id.title_text, dialogVariable.title);

            PedoUtils.setIconText(view, R.id.cancelIcon, dialogVariable.cancelIcon);
            PedoUtils.setPlainText(view, R.id.cancelText, dialogVariable.cancelTxt);

            PedoUtils.setIconText(view, R.id.okIcon, dialogVariable.okIcon);
            PedoUtils.setPlainText(view, R.id.okText, dialogVariable.okTxt);

            // When both msgRes and msgStr are set, msgStr is applied second and overwrites msgRes
            // in the same view.
            if (dialogVariable.msgRes != 0) {
                PedoUtils.setIconText(view, R.id.msg_icon, dialogVariable.msgRes);
            }
            if (dialogVariable.msgStr != null) {
                PedoUtils.setIconText(view, R.id.msg_icon, dialogVariable.msgStr);
            }

            if (dialogVariable.showWait) {
                View wait = view.findViewById(R.id.wait);
                wait.setVisibility(View.VISIBLE);
            }


            // cancelAble decides whether the back key or an outside touch closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(dialogVariable.cancelAble);
            builder.setView(view);
            dialog = builder.create();

            final AlertDialog alertDialog = dialog;
            View okBtn = view.findViewById(R.id.okBtn);
            View cancelBtn = view.findViewById(R.id.cancelBtn);

            okBtn.setVisibility(dialogVariable.okBtnVisible);
            // The cancel button takes the ok button's own LayoutParams object with its right
            // margin cleared, so it inherits ok's position rules in the RelativeLayout.
            if (dialogVariable.okBtnVisible == View.GONE) {
                //ok GONE ; put cancelBtn to the center
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
                lp.rightMargin = 0;
                cancelBtn.setLayoutParams(lp);
            }
            okBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null) {
                        okListener.onClick(alertDialog, 1);
                    }
                    if (dialogVariable.autoClose) {
                        alertDialog.dismiss();
                    }
                }
            }));

            cancelBtn.setVisibility(dialogVariable.cancelBtnVisible);
            // Here the ok button's own params are edited in place, so its left margin becomes
            // zero.
            if (dialogVariable.cancelBtnVisible == View.GONE) {
                //cancel GONE ; put okBtn to the center
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
                lp.leftMargin = 0;
                okBtn.setLayoutParams(lp);
            }
            cancelBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(alertDialog, 0);
                    }
                    if (dialogVariable.autoClose) {
                        alertDialog.dismiss();
                    }
                }
            }));

            // A transparent window background lets only the inflated layout's rounded shapes show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (dialogVariable.autoShow) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Tests FLAG_DEBUGGABLE in the application flags, which come from the manifest or the build
     * type; any exception leaves false.
     */
    public static boolean isDebuggable(Context context) {

        boolean debuggable = false;

        try {

            int flags = context.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (Exception e) {
            /* debuggable variable will remain false */
        }

        return debuggable;
    }

    /**
     * Variant of buildDialog for a caller-supplied layout. Title, footer and buttons are looked up
     * and null-checked, so a layout without them still works. Exceptions are printed, and the
     * method then returns null or a partly set-up dialog.
     */
    public static AlertDialog buildDialogWithLayout(final Activity context, final int layoutId,
                                                    final DialogInterface.OnClickListener okListener,
                                                    final DialogInterface.OnClickListener cancelListener,
                                                    final DialogVariable dialogVariable) {
        AlertDialog dialog = null;
        try {
            View view = context.getLayoutInflater().inflate(layoutId, null);

            View mTitle = view.findViewById(R.id.title);
            if (mTitle != null) {
                mTitle.setBackground(PedoUtils.roundedDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.background_9d), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.background_9d),1));
            }

            View mFooter = view.findViewById(R.id.footer);
            if (mFooter != null) {
                mFooter.setBackground(PedoUtils.roundedDrawable(20, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.red_padding), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.red_padding),1));
            }

            PedoUtils.setIconText(view, R.id.title_icon, dialogVariable.titleIcon);
            PedoUtils.setPlainText(view, R.id.title_text, dialogVariable.title);

            PedoUtils.setIconText(view, R.id.cancelIcon, dialogVariable.cancelIcon);
            PedoUtils.setPlainText(view, R.id.cancelText, dialogVariable.cancelTxt);

            PedoUtils.setIconText(view, R.id.okIcon, dialogVariable.okIcon);

            // The builder sets cancelable false, but the setCancelable call on the created dialog
            // below replaces it with dialogVariable.cancelAble.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
            builder.setView(view);
            dialog = builder.create();

            dialog.setCancelable(dialogVariable.cancelAble);

            final AlertDialog alertDialog = dialog;
            View cancelBtn = view.findViewById(R.id.cancelBtn);
            if (cancelBtn != null) {
                // A click handler is attached only when the button is visible; any other
                // visibility value is applied and the button gets no handler.
                if (dialogVariable.cancelBtnVisible == View.VISIBLE) {
                    cancelBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cancelListener != null) {
                                cancelListener.onClick(alertDialog, 0);
                            }
                            if (dialogVariable.autoClose) {
                                alertDialog.dismiss();
                            }
                        }
                    }));
                } else {
                    cancelBtn.setVisibility(dialogVariable.cancelBtnVisible);
                }
            }

            View okBtn = view.findViewById(R.id.okBtn);
            if (okBtn != null) {
                // 0 is the value of View.VISIBLE, so this test matches the cancel branch above.
                if (dialogVariable.okBtnVisible == 0) {
                    okBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (okListener != null) {
                                okListener.onClick(alertDialog, 1);
                            }
                            if (dialogVariable.autoClose) {
                                alertDialog.dismiss();
                            }
                        }
                    }));
                } else {
                    okBtn.setVisibility(dialogVariable.okBtnVisible);
                }
            }

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (dialogVariable.autoShow) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * The step-counter feature constant exists from API 19, so older releases report false without
     * querying it. On 19 and later the result is whether the device declares the step-counter
     * feature.
     */
    public static boolean hasStepCounter() {

        int currentapiVersion = Build.VERSION.SDK_INT;
        final PackageManager pm = PedoApp.getInstance().getPackageManager();
        if (currentapiVersion >= 19) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Runs ALTER TABLE built by string concatenation and swallows every error. A column that
     * already exists makes SQLite refuse, and that refusal is ignored, so calling this twice has
     * no visible effect; hasColumn can test for the column first.
     */
    public static void addColumn(String table, String column, String type) {

        try {
            ActiveAndroid.getDatabase().execSQL("ALTER  TABLE  " + table + "  ADD COLUMN  " + column + "  " + type);
        } catch (Exception e) {

        }
    }

    /**
     * Wi-Fi is checked first; the general network check runs only when Wi-Fi reports no
     * connection.
     */
    public static boolean isOnline() {
        return isWifiConnected() || isNetworkConnected();
    }


    /**
     * Linear scan that returns the first matching index or -1. item must be non-null because
     * equals is called on it; null entries in str are allowed.
     */
    public static int indexOf(String[] str, String item) {
        for (int i = 0; i < str.length; i++) {
            if (item.equals(str[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses isAvailable of the active network rather than isConnected. No active network, a missing
     * ConnectivityManager or any exception gives false.
     */
    public static boolean isNetworkConnected() {
        boolean isNetworkAvailable = false;
        try {
            Context context = PedoApp.getInstance().getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm
                        .getActiveNetworkInfo();
                if (networkInfo != null) {
                    isNetworkAvailable = networkInfo.isAvailable();
                }
            }
        } catch (Exception e) {

        }
        return isNetworkAvailable;
    }

    /**
     * Copies dir/databases/dbName to base/backup/dbName, reading the whole file into memory and
     * encrypting it before writing. mkdir creates only the backup level, so base must already
     * exist. A missing source database still returns true with nothing written; any exception
     * returns false.
     */
    public static boolean backupDatabase(String dir, String base, String dbName) {
        try {

            String dbPath = dir + "/databases/";
            String backupPath = base + "/" + "backup";
            //create backup
            File path = new File(backupPath);
            if (!path.exists()) {
                path.mkdir();
            }


            File dataDb = new File(dbPath, dbName);
            File backupDb = new File(backupPath, dbName);

            if (dataDb.exists()) {
                InputStream myInput = new FileInputStream(dataDb);
                OutputStream myOutput = null;
                try {
                    myOutput = new FileOutputStream(backupDb);
                    //transfer bytes from the inputfile to the outputfile


                    byte[] epPasswd = TripleDesCipher.encrypt(readAllBytes(myInput));
                    myOutput.write(epPasswd);
                    myOutput.flush();
                } finally {
                    //close the streams
                    myInput.close();
                    if (myOutput != null) {
                        myOutput.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;


    }

    /**
     * Wi-Fi counts as connected when it is enabled and the current connection reports a non-zero
     * IPv4 address. While no access point is joined the address reads 0, which gives false.
     */
    public static boolean isWifiConnected() {

        Context context = PedoApp.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();

        } catch (Exception e) {

        }
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        return wifiManager.isWifiEnabled() && ip != 0;
    }

    /**
     * Copies each photo file named in the Photo table, newest id first, into the external backup
     * folder. A file is skipped when a backup of the same name already exists, so changed photos
     * keep their older copy. The result is true even when createBackupDirs fails; only an
     * exception gives false.
     */
    public static boolean backupPhotos() {
        try {
            if (createBackupDirs()) {

                String photoBackupDir = Environment.getExternalStorageDirectory().getPath() + "/wewalk" + "/backup" + "/photo";
                String photoDir = getPhotoDir();

                List<Photo> photos = new Select().from(Photo.class)
                        .orderBy("id desc").execute();

                for (Photo photo : photos) {


                    File photoBackupFile = new File(photoBackupDir + File.separator + photo.photoFile);
                    if (photoBackupFile.exists()) {
                        //done
                    } else {
                        File photoFile = new File(photoDir + File.separator + photo.photoFile);
                        if (photoFile.exists()) {
                            copyFile(photoFile, photoBackupFile);
                        }
                    }
                }
            }


        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * Whether the top activity of the running task belongs to the given context's class.
     */
    public static boolean isActivityOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1).get(0) needs at least one task; on newer platforms the list only
        // covers the caller's own tasks.
        ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);
        // The test uses contains, not equality. For example, a context of class a.Main matches a
        // top activity a.MainActivity.
        return taskInfo.topActivity.getClassName().contains(context.getClass().getName());
    }

    /**
     * Whether this app's process is currently running in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Only the process whose name equals the package name is checked, so a secondary process
        // such as "package:service" never decides the result.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * backup the preferences
     */
    public static boolean backupPreferences(File file) {
        Context context = PedoApp.getInstance().getApplicationContext();
        OutputStream outputStream = null;
        try {
            SharedPreferences sharedPreferences =

                    context.getSharedPreferences("wb_file",
                            Context.MODE_PRIVATE);

            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            Map<String, ?> all = sharedPreferences.getAll();
            String json = gson.toJson(all);
            outputStream = new FileOutputStream(file);

            // getBytes uses the platform default charset, and restorePreferences decodes with new
            // String in the same default, so both sides must run with matching defaults.
            byte[] epPasswd = TripleDesCipher.encrypt(json.getBytes());
            outputStream.write(epPasswd);//Encrypted

            return true;

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            // The finally block flushes and closes even on the true return path, so the file is
            // complete before the caller sees success.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The results of the reads are discarded; only whether they throw matters. The permission
     * check comes first so that a missing grant returns false without a SecurityException.
     */
    public static boolean canReadDeviceId(Context context) {

        boolean success = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            tm.getDeviceId();
            tm.getSimSerialNumber();
            Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            success = true;

        } catch (Exception e) {

            return false;
        }

        return success;
    }

    public static boolean hasColumn(String tbl, String column) {

        Cursor c = null;
        boolean exist = false;
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
            // which is all getColumnIndex needs. An unknown table throws, and the catch turns that
            // into false.
            c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + tbl + " LIMIT 0", null);
            if (c != null) {
                int index = c.getColumnIndex(column);
                if (index != -1) {
                    exist = true;
                }
            }


        } catch (Exception e) {

            return false;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return exist;
    }


    /**
     * The intent carries no FLAG_ACTIVITY_NEW_TASK, so context must be an Activity; starting it
     * from another kind of context makes the platform throw.
     */
    public static void openSettings(Context context) {

        context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }

    /**
     * "reward_datestamp" holds a millisecond time. An unset pref reads 0, so a reward counts as
     * due by default, and a timestamp equal to now also counts as due.
     */
    public static boolean isRewardDue() {
        long reward = AppUtils.getLongPref("reward_datestamp");
        return reward <= System.currentTimeMillis();
    }

    /**
     * The pref "open_count", 0 when unset. Nothing in the app writes that pref, so this stays 0
     * (and SplashActivity goes straight to Main).
     */
    public static int getOpenCount(Context context) {
        return getIntPref("open_count", 0);
    }

    /**
     * Ads stay away while a reward runs, i.e. until "reward_datestamp" (see isRewardDue).
     */
    public static boolean isAdFree(Context context) {
        // Because an unset "reward_datestamp" reads 0, a fresh install is not ad free; only a
        // stored time later than now gives true.
        return !isRewardDue();
    }

    /**
     * Builds IMG_ followed by date and time to the second, then .jpg, using the default locale.
     * Two calls within the same second give the same name, and createPhotoFile then deletes the
     * earlier file.
     */
    private static String createPhotoFileName() {

        // create a file name
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "_yyyyMMdd_HHmmss");
        return "IMG" + dateFormat.format(date) + ".jpg";
    }


    public static boolean checkpointWal(Context context) {
        boolean result = true;
        Cursor cursor;
        SQLiteDatabase db;

        try {
            db = ActiveAndroid.getDatabase();
            cursor = db.rawQuery("PRAGMA journal_mode", null);
            if (!cursor.moveToFirst() || !cursor.getString(0).toLowerCase().equals("wal")) {
                result = false;
            }
        } catch (Exception e) {
            return false;
        }

        if (result) {
            // a failure while checkpointing still reports success
            try {
                Cursor before = db.rawQuery("PRAGMA wal_checkpoint", null);
                if (before.moveToFirst()) {
                    int busy = before.getInt(0);
                    int log = before.getInt(1);
                    int checkpointed = before.getInt(2);
                }
                before.close();
                Cursor truncate = db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null);
                // An Android rawQuery cursor runs its statement only when first filled, so
                // getCount is what makes the TRUNCATE checkpoint actually happen.
                int count = truncate.getCount();
                truncate.close();


                // The journal_mode cursor is closed before the variable is reused; the close after
                // this block then covers the last checkpoint cursor.
                cursor.close();
                cursor = db.rawQuery("PRAGMA wal_checkpoint", null);
                if (cursor.moveToFirst()) {
                    int busy = cursor.getInt(0);
                    int log = cursor.getInt(1);
                    int checkpointed = cursor.getInt(2);
                }
            } catch (Exception e) {
                return result;
            }
        }

        try {
            cursor.close();
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Draws the source into an RGB_565 copy, which has no alpha channel. The source is recycled,
     * so the caller must not use originalImage afterwards. Text wraps to the image width minus 20
     * and starts 20px from the left and 80px above the bottom; lines beyond that are cut off at
     * the edge. The result is saved as a JPEG in the cache, and the path is returned, or null when
     * saving fails.
     */
    public static String addWatermark(Bitmap originalImage, String photoFileName, String original, float textSize, int textColor) {
        String photoFile = getCachePath(photoFileName);
        Bitmap bmp = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(originalImage, 0, 0, null);
        originalImage.recycle();

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        StaticLayout mTextLayout = new StaticLayout(original, paint, bmp.getWidth() - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.translate(20, bmp.getHeight() - 80);
        mTextLayout.draw(canvas);

        boolean saved = saveBitmap(photoFile, bmp, Bitmap.CompressFormat.JPEG);
        bmp.recycle();
        return saved ? photoFile : null;
    }

    /**
     * Deletes only the regular files directly inside path; subfolders and their contents stay, and
     * a missing folder is ignored.
     */
    public static void clearDirectory(String path) {
        File directory = new File(path);
        if (directory.exists()) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Renders name as a QR code of width by height, trims 15px from every side, then overlays the
     * drawable resId centred, shrinking it by powers of two until both sides are at most a fifth
     * of the trimmed size.
     */
    public static Bitmap blurImage(Context context, String name, int resId, int width, int height) {
        net.glxn.qrgen.android.QRCode blurImage = net.glxn.qrgen.android.QRCode.from(name);
        blurImage.withSize(width, height);
        Bitmap bitmap = blurImage.bitmap();


        Bitmap compressed = BitmapFactory.decodeResource(context.getResources(), resId);


        int size = 15;
        Bitmap merged = Bitmap.createBitmap(bitmap, size, size, bitmap.getWidth() - size * 2, bitmap.getHeight() - size * 2, null, false);

        Canvas comboImage = new Canvas(merged);
        comboImage.save();

        int mmWidth = compressed.getWidth();
        int mmHeight = compressed.getHeight();

        int newWidth = bitmap.getWidth() - size * 2;
        int newHeight = bitmap.getHeight() - size * 2;

        float denomiator = 1.0f;
        // For example, a 300x300 code trims to 270 with a limit of 54 by integer division. A
        // 200x200 drawable fails at 200 and 100 and fits at 50, so zoom is 0.25.
        while (mmWidth / denomiator > newWidth / 5 || mmHeight / denomiator > newHeight / 5) {
            denomiator *= 2;
        }
        float zoom = 1 / denomiator;

        // Scaling about the trimmed centre and drawing at (size - drawable size) / 2 keeps the
        // drawable centred at any zoom; with the numbers above it is drawn at 35,35 and its centre
        // stays at 135,135.
        comboImage.scale(zoom, zoom, newWidth / 2, newHeight / 2);
        comboImage.drawBitmap(compressed, (newWidth - mmWidth) / 2, (newHeight - mmHeight) / 2, null);
        comboImage.restore();

        return merged;

    }

    /**
     * Does nothing when the file is absent; the result of delete is ignored.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {

            file.delete();
        }
    }


    /**
     * Parses the file as a BackupConfigBean JSON. A missing file, malformed JSON or any other
     * exception gives null, and an empty file also parses to null.
     */
    public static BackupConfigBean readBackupConfig(File file) {


        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        BackupConfigBean config = null;
        FileReader reader = null;
        try {

            reader = new FileReader(file);
            config = gson.fromJson(
                    reader, new TypeToken<BackupConfigBean>() {
                    }.getType());

        } catch (Exception e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return config;

    }

    /**
     * Returns at once below API 28. Each reflective step has its own try, so a failure in the
     * first does not stop the second. The second step sets the ActivityThread field
     * mHiddenApiWarningShown to true on the current thread object. Failures are only printed.
     */
    public static void unlockHiddenApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overwrites dst in 1KB chunks. in is opened before the try, so if that open throws there is
     * nothing to close; if opening dst throws, the finally block still closes in.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Removes the key synchronously through commit; a missing key is not an error.
     */
    public static void removePref(String pref) {

        initPrefs();
        prefs.edit().remove(pref).commit();
    }

    /**
     * Makes a canvas targetSize wide and 10px taller than the QR, fills it white, and draws the QR
     * at 5,10. A fixed 40px caption is wrapped in the space to the right of the QR. For example, a
     * 300px QR with targetSize 600 gives a 600x310 canvas and a 280px-wide caption starting at x
     * 320, y 135. targetSize must exceed the QR width by more than 20, or the StaticLayout width
     * is negative and it throws.
     */
    public static Bitmap addQrCaption(Bitmap qr, int targetSize) {

        float scale = PedoApp.getInstance().getResources().getDisplayMetrics().density;
        Bitmap newBitmap = Bitmap.createBitmap(targetSize, qr.getHeight() + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.save();
        canvas.drawColor(0xffffffff);
        canvas.drawBitmap(qr, 5, 10, null);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);


        StaticLayout mTextLayout = new StaticLayout("识别二维码下载微计步", paint, targetSize - qr.getWidth() - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.translate(qr.getWidth() + 20, (qr.getHeight() + 10) / 2 - 20);
        mTextLayout.draw(canvas);

        canvas.restore();

        return newBitmap;
    }

    /**
     * Overwrites the live database dir/databases/dbName with the decrypted Base/backup/dbName, but
     * only when both files exist. If either is missing, nothing changes and the result is still
     * true; any exception gives false.
     */
    public static boolean restoreDatabase(String dir, String Base, String dbName) {
        try {

            String dbPath = dir + "/databases/";
            String backupPath = Base + "/" + "backup";

            File dataDb = new File(dbPath, dbName);
            File backupDb = new File(backupPath, dbName);


            if (dataDb.exists() && backupDb.exists()) {
                InputStream myInput = new FileInputStream(backupDb);
                OutputStream myOutput = null;
                try {
                    myOutput = new FileOutputStream(dataDb);
                    //transfer bytes from the inputfile to the outputfile
                    byte[] epPasswd = TripleDesCipher.decrypt(readAllBytes(myInput));
                    myOutput.write(epPasswd);
                    myOutput.flush();
                } finally {
                    //close the streams
                    myInput.close();
                    if (myOutput != null) {
                        myOutput.close();
                    }
                }
            }


        } catch (Exception e) {

            Log.e("xxx", e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Convert a bitmap to a rounded image.
     *
     * @param bitmap  The source bitmap.
     * @return        A circular bitmap.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        // The side is the shorter edge, so the output is always a square of that size.
        int minWidth = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap circleBitmap = Bitmap.createBitmap(minWidth, minWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawCircle(minWidth / 2, minWidth / 2, minWidth / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was painted. The bitmap is drawn at
        // 0,0, so a non-square source keeps its top-left square; for example, 200x100 gives a
        // 100x100 circle cut from the left half.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return circleBitmap;
    }

    /**
     * Copies each regular file from the external backup photo folder into getPhotoDir when no file
     * of that name exists there, so local photos are never overwritten. A missing backup folder
     * still returns true.
     */
    public static boolean restorePhotos() {
        try {

            String photoBackupDir = Environment.getExternalStorageDirectory().getPath() + "/wewalk" + "/backup" + "/photo";
            String photoDir = getPhotoDir();

            File dirFile = new File(photoBackupDir);
            if (dirFile.exists()) {
                File[] files = dirFile.listFiles();

                for (File file : files) {
                    if (!file.isDirectory()) {
                        String fileName = file.getName();
                        File photo = new File(photoDir, fileName);
                        if (!photo.exists()) {
                            copyFile(file, photo);
                        }
                    }
                }
            }


        } catch (Exception e) {
            Log.e("restorePhoto",e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Convert a bitmap to a avatar image.
     * @param bitmap  The source bitmap.
     * @return        A circular bitmap.
     */
    public static Bitmap toCircleAvatar(Bitmap bitmap,float targetSize,float offsetX,float offsetY) {
        if (bitmap == null) {
            return bitmap;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // ARGB_4444 keeps alpha for the round edge at half the memory of ARGB_8888.
        Bitmap circleBitmap = Bitmap.createBitmap((int)targetSize, (int)targetSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawCircle(targetSize/2, targetSize/2, targetSize/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Scaling to 1.15 times the target makes the photo overflow the circle so the offsets can
        // move it without exposing gaps. For example, a target of 100 gives a roughly 115px square
        // drawn near -7.5 plus offsetX and offsetY.
        Bitmap scale = cropAndScaleSquare(bitmap,(int)targetSize,(int)targetSize,1.15f);
        canvas.drawBitmap(scale, -(scale.getWidth() - targetSize)/2 + offsetX, -(scale.getHeight() - targetSize)/2 + offsetY, paint);
        // Only the temporary scaled copy is recycled; the caller's bitmap is left alive.
        scale.recycle();
        scale = null;
        return circleBitmap;
    }


    /**
     * Decrypts the backup, parses it as a JSON map and writes each entry back with a matching
     * typed put. Keys absent from the backup keep their current values because the editor is never
     * cleared. JSON arrays and objects match no branch and are skipped. A missing file, a null
     * decrypt result or any exception gives false.
     */
    public static boolean restorePreferences(File file) {


        InputStream inputStream = null;
        try {
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                byte[] buffer = TripleDesCipher.decrypt(readAllBytes(inputStream));

                if (buffer != null) {
                    String json = new String(buffer);
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    Map<String, ?> all = gson.fromJson(
                            json, new TypeToken<Map<String, ?>>() {
                            }.getType());

                    initPrefs();
                    SharedPreferences.Editor editor = prefs.edit();
                    Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
                    for (Map.Entry<String, ?> entry : entries) {


                        Object value = entry.getValue();
                        String key = entry.getKey();

                        if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Float) {
                            editor.putFloat(key, (Float) value);
                        } else if (value instanceof Integer) {
                            editor.putInt(key, (Integer) value);
                        } else if (value instanceof Long) {
                            editor.putLong(key, (Long) value);
                        } else if (value instanceof Number) {
                            // Gson reads every number as a Double; the stored type decides.
                            Object current = prefs.getAll().get(key);
                            if (current instanceof Integer) {
                                editor.putInt(key, ((Number) value).intValue());
                            } else if (current instanceof Long) {
                                editor.putLong(key, ((Number) value).longValue());
                            } else if (current instanceof Float) {
                                editor.putFloat(key, ((Number) value).floatValue());
                            }
                        } else if (value instanceof String) {
                            editor.putString(key, (String) value);
                        }


                    }

                    // All puts land in one synchronous commit, so either the whole batch is
                    // written or none of it is.
                    editor.commit();
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("restorePreferences", "restore failed", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {

                }
            }
        }

        return false;
    }

    /**
     * Builds a timestamped name in getPhotoDir, deletes any file already there and creates an
     * empty one. A createNewFile failure is only printed, so the returned File may not exist on
     * disk.
     */
    public static File createPhotoFile() {
        String fileName = createPhotoFileName();
        File photoFile = new File(getPhotoDir() + File.separator + fileName);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }

    /**
     * Writes config as JSON with the default charset and overwrites file. If the stream cannot be
     * opened, osw stays null and the close in finally throws, but the inner catch absorbs that, so
     * the method still returns false.
     */
    public static boolean writeBackupConfig(File file, BackupConfigBean config) {
        Context context = PedoApp.getInstance().getApplicationContext();
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        OutputStreamWriter osw = null;
        try {

            osw = new OutputStreamWriter(
                    new FileOutputStream(file));
            String json = gson.toJson(config);
            osw.write(json);
            osw.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                osw.close();
            } catch (Exception ex) {

            }
        }
        return false;
    }

    public static Bitmap toNotchedRounded(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A rounded rectangle with 100px corner radius forms the mask; SRC_IN below keeps the
        // bitmap only inside it.
        canvas.drawRoundRect(rect, 100, 100, paint);

        int space = 30;
        // The notch takes 55.7% of the width, and upperHeight is half of the remaining 44.3%, so
        // the notch is centred. For a 1000px-wide image it starts near x 221 and is about 557px
        // wide.
        int middleWidth = (int) (bitmap.getWidth() * 0.557F);
        int upperHeight = (int) (bitmap.getWidth() * 0.443 * 0.5);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // CLEAR erases everything drawn over. The two 30px circles give the notch rounded lower
        // corners, and the two rectangles clear a 30px band across its width plus the area between
        // the corners down to y 60.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(space + upperHeight,space,space,paint);
        canvas.drawCircle(upperHeight + middleWidth - space,space,space,paint);

        canvas.drawRect(new RectF(upperHeight,0,upperHeight + middleWidth,space),paint);
        canvas.drawRect(new RectF(space + upperHeight,space/2,upperHeight + middleWidth - space,space*2),paint);

        return outputBitmap;
    }

    /**
     * Overwrites file with data; every error, including a missing parent folder, is swallowed with
     * no result reported.
     */
    public static void writeBytesToFile(String file, byte[] data) {
        FileOutputStream fos = null;
        try {
            File f = new File(file);
            fos = new FileOutputStream(f);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
        } finally {
            if (fos != null) {

                try {
                    fos.close();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Deletes children depth first, then the folder itself. The result is only whether the top
     * folder was deleted, and a regular file or a missing path gives false without deleting
     * anything.
     */
    public static boolean deleteRecursively(File file) {
        if (file.exists() && file.isDirectory()) {
            String[] children = file.list();
            for (String str : children) {
                File childFile = new File(file, str);
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile);
                } else {
                    childFile.delete();
                }
            }
            return file.delete();
        }
        return false;
    }

    public static boolean saveBitmap(String file, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream fos = null;
        try {
            File f = new File(file);

            fos = new FileOutputStream(f);
            // Quality 40 applies to lossy formats such as JPEG; the returned value is whether
            // compress succeeded, and any exception gives false.
            boolean saved = bitmap.compress(format, 40, fos);
            fos.flush();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {

                try {
                    fos.close();
                } catch (Exception ex) {

                }
            }
        }
        return false;
    }

    public static int dpToPx(Context context, float paramFloat)
    {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; for example,
        // 10dp at density 2.75 gives 27.5, plus 0.5 is 28.
        return (int) (paramFloat * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static void saveBitmapToCache(String file, Bitmap bitmap, Bitmap.CompressFormat format) {
        // file is a name relative to the cache directory; the save result is discarded.
        saveBitmap(getCacheDirectory(PedoApp.getInstance()) + "/" + file, bitmap, format);
    }

    /**
     * Returns an empty array, never null, when the file cannot be opened or read.
     */
    public static byte[] readFileBytes(File file) {
        byte[] data = new byte[0];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            data = readAllBytes(in);

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return data;
    }

    /**
     * Stores the mode under the key "m" with a synchronous commit.
     */
    public static void saveMode(Context context, int mode) {
        initPrefs();
        prefs.edit().putInt("m", mode).commit();
    }

    /**
     * Formats the default accelerometer as name:version:vendor. On a device without an
     * accelerometer getDefaultSensor returns null and this line throws.
     */
    public static String getSensorInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sb.append(sensor.getName()).append(":").append(sensor.getVersion()).append(":").append(sensor.getVendor());
        return sb.toString();
    }

    /**
     * Copies in to file in 1KB chunks and closes only the output; the caller still owns and must
     * close in. Errors are swallowed.
     */
    public static void writeStreamToFile(String file, InputStream in) {
        FileOutputStream fos = null;
        try {

            File f = new File(file);
            fos = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int size = 0;
            while ((size = in.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }

            fos.flush();

        } catch (Exception e) {

        } finally {
            if (fos != null) {

                try {
                    fos.close();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Returns the manifest meta-data bundle. That bundle is null when the app declares no
     * meta-data; the empty Bundle is returned only when the lookup itself throws.
     */
    public static Bundle getMetaData() {

        Bundle metaData = new Bundle();

        try {
            ApplicationInfo ai = PedoApp.getInstance().getPackageManager().getApplicationInfo(PedoApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);


            metaData = ai.metaData;
        } catch (Exception e) {

        }
        return metaData;
    }

    public static void setBooleanPref(String pref, boolean value) {

        initPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pref, value);
        editor.commit();
    }



    /**
     * Sizes the buffer from available() and reads once, then decodes as UTF-8. This relies on one
     * read returning the whole asset. Failures are printed and give an empty string.
     */
    public static String readAssetText(AssetManager am, String configPath) {
        String Result = "";
        InputStream is = null;
        try {
            is = am.open(configPath); //跟文件读取区别的地方。
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            Result = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }

        return Result;
    }

    public static void setIntPref(String pref, int value) {

        initPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(pref, value);
        editor.commit();
    }

    public static String getCachePath(String fileName) {
        // Only joins the name to the cache directory; no subfolders in fileName are created.
        return getCacheDirectory(PedoApp.getInstance().getApplicationContext()) + "/" + fileName;
    }


    public static void setLongPref(String pref, long value) {

        initPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(pref, value);
        editor.commit();
    }

    public static void clearActivity(Activity paramActivity) {
        // finishAffinity closes this activity and every activity below it in the current task with
        // the same affinity.
        paramActivity.finishAffinity();
    }

    /**
     * Ignores context and always returns an empty string.
     */
    public static String getUnknownId(Context context) {

        return "";
    }

}
