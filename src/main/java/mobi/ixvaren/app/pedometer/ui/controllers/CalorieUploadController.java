/*
 * Uploads a calorie file, then polls the server until it has processed the file, reporting each
 * stage as an UploadEvent on the default EventBus. startUpload sends the file with common
 * parameters and a token. A successful reply carries a key, which is stored in retryCounts and
 * handed to a CalorieUploadRetryTask that the handler runs 3 seconds later. That task and its
 * RetryResponseListener read this controller's gson, context and retryCounts. They either schedule
 * another poll through scheduleRetry or remove the key when polling ends.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import mobi.ixvaren.app.pedometer.R;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.CalorieUploadResult;
import mobi.ixvaren.app.pedometer.events.UploadEvent;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CalorieUploadController {
    /**
     * new Handler() binds to the Looper of the thread that builds the controller, so construction
     * must happen on a thread that has one, and every retry task runs there.
     */
    private Handler handler = new Handler();
    Context context;
    Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .create();

    /**
     * 用于跟踪当前上传任务的retry次数
     * key-上传成功后返回的key
     * value-retry次数
     */
    Map<String, Integer> retryCounts = new ArrayMap<>();

    public CalorieUploadController(Context context) {
        // Keeps the application context rather than the caller's, so polls that outlive a screen
        // do not hold on to it.
        this.context = context.getApplicationContext();
    }

    final void scheduleRetry(final String key) {
        handler.postDelayed(new CalorieUploadRetryTask(this, key), 3000);
    }

    private void applyRetryPolicy(Request request) {
        // Volley times each attempt out after 5000 ms and retries up to 3 more times; with a
        // backoff multiplier of 1.0 the timeout stays 5000 ms on every attempt.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 3,
                1.0f));
    }

    private void startUpload(final String calPath) {
        // When offline, only a failure event is posted and nothing is queued.
        if (!AppUtils.isOnline()) {
            EventBus.getDefault().post(new UploadEvent(context.getResources().getString(R.string.network_error), 1, 1, null));
            return;
        }

        FileUploadRequest request = new FileUploadRequest(1,
                "http://api.stepapp.example:10080/calorie/upload", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String result = new String(response.data);
                System.out.println("xxx" + result);
                CalorieUploadResult ret = null;
                try {
                    ret = gson.fromJson(result, new TypeToken<CalorieUploadResult>() {
                    }.getType());
                } catch (JsonParseException e) {
                    ret = null;
                }

                //成功
                if (ret != null && ret.getSucc() == 1) {
                    scheduleRetry(ret.getK());
                    EventBus.getDefault().post(new UploadEvent(context.getResources().getString(R.string.cal_upload_processing), 1, 0, null));
                    retryCounts.put(ret.getK(), 0);
                } else
                    EventBus.getDefault().post(new UploadEvent(context.getResources().getString(R.string.cal_upload_failed), 1, 1, null));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new UploadEvent(context.getResources().getString(R.string.cal_upload_error), 1, 1, null));
            }
        }) {

            @Override
            public Map<String, FilePart> getFileParts() {
                Map<String, FilePart> params = new ArrayMap<>();
                // A null path sends the request with no file part at all.
                if (calPath != null) {
                    File logFile = new File(calPath);
                    params.put("file", new FileUploadRequest.FilePart(logFile.getName(), AppUtils.readFileBytes(logFile)));
                }

                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = PedoUtils.buildCommonParams(context);
                // tk is PedoUtils.md5 of the uuid from the common parameters joined with a fixed
                // suffix, so it relies on buildCommonParams supplying uuid.
                params.put("tk", PedoUtils.md5(params.get("uuid") + "<TOKEN_SALT>"));
                return params;
            }
        };

        applyRetryPolicy(request);

        PedoApp.getInstance().getRequestQueue().add(request);
        // Posted right after queuing so progress shows while the request is in flight; the success
        // path posts the same message again.
        EventBus.getDefault().post(new UploadEvent(context.getResources().getString(R.string.cal_upload_processing), 1, 0, null));
    }

    public void uploadCalories(String path) {
        startUpload(path);
    }
}
