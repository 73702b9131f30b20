/*
 * On construction it becomes the process-wide default uncaught-exception handler and keeps the
 * previous one. On a crash it writes a WbCrashInfo as JSON to a .trace file in the log directory;
 * the record holds the time, the exception class and stack, and app and device details. It then
 * starts a background task that uploads every trace file, and passes the exception on to the
 * previous handler or kills the process. A file is deleted after its upload when the listener
 * reports update type 1. Files of 51200 bytes or more are deleted without being sent.
 */
package mobi.ixvaren.app.pedometer.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import mobi.ixvaren.app.pedometer.beans.WbCrashInfo;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

/**
 * Writes uncaught exceptions to trace files and uploads them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    /**
     * Kept so that crashes can be forwarded and the platform's usual crash handling still runs
     * after the trace is written.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private Gson gson;
    /**
     * Shared by dumpCrash, which writes trace files here, and uploadAll, which reads them back.
     */
    private String logDir;

    public CrashHandler(Context context) {
        init(context);
    }

    private void dumpCrash(Throwable t) {
        // With no mounted external storage, this crash is not recorded. The upload of older files
        // still starts afterwards in uncaughtException.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //  can't store device information
            return;
        }

        WbCrashInfo crashInfo = new WbCrashInfo();
        long createAtLong = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(createAtLong));
        crashInfo.setCreateAt(date);

        // The name holds the time to the second. FileWriter without append overwrites, so two
        // crashes within the same second leave only the later record.
        File file = new File(logDir + File.separator + "crash" + date + ".trace");
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));

            //Class name for error information
            crashInfo.setExClass(t.getClass().getName());

            fillDeviceInfo(crashInfo);

            StringWriter errors = new StringWriter();
            PrintWriter printWriter = new PrintWriter(errors);
            t.printStackTrace(printWriter);
            crashInfo.setExStack(errors.toString());

            pw.write(gson.toJson(crashInfo));

            // Closing flushes the BufferedWriter; without it the JSON could stay in the buffer and
            // the file would be left empty.
            pw.close();

        } catch (Exception e) {
            Log.e("CrashHandler", "dump crash info failed");
        }
    }

    private void fillDeviceInfo(WbCrashInfo crashInfo) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        crashInfo.setAppVer(pi.versionName);
        crashInfo.setAppCode(pi.versionCode);

        crashInfo.setOs(Build.VERSION.RELEASE);
        crashInfo.setSdk(Build.VERSION.SDK_INT);
        crashInfo.setVendor(Build.MANUFACTURER);
        crashInfo.setModel(Build.MODEL);
        crashInfo.setCpu(Build.CPU_ABI);
        // The extra field carries the current skin package name from the skin library's
        // SkinManager.
        crashInfo.setExtra(solid.ren.skinlibrary.loader.SkinManager.getInstance().getCurSkinPackageName());
    }

    private void init(Context context) {
        // The old default must be read before setting this one, or it would be lost and crashes
        // could not be forwarded.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is stored so that this long-lived handler holds no reference to
        // a shorter-lived context.
        this.context = context.getApplicationContext();
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        logDir = AppUtils.getFilesDirectory(this.context, "log");
    }

    public void reportCrashes() {
        new UploadTask().execute();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        //save crash info
        dumpCrash(t);
        // The trace is written synchronously first, so the upload started here can already see
        // this crash's file.
        reportCrashes();

        t.printStackTrace();

        if (defaultUncaughtExceptionHandler != null) {
            defaultUncaughtExceptionHandler.uncaughtException(thread, t);
        } else {
            // With no previous handler to end the process, analytics is told of the shutdown
            // before the process is killed.
            MobclickAgent.onKillProcess(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Raw-typed AsyncTask that runs uploadAll off the calling thread; it takes no parameters and
     * returns null.
     */
    private class UploadTask extends AsyncTask {

        public UploadTask(){

        }

        private void upload(final String content, final File loggedFile) {
            Map<String, String> params = PedoUtils.buildCommonParams(context);
            params.put("crash", content);
            // The listener deletes the file only on update type 1, so a file is kept for the next
            // report in every other case.
            PedoUtils.postRequest(context, "http://api.pedometer.example:10080/log/upload", params, null, new ProgressListener() {
                @Override
                public void onProgress(int updateType, String response) {
                    // delete the trace file once it has been uploaded
                    if (updateType == 1) {
                        loggedFile.delete();
                    }
                }
            });
        }

        public void uploadAll() {
            File dir = new File(logDir);
            if (dir.exists()) {
                File[] loggedFiles = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".trace");
                    }
                });
                StringWriter crashStrings = null;
                BufferedReader bufferedReader = null;
                String line = null;
                try {

                    for (File loggedFile : loggedFiles) {
                        // 50 * 1024 = 51200 bytes. Smaller files are read and uploaded, and larger
                        // ones are deleted unread.
                        if (loggedFile.length() < 50 * 1024) {
                            crashStrings = new StringWriter();
                            bufferedReader = new BufferedReader(new FileReader(loggedFile));
                            while ((line = bufferedReader.readLine()) != null) {
                                // readLine drops line endings, so each line gets a "\n" back.
                                crashStrings.write(line + "\n");
                            }
                            bufferedReader.close();
                            upload(crashStrings.toString(), loggedFile);
                        } else {
                            loggedFile.delete();
                        }
                    }

                } catch (Exception e) {
                    // ignored, the remaining files are retried on the next report
                } finally {
                    // This only matters when an exception skipped the close inside the loop.
                    // Closing a reader that is already closed has no effect.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            uploadAll();
            return null;
        }
    }

}
