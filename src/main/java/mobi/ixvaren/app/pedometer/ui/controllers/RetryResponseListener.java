/*
 * Interprets the server's reply to one poll of an uploaded calorie key and decides whether polling
 * continues. A parsed body with succ 1 posts the finished event with the result. succ 0 posts
 * progress and schedules another poll through the controller, and any other succ posts the
 * server's error text. A failed request or an unparsable body posts a generic error. Every outcome
 * except succ 0 removes the key from retryCounts, ending the cycle.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import mobi.ixvaren.app.pedometer.R;

import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.beans.CalorieUploadResult;
import mobi.ixvaren.app.pedometer.events.UploadEvent;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

class RetryResponseListener implements ProgressListener {
    final CalorieUploadRetryTask retryTask;

    RetryResponseListener(CalorieUploadRetryTask task) {
        this.retryTask = task;
    }

    @Override
    public void onProgress(int state, String content) {
        CalorieUploadResult result = null;
        // Only state 1 carries a body to parse; any other state leaves result null and takes the
        // error branch.
        if (state == 1) {
            try {
                result = retryTask.controller.gson.fromJson(content, new RetryResultType().getType());
            } catch (JsonParseException ignored) {
            }
        }
        if (result != null) {
            if (result.getSucc() == 1) {
                EventBus.getDefault().post(new UploadEvent(retryTask.controller.context.getResources().getString(R.string.cal_upload_finished),
                        4, 0, result.getResult()));
                retryTask.controller.retryCounts.remove(retryTask.key);
            } else if (result.getSucc() == 0) {//尚未完成，继续retry
                EventBus.getDefault().post(new UploadEvent(retryTask.controller.context.getResources().getString(R.string.cal_upload_processing),
                        2, 0, null));

                // The key stays in retryCounts, so the next run of the task increments its count
                // toward the limit of 5.
                retryTask.controller.scheduleRetry(retryTask.key);
            } else {//错误，不需要继续retry了
                EventBus.getDefault().post(new UploadEvent(result.getError(), 2, 1, null));
                retryTask.controller.retryCounts.remove(retryTask.key);
            }
        } else {
            retryTask.controller.retryCounts.remove(retryTask.key);
            EventBus.getDefault().post(new UploadEvent(retryTask.controller.context.getResources().getString(R.string.cal_upload_error),
                    2, 1, null));

        }
    }
}
