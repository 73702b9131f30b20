/*
 * Uploads a user-built theme and turns it into a locally saved skin, in three chained asynchronous
 * stages. startUpload stores the theme name, package and SkinData and queues a multipart Volley
 * POST that carries the background file and colour parameters. The response writes the server's
 * package name and revision into the shared SkinData and starts a delayed readiness poll on the
 * Handler. The poll repeats until the server reports ready, then passes the skin URL and a
 * SkinDownloadCallback to b_2.f().b, and that callback's b() stores the skin record. Every stage
 * reports progress and errors through the StatusListener, and retryCount is shared by all polls of
 * one upload.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.ThemeGenerateQueryResult;
import mobi.ixvaren.app.pedometer.beans.ThemeUploadResult;
import mobi.ixvaren.app.pedometer.image.BitmapMemoryCache;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;
import solid.ren.skinlibrary.b.b_2;
import solid.ren.skinlibrary.e_2;

public class SkinUploader {

    private Context context;
    private String themeName;
    private String themePackage;
    private SkinData skinData;
    private int status = 0;
    /**
     * One Gson instance parses both server replies and, from SkinDownloadCallback, serializes the
     * reloaded SkinData into the stored skin.
     */
    private Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    private StatusListener listener;
    /**
     * Created without a Looper argument, so it binds to the Looper of the constructing thread, and
     * every readiness poll runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Counts failed readiness queries across a whole upload. Only startUpload resets it, so a
     * not-ready reply in between does not clear earlier failures.
     */
    private int retryCount = 0;
    /**
     * When false, the finished download overwrites the Skin already stored under the same package
     * instead of filling a new record.
     */
    private boolean inLibrary;

    public SkinUploader(Context context, boolean inLibrary, StatusListener listener) {
        // Only the application context is kept, so the uploader holds no reference to the caller's
        // possibly short-lived context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.inLibrary = inLibrary;
    }

    public void startUpload(String themeName, String themePackage, SkinData skinData) {
        this.themeName = themeName;
        this.themePackage = themePackage;
        this.skinData = skinData;

        // reset retry counter
        retryCount = 0;
        // The counter must be zeroed first, or failed polls from an earlier upload on this
        // instance would count toward the three-failure limit.
        uploadSkin();
    }

    private void uploadSkin() {
        // When offline, reports network_error with state 1 and returns before any request is
        // built, so no poll is ever scheduled.
        if (!PedoHelper.isOnline()) {
            listener.showStatus(context.getResources().getString(R.string.network_error),
                    1, 1);
            return;
        }

        MultipartRequest request = new MultipartRequest(Request.Method.POST, "http://api.steps.example:10080/theme/upload2",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // Decodes the raw body with the platform default charset before Gson
                        // parses it into ThemeUploadResult.
                        String result = new String(response.data);
                        ThemeUploadResult uploadResult = gson.fromJson(result,
                                new TypeToken<ThemeUploadResult>() {}.getType());

                        //获得生成的皮肤包名称与版本号
                        if (!isPlainFileName(uploadResult.getPackageName())) {
                            // A package name that is null, empty, a path, "." or ".." ends the
                            // upload here. Otherwise it would become part of the skin file name
                            // and the download path.
                            listener.showStatus(context.getResources().getString(R.string.theme_upload_status_upload_error),
                                    1, 1);
                            return;
                        }
                        // These two values later form the file name: package "abc" with revision 3
                        // gives "abc.3.skin". The poll and the download callback both read them
                        // from this shared SkinData.
                        skinData.setPackageName(uploadResult.getPackageName());
                        skinData.setRevision(uploadResult.getRevision());

                        //等待皮肤生成
                        scheduleReadyCheck(uploadResult.getWait());
                        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_wait),
                                1, 0);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reports the upload error with state 1 once Volley gives up, and no poll
                        // is scheduled.
                        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_upload_error),
                                1, 1);
                    }
                }) {

            // Both maps belong to the request instance. params starts from the common parameters,
            // and getParams adds to it each time it is called.
            Map<String, FilePart> files = new ArrayMap<>();
            Map<String, String> params = PedometerUtils.buildCommonParams(context);

            @Override
            public Map<String, FilePart> getFileParts() {

                //用户背景图，读取失败时传递空bytes
                String path = skinData.getBgPath();
                MultipartRequest.FilePart part;
                // With no background path the map stays empty and the request carries no file
                // part.
                if (path != null) {
                    byte[] content = new byte[] {};
                    File file = new File(path);

                    //文件还在原文件夹下
                    if (file.exists()) {
                        // A file still at bgPath is read directly; otherwise the bytes come from
                        // the previously built skin package.
                        content = PedoHelper.readFileBytes(file);
                    } else {
                        //从皮肤包中加载背景图
                        try {
                            // Background 1 reads the GIF or JPG entry chosen by image_type, and
                            // background 2 reads the MP4 entry. Any other value, or any exception
                            // while opening or reading, leaves content as the empty array.
                            if (skinData.getBackground() == 1) {
                                if ("gif".equalsIgnoreCase(skinData.getImage_type())) {
                                    content = PedoHelper.readFileBytes(PedometerUtils.openSkinGif(skinData.getPackageName() + "."
                                            + skinData.getRevision() + ".skin"));
                                } else {
                                    content = PedoHelper.readFileBytes(PedometerUtils.openSkinJpg(skinData.getPackageName() + "."
                                            + skinData.getRevision() + ".skin"));
                                }
                            } else if (skinData.getBackground() == 2) {
                                content = PedoHelper.readFileBytes(PedometerUtils.openSkinMp4(skinData.getPackageName() + "."
                                        + skinData.getRevision() + ".skin"));
                            }
                        } catch (Exception e) {
                        }
                    }

                    // The part is named after bgPath's file name even when its bytes came from the
                    // skin package.
                    part = new MultipartRequest.FilePart(file.getName(), content);
                    files.put("file", part);
                }
                return files;
            }

            @Override
            public Map<String, String> getParams() {
                // Colours are sent as hex strings through FormatUtils.colorToHex, and background
                // is sent as its decimal value.
                params.put("theme_name", themeName);
                params.put("theme_package", themePackage);
                params.put("main_bg_color", FormatUtils.colorToHex(skinData.getMainBgColor()));
                params.put("content_color", FormatUtils.colorToHex(skinData.getContentColor()));
                params.put("ring_bg_color", FormatUtils.colorToHex(skinData.getRingBgColor()));
                params.put("ring_step_color", FormatUtils.colorToHex(skinData.getRingStepColor()));
                params.put("ring_run_color", FormatUtils.colorToHex(skinData.getRingRunColor()));
                params.put("bar_color3", FormatUtils.colorToHex(skinData.getBar3Color()));
                params.put("medal_color", FormatUtils.colorToHex(skinData.getMedalColor()));
                params.put("theme_background", skinData.getThemeBackground());
                // This default description is replaced below by a city-prefixed one when a GPS
                // location is known.
                params.put("description", "微友分享");
                params.put("background", ""+skinData.getBackground());
                Log.w("imageType1",""+skinData.getBackground());
                // For background 1, imageType, imageWidth and imageHeight are added only when
                // com.prironor.photopicker.c.b_2.a returns non-null for bgPath.
                if (skinData.getBackground() ==1){
                    String mime = com.prironor.photopicker.c.b_2.a(skinData.getBgPath());
                    if (mime!=null){
                        params.put("imageType", mime);
                        params.put("imageWidth", "" + skinData.getImage_width());
                        params.put("imageHeight", "" + skinData.getImage_height());

                        Log.w("imageType2",mime);
                    }
                }
                // Background 2 always sends imageType "mp4", with no dimensions.
                if (skinData.getBackground() ==2){
                        params.put("imageType", "mp4");
                    Log.w("imageType3","mp4");
                }
                //增加地区描述
                GpsLocation location = PedoApp.getInstance().getGpsLocation();
                if (location != null) {
                    params.put("description", location.city+"微友分享");
                }
                return params;
            }
        };

        // The policy is set before the request is queued, so the first attempt already uses it.
        applyRetryPolicy(request);
        PedoApp.getInstance().getRequestQueue().add(request);
        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_upload),
                1, 0);
        // When a background image or video is selected, a second status follows the generic upload
        // status.
        if (skinData.getBackground()>=1){
            listener.showStatus(context.getResources().getString(R.string.theme_upload_status_upload_img),
                    1, 0);
        }
    }

    /**
     * Schedules one readiness query after delaySeconds. For example, a server wait of 10 posts it
     * 10000 ms later, and 0 runs it on the Handler's next turn.
     */
    private void scheduleReadyCheck(final int delaySeconds) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new ArrayMap<>();
                // Readiness is queried by the package name that the upload response stored in
                // skinData.
                params.put("theme_package", skinData.getPackageName());
                PedometerUtils.postRequest(context, "http://api.steps.example:10080/theme/ready", params, null,
                        new StatusCallback() {
                            @Override
                            public void onStatus(int errorCode, String content) {
                                // errorCode 1 is treated as a reply whose content holds
                                // ThemeGenerateQueryResult JSON; any other code counts as a failed
                                // query.
                                if (errorCode == 1) {
                                    ThemeGenerateQueryResult result = gson.fromJson(content,
                                            new TypeToken<ThemeGenerateQueryResult>(){}.getType());
                                    if (result.getReady() == 1) {
                                        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_download_start),
                                                3, 0);

                                        // Builds the download URL from the package folder and the
                                        // versioned file name. Completion comes back through
                                        // SkinDownloadCallback, which holds the uploader only
                                        // weakly.
                                        String skinFile = skinData.getPackageName() + "." + skinData.getRevision() + ".skin";
                                        b_2.f().b("http://api.steps.example:10080/theme/download" + File.separator +
                                                skinData.getPackageName() + File.separator + skinFile, new SkinDownloadCallback(SkinUploader.this));
                                    } else if (result.getReady() == 0) {
                                        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_wait) + "\n大概等候" + result.getWait() + "秒钟",
                                                2, 0);
                                        // When the skin is not ready, shows the server's estimated
                                        // seconds and polls again after exactly that wait, leaving
                                        // retryCount unchanged.
                                        scheduleReadyCheck(result.getWait());
                                    } else {
                                        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_upload_error),
                                                2, 1);
                                    }
                                } else {
                                    // A failed query retries with the same delay. Trace: failures
                                    // one and two raise retryCount to 1 and 2 and reschedule; the
                                    // third raises it to 3 and reports the error, so one upload
                                    // allows at most three failed queries.
                                    retryCount++;
                                    if (retryCount < 3) {
                                        scheduleReadyCheck(delaySeconds);
                                    } else {
                                        listener.showStatus(context.getResources().getString(R.string.theme_upload_status_upload_error),
                                                2, 1);
                                    }
                                }
                            }
                        });
            }
        }, delaySeconds * 1000);
    }

    /**
     * Sets a 5 second timeout with up to 3 retries on the request.
     *
     * @param request
     */
    private void applyRetryPolicy(Request request) {
        // With a backoff multiplier of 1.0, Volley adds the current timeout to itself after each
        // retry. The four attempts therefore time out after about 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
    }

    private static boolean isPlainFileName(String name) {
        // Accepts only a single name component. "abc" passes; "a/b" fails because File.getName
        // returns "b"; "", "." and ".." are rejected explicitly.
        return name != null && !name.isEmpty()
                && name.equals(new File(name).getName())
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Holds the uploader through a WeakReference so the callback does not keep it alive. Each
     * method returns without action once the uploader has been collected.
     */
    private static class SkinDownloadCallback implements e_2 {

        private WeakReference<SkinUploader> outerRef;

        public SkinDownloadCallback(SkinUploader uploader) {
            outerRef = new WeakReference<>(uploader);
        }

        @Override
        public void a() {
            if (outerRef.get() == null) {
                return;
            }
            outerRef.get().listener.showStatus(outerRef.get().context.getResources().getString(R.string.theme_upload_status_download_start),
                    3, 0);
        }

        /**
         * Builds and stores the Skin record for the downloaded package, then sends the final
         * success status.
         */
        @Override
        public void b() {
            if (outerRef.get() == null) {
                return;
            }

            //保存皮肤包
            String skinPackage = outerRef.get().skinData.getPackageName();
            int skinRevision = outerRef.get().skinData.getRevision();

            Skin skin = new Skin();
            skin.createAt = System.currentTimeMillis();
            // If the existing record is reused, its own createAt is kept. Its old files, its
            // package bitmap and its background image cache entry are removed before the fields
            // below overwrite it.
            if (!outerRef.get().inLibrary) {
                skin = Skin.findSkinByPackage(skinPackage);

                // delete the original file
                PedometerUtils.deleteSkinFiles(skin);

                //清除位图缓存
                BitmapMemoryCache.getInstance().remove(skinPackage);

                //清除背景图片缓存
                BitmapMemoryCache.getInstance().remove("http://api.steps.example:10080/tp" + File.separator
                        + skin.skinPackage + ".jpg");
            }

            skin.isOwner = true;
            skin.skinPackage = skinPackage;
            skin.revision = skinRevision;
            skin.skinFile = skinPackage + "." + skinRevision + ".skin";
            // Reloads SkinData from the downloaded package, then copies image width and height
            // from the uploader's SkinData before serializing it into skin.data.
            SkinData skinData = PedometerUtils.loadSkinFromPackage(skin.skinFile, outerRef.get().listener);

            skinData.setImage_height(outerRef.get().skinData.getImage_height());
            skinData.setImage_width(outerRef.get().skinData.getImage_width());
            skin.data = outerRef.get().gson.toJson(skinData);
            skin.name = outerRef.get().themeName;
            skin.external = true;
            skin.desc = outerRef.get().context.getResources().getString(R.string.theme_self_desc);

            // The record is saved first, and only then is completion reported with operation 4 and
            // state 0, the last status of a successful upload.
            ModelSaver.saveWithRetry(skin, 0);
            outerRef.get().listener.showStatus(outerRef.get().context.getResources().getString(R.string.theme_upload_status_create_end),
                    4, 0);
        }

        @Override
        public void a(String s) {
            if (outerRef.get() == null) {
                return;
            }
            // Appends the given text to the download error message and reports it with state 1.
            outerRef.get().listener.showStatus(outerRef.get().context.getResources().getString(R.string.theme_upload_status_download_error) + ":" + s,
                    3, 1);
        }

        @Override
        public void a(int i) {
            if (outerRef.get() == null) {
                return;
            }
            // Shows the value as a percentage: 40 becomes ":40%" after the progress text.
            outerRef.get().listener.showStatus(outerRef.get().context.getResources().getString(R.string.theme_upload_status_download_proc) + ":" + i + "%",
                    3, 0);
        }
    }
}
