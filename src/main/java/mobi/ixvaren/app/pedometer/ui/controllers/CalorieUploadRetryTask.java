/*
 * Runs one poll of the server for an uploaded calorie key, counting attempts in the controller's
 * shared retryCounts map. A missing count starts at 1, otherwise it grows by one; past 5 the key
 * is dropped and a timeout event ends polling. Otherwise it posts the key to the ready endpoint
 * and lets RetryResponseListener decide whether to poll again.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import mobi.ixvaren.app.pedometer.R;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.events.UploadEvent;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

class CalorieUploadRetryTask implements Runnable {
    final String key;
    final CalorieUploadController controller;

    CalorieUploadRetryTask(CalorieUploadController controller, String key) {
        this.controller = controller;
        this.key = key;
    }

    @Override
    public void run() {
        Integer count = controller.retryCounts.get(key);
        if (count == null)
            count = 1;
        else
            count++;
        controller.retryCounts.put(key, count);
        // Example: after the upload stores 0, runs one to five poll, and the sixth run reaches 6
        // and times out.
        if (count > 5) {
            EventBus.getDefault().post(new UploadEvent(controller.context.getResources().getString(R.string.cal_upload_timeout),
                    2, 1, null));

            controller.retryCounts.remove(key);
        } else {
            Map<String, String> params = new ArrayMap<>();
            params.put("k", key);

            PedoUtils.postRequest(controller.context, "http://api.stepapp.example:10080/calorie/ready", params, null,
                    new RetryResponseListener(this));
        }
    }
}
