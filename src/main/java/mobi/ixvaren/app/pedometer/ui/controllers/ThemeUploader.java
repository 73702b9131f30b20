/*
 * Uploads a user-built theme (colors plus an optional background image or video) as a multipart
 * request, then polls the server until the theme package is built, downloads that package and
 * stores it as a local skin record. startUpload stores the inputs and sends the upload. A
 * successful response replaces the skin's package name and revision with the server's and
 * schedules the first readiness query on a Handler. Each query reschedules itself while the server
 * reports waiting or a request fails, and a shared retry count caps the failures. Every stage
 * reports its progress through the StatusReporter.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.ThemeGenerateQueryResult;
import mobi.ixvaren.app.pedometer.beans.ThemeUploadResult;
import mobi.ixvaren.app.pedometer.image.BitmapLruCache;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class ThemeUploader {

    Context context;
    StatusReporter callback;
    SkinData skin;
    /**
     * Complex map key serialization makes Gson write maps with non-string keys as arrays of
     * entries instead of using each key's toString.
     */
    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that builds the
     * uploader, so readiness queries are posted to that thread.
     */
    private Handler handler = new Handler();

    private String themeName;
    private String themePackage;
    /**
     * When false, a successful download updates the stored skin with the same package instead of
     * adding a new record.
     */
    private boolean newSkin;

    /**
     * Counts failed readiness requests for the current upload; startUpload resets it and
     * successful queries do not, so three failures in total end polling.
     */
    int retryCount = 0;

    public ThemeUploader(Context context,boolean newSkin,StatusReporter callback){
        // Only the application context is kept, so the delayed posts and network callbacks that
        // outlive the caller hold no reference to it.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.newSkin = newSkin;
    }

    /**
     * The uploader is held only weakly, so a pending skin download does not keep it alive; each
     * callback does nothing once it has been collected.
     */
    static class SkinDownloadListener implements solid.ren.skinlibrary.SkinLoaderListener {
        private WeakReference<ThemeUploader> owner;

        public SkinDownloadListener(ThemeUploader uploader){
            owner = new WeakReference<>(uploader);
        }

        @Override
        public void onProgress(final int percent) {
            ThemeUploader uploader = owner.get();
            if(uploader == null)return;
            uploader.callback.showMessage(
                    uploader.context.getResources().getString(R.string.t_download) + ":" + percent + "%",
                    3,
                    0);
        }

        @Override
        public void onStart() {
            ThemeUploader uploader = owner.get();
            if(uploader == null)return;
            uploader.callback.showMessage(
                    uploader.context.getResources().getString(R.string.t_download_start),
                    3,
                    0);
        }

        @Override
        public void onSuccess() {
            ThemeUploader uploader = owner.get();
            if(uploader == null)return;
            // These are the server-assigned values that the upload response wrote into the skin
            // data.
            String packageName = uploader.skin.getPackageName();
            int revision = uploader.skin.getRevision();

            Skin skin = new Skin();
            skin.createAt = System.currentTimeMillis();

            // For an existing theme, the fresh record is swapped for the stored one so that one is
            // updated in place, and the fresh createAt is dropped; first its old files and both
            // cached images, keyed by package and by preview URL, are removed.
            if(!uploader.newSkin) {
                //如果原先没有这个皮肤,则不需要 remove
                skin = Skin.findSkinByPackage(packageName);
                PedoUtils.deleteSkinFiles(skin);
                BitmapLruCache.getInstance().removeFromCache(packageName);
                BitmapLruCache.getInstance().removeFromCache("http://api.service.example:10080/tp" + File.separator + skin.skinPackage + ".jpg");
            }
            skin.isOwner = true;
            skin.skinPackage = packageName;
            skin.revision = revision;
            // Matches the name used in the download URL; for example, package abc at revision 3
            // gives abc.3.skin.
            skin.skinFile = packageName + '.' +revision + ".skin";

            // Theme data is read back from the downloaded file, but the image dimensions come from
            // the uploaded data.
            SkinData data = PedoUtils.loadSkinData(skin.skinFile,uploader.callback);
            data.setImage_height(uploader.skin.getImage_height());
            data.setImage_width(uploader.skin.getImage_width());

            skin.data = uploader.gson.toJson(data);
            skin.name = uploader.themeName;
            skin.external = true;
            skin.desc = uploader.context.getResources().getString(R.string.t_uploader_downloaded);
            SqlColumnMigrator.saveWithRetry(skin,0);

            uploader.callback.showMessage(
                    uploader.context.getResources().getString(R.string.t_uploader_changed),
                    4,
                    0);

        }

        @Override
        public void onFailed(String message) {
            ThemeUploader uploader = owner.get();
            if(uploader == null)return;
            uploader.callback.showMessage(
                    uploader.context.getResources().getString(R.string.t_download_failed) + ":" + message,
                    3,
                    1);
        }

    }

    /**
     * The subclass captures the generic type so Gson can deserialize the readiness response.
     */
    private static class ReadyQueryResultType extends TypeToken<ThemeGenerateQueryResult> {}

    private class ReadyQueryCallback implements ProgressListener {

        final ReadyQueryTask task;

        ReadyQueryCallback(ReadyQueryTask task){
            this.task = task;
        }

        @Override
        public void onProgress(int state, String json) {
            // State 1 carries a JSON body to parse; any other state is handled as a failed
            // request.
            if(state == 1) {
                ThemeGenerateQueryResult result =
                        (ThemeGenerateQueryResult) task.uploader.gson.fromJson(json, new ReadyQueryResultType().getType());
                // A ready value of 1 starts the download, 0 polls again after the server's wait
                // estimate, and any other value ends polling with a failure message.
                if (result.getReady() == 1) {
                    task.uploader.callback.showMessage(
                            task.uploader.context.getResources().getString(R.string.t_download_start),
                            3,
                            0);
                    String skinFile = task.uploader.skin.getPackageName() + '.' + task.uploader.skin.getRevision() + ".skin";
                    solid.ren.skinlibrary.loader.SkinManager.getInstance().loadSkinFromUrl(
                            "http://api.service.example:10080/theme/download" + File.separator + task.uploader.skin.getPackageName() + File.separator + skinFile,
                            new SkinDownloadListener(task.uploader));
                } else if (result.getReady() == 0) {
                    // The waiting message appends the server's estimated wait in seconds.
                    task.uploader.callback.showMessage(
                            task.uploader.context.getResources().getString(R.string.t_uploader_waiting) + "\n大概等候" + result.getWait() + "秒钟",
                            2,
                            0);
                    task.uploader.scheduleQuery(result.getWait());
                } else {
                    //show error and stop the query.
                    task.uploader.callback.showMessage(
                            task.uploader.context.getResources().getString(R.string.t_upload_failed),
                            2,
                            1);
                }
            }
            else {
                // The first and second failures retry after the same delay this task was scheduled
                // with, and the third shows the failure and stops: retryCount going 0→1 or 1→2
                // reschedules, but 2→3 does not.
                task.uploader.retryCount++;
                if(task.uploader.retryCount < 3) {
                    task.uploader.scheduleQuery(task.delaySeconds);
                }
                else{
                    task.uploader.callback.showMessage(
                            task.uploader.context.getResources().getString(R.string.t_upload_failed),
                            2,
                            1);
                }
            }
        }
    }
    /**
     * The task keeps its delay so that a failed request can be retried with the same spacing.
     */
    private static class ReadyQueryTask implements Runnable{

        final ThemeUploader uploader;
        final int delaySeconds;

        ReadyQueryTask(ThemeUploader uploader,int delaySeconds){
            this.uploader =uploader;
            this.delaySeconds = delaySeconds;
        }

        @Override
        public void run() {
            // Only the package name is sent, so it must already hold the server-assigned value
            // from the upload response.
            Map<String, String> params = new ArrayMap<>();
            params.put("theme_package",uploader.skin.getPackageName());

            PedoUtils.postRequest(uploader.context,
                    "http://api.service.example:10080/theme/ready",
                    params,
                    null,
                    uploader.new ReadyQueryCallback(this));
        }
    }

    /**
     * Converts seconds to milliseconds for the Handler; for example, a wait of 5 posts the query
     * 5000 ms later. A fresh task is created for each query.
     */
    final void scheduleQuery(int delaySeconds){
        ReadyQueryTask task = new ReadyQueryTask(this,delaySeconds);
        handler.postDelayed(task,delaySeconds * 1000);
    }

    private void setRetryPolicy(Request request){
        final int _5_SECONDS = 5 * 1000;
        final int _3_RETRIES = 3;
        // Five-second initial timeout and up to three retries, so each request is attempted at
        // most four times before the error listener runs.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(_5_SECONDS, _3_RETRIES, 1.0f);
        request.setRetryPolicy(policy);
    }

    private void uploadTheme(){

        // When offline, the method returns before any request is built, so no polling starts.
        if (!AppUtils.isOnline()) {
            callback.showMessage(context.getResources().getString(R.string.t_offline),
                    1,
                    1);
            return;
        }

        FileUploadRequest fileRequest = new FileUploadRequest(1,
                "http://api.service.example:10080/theme/upload2",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // The body is parsed as the upload result, and its package and revision
                        // replace the local ones so every later query and download uses the
                        // server's names.
                        String s = new String(response.data);
                        ThemeUploadResult result = gson.fromJson(s,new TypeToken<ThemeUploadResult>() {}.getType());

                        //更新服务器上的包名/版本号
                        skin.setPackageName(result.getPackageName());
                        skin.setRevision(result.getRevision());

                        // The first readiness query waits the number of seconds the server
                        // suggested.
                        scheduleQuery(result.getWait());

                        callback.showMessage(
                                context.getResources().getString(R.string.t_uploader_waiting),
                                1,
                                0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.showMessage(
                                context.getResources().getString(R.string.t_upload_failed),
                                1,
                                1);
                    }
                }) {

            // Both maps are fields of the request object, so repeated calls to the getters below
            // refill and return the same instances.
            Map<String, FileUploadRequest.FilePart> files = new ArrayMap<>();
            Map<String, String> params = PedoUtils.buildCommonParams(context);

            @Override
            public Map<String, FilePart> getFileParts() {

                // With no background path, no file part is sent. Otherwise the file on disk is
                // preferred; if it is missing, the background is read from the installed skin
                // package (GIF or JPEG by image type for background 1, MP4 for background 2), and
                // any read error leaves the content empty. Either way, the part is named after the
                // path's file name.
                String file_path = skin.getBgPath();
                if (file_path != null) {
                    byte[] content = new byte[0];
                    File file = new File(file_path);
                    if (file.exists()) {
                        content = AppUtils.readFileBytes(file);
                    } else {
                        try {
                            if (skin.getBackground() == 1) {
                                if ("gif".equalsIgnoreCase(skin.getImage_type()))
                                    content = AppUtils.readAllBytes(PedoUtils.openSkinGifStream(skin.getPackageName() + '.' + skin.getRevision() + ".skin"));
                                else
                                    content = AppUtils.readAllBytes(PedoUtils.openSkinJpgStream(skin.getPackageName() + '.' + skin.getRevision() + ".skin"));
                            } else if (skin.getBackground() == 2) {
                                content = AppUtils.readAllBytes(PedoUtils.openSkinMp4Stream(skin.getPackageName() + '.' + skin.getRevision() + ".skin"));
                            }
                        } catch (Exception ex) {/*ignore*/}
                    }
                    FilePart part = new FilePart(file.getName(), content);
                    files.put("file", part);
                }
                return files;
            }

            @Override
            public Map<String, String> getParams() {
                params.put("theme_name", themeName);
                params.put("theme_package", themePackage);

                // Each color is sent as a hex string built by FormatUtils.
                params.put("main_bg_color", FormatUtils.toHexColor(skin.getMainBgColor()));
                params.put("content_color", FormatUtils.toHexColor(skin.getContentColor()));
                params.put("ring_bg_color", FormatUtils.toHexColor(skin.getRingBgColor()));
                params.put("ring_step_color", FormatUtils.toHexColor(skin.getRingStepColor()));
                params.put("ring_run_color", FormatUtils.toHexColor(skin.getRingRunColor()));
                params.put("bar_color3", FormatUtils.toHexColor(skin.getBar3Color()));
                params.put("medal_color", FormatUtils.toHexColor(skin.getMedalColor()));
                params.put("theme_background", skin.getThemeBackground());
                // A fixed description, which is overwritten below with the city prefixed when a
                // last known location exists.
                params.put("description","微友分享");

                params.put("background", skin.getBackground() + "");

                // Image type and dimensions are sent for background 1 only when the type can be
                // detected from the path; background 2 sends mp4 without dimensions, and other
                // values send neither.
                if(skin.getBackground() == 1) {
                    String imageType = com.prironor.photopicker.util.PickerUtils.getImageType(skin.getBgPath());
                    if (imageType != null) {
                        params.put("imageType", imageType);
                        params.put("imageWidth", skin.getImage_width() + "");
                        params.put("imageHeight", skin.getImage_height() + "");
                    }
                }
                else if(skin.getBackground() == 2){
                    params.put("imageType", "mp4");
                }

                GpsLocation location = PedoApp.getInstance().getLastLocation();
                if(location != null){
                    params.put("description",location.city +"微友分享");
                }

                return params;
            }
        };

        setRetryPolicy(fileRequest);

        // The request runs asynchronously on the app-wide Volley queue, and the listeners above
        // receive its outcome.
        PedoApp.getInstance().getRequestQueue().add(fileRequest);

        final String tip_message;
        final String start_message;

        tip_message = context.getResources().getString(R.string.t_uploader_uploading);

        start_message = context.getResources().getString(R.string.t_background_uploading);

        callback.showMessage(tip_message,
                1,
                0);

        // A second message is shown only when a background image or video is being sent.
        if(skin.getBackground() >= 1)
        callback.showMessage(start_message,
                        1,
                        0);
    }

    /**
     * channel is stored as the theme name and desc as the theme package sent with the upload;
     * resetting retryCount keeps failures from an earlier upload from shortening this one's
     * polling.
     */
    public void startUpload(String channel,String desc,SkinData skin){

        this.themeName = channel;
        this.themePackage = desc;
        this.skin = skin;
        retryCount = 0;

        uploadTheme();
    }
}
