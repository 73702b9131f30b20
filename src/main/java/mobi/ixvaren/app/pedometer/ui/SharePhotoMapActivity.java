/*
 * Shows a recorded track with its photos on a map, turns the map into a shareable image and
 * returns it to the caller. onCreate loads the TrackLog row named by the "trackid" extra and the
 * Photo rows named by "photoids", writes a stats line, draws the track through TrackMap and asks
 * whether to hide map info. Both answers go to prepareSnapshot, which sets POI visibility, shows a
 * wait dialog and schedules takeSnapshot on the shared handler. SnapshotSaver then saves the photo
 * frame and map bitmap to the cache file "map.png", dismisses the dialog and finishes with
 * RESULT_OK.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.baidu.mapapi.map.BaiduMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.map.TrackMap;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SharePhotoMapActivity extends AppCompatActivity {
    TrackMap mapRenderer;
    AlertDialog waitDialog;
    private com.baidu.mapapi.map.MapView mapView;
    /**
     * Carries the delayed snapshot task, so onDestroy can cancel it by clearing this handler's
     * queue.
     */
    Handler handler = new Handler();

    /**
     * The POI change is applied first and the capture is deferred 1000 ms on the handler. The wait
     * dialog is kept in waitDialog so SnapshotSaver can dismiss it when the bitmap arrives.
     */
    private void prepareSnapshot(boolean isHidePoi) {
        mapRenderer.setPoiHidden(isHidePoi);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                takeSnapshot();
            }
        }, 1000);

        DialogVariable dialogVariable = new DialogVariable();
        dialogVariable.msgStr = getString(R.string.msg_generating);
        dialogVariable.cancelBtnVisible = View.GONE;
        dialogVariable.okBtnVisible = View.GONE;
        dialogVariable.showWait = true;

        waitDialog = AppUtils.buildDialog(this, null, null, dialogVariable);
    }

    private void takeSnapshot() {
        // A fresh SnapshotSaver holds this activity only weakly, so a late map callback does not
        // keep a destroyed activity alive.
        mapRenderer.takeSnapshot(new SnapshotSaver(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.baidu.mapapi.map.MapView.setMapCustomEnable(false);
        setContentView(R.layout.activity_share_map);

        // parse data.
        long trackId = getIntent().getLongExtra("trackid", -1);

        // trackId is -1 when the extra is absent; executeSingle returns the single matching row or
        // null.
        TrackLog trackLog = new Select()
                .from(TrackLog.class)
                .where("id=?", trackId)
                .executeSingle();

        // The unit label depends on a strict comparison: a distance of exactly 1000 still gets the
        // short-distance label, and 1001 gets the long one.
        StringBuffer sb = new StringBuffer()
                .append(trackLog.steps).append("步 , ")
                .append(FormatUtils.formatDecimal(trackLog.distance))
                .append(trackLog.distance > 1000 ? "公里 , " : "米 , ")
                .append(FormatUtils.formatCalorie(this, trackLog.calorie));

        TextView statsTv = (TextView) findViewById(R.id.run_stats);
        statsTv.setText(sb.toString());

        // A missing extra leaves the photo list empty, and ids with no matching row are skipped.
        int[] photoIds = getIntent().getIntArrayExtra("photoids");
        List<Photo> photos = new ArrayList<>();
        if (photoIds != null) for (int photoId : photoIds) {
            Photo photo = new Select()
                    .from(Photo.class).where("id=?", photoId).executeSingle();
            if (photo != null) photos.add(photo);
        }

        mapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.mapView);

        mapRenderer = new TrackMap(this, mapView, false, false);

        mapRenderer.setTrack(trackLog.gpsList, trackLog.entityName, photos);

        DialogVariable dialogVariable = new DialogVariable();
        dialogVariable.msgStr = "隐藏地图信息吗？";
        dialogVariable.okTxt = R.string.yes;
        dialogVariable.cancelTxt = R.string.cancel;

        // The first listener calls prepareSnapshot(true) and the second calls
        // prepareSnapshot(false), so both choices lead to the snapshot.
        AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prepareSnapshot(true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prepareSnapshot(false);
            }
        }, dialogVariable);
    }


    @Override
    protected void onDestroy() {
        // Drops a pending takeSnapshot so it cannot fire after the map view is torn down.
        handler.removeCallbacksAndMessages(null);
        // Any exception from the map view's teardown is swallowed so that super.onDestroy still
        // runs.
        try {
            mapView.onDestroy();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Map view lifecycle calls are forwarded here and in onResume, as the Baidu MapView
        // requires.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }


    static class SnapshotSaver implements BaiduMap.SnapshotReadyCallback {
        private WeakReference<SharePhotoMapActivity> activityRef;

        public SnapshotSaver(SharePhotoMapActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            final SharePhotoMapActivity activity = activityRef.get();
            if (activity != null) {
                String photo = AppUtils.getCachePath("map.png");
                // Removes any earlier image first, so the cache path holds only this snapshot's
                // output.
                AppUtils.deleteFile(photo);

                View photoFrame = activity.findViewById(R.id.photo_frame);

                PedoUtils.saveViewAsPng(photoFrame, snapshot, photo, 1, false);

                if (activity.waitDialog != null)
                    activity.waitDialog.dismiss();

                // RESULT_OK tells the caller the image is now at the "map.png" cache path.
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }

    }
}
