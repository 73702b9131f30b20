/*
 * Opens a saved track's review, taps back, accepts the share prompt, then picks a share target and
 * checks the activity it starts and the image file it carries. The track's shared flag is read
 * back from the database right after OK, before any target is picked, so the flag is set by the
 * prompt itself. The last check compares the decoded image's height with the map view's height, so
 * the shared picture must be taller than the map alone.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.activeandroid.Model;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsHistoryActivity;
import mobi.ixvaren.app.pedometer.ui.QQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Leaving a long track's review offers to share it, and its map snapshot is shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackShareTest {

    @Test
    public void mapSnapshotReachesTheShareController() throws Exception {
        TrackLog track = RecordedTrack.save();
        GpsHistoryActivity history = TestSupport.launch(GpsHistoryActivity.class,
                new Intent().putExtra("track_id", track.getId())).get();

        Outdoor.tap(history.findViewById(R.id.textView_back));
        Outdoor.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)); // 是否分享本条轨迹？
        assertTrue(((TrackLog) Model.load(TrackLog.class, track.getId())).getTrackData().isShared());
        Dialog targets = ShadowDialog.getLatestDialog();
        // The targets dialog is walked by position: the content frame, its first child, then that
        // child's first child as the row container. Any change to the dialog's layout moves the
        // target.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) targets.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        TestSupport.click(((ViewGroup) row.getChildAt(1)).getChildAt(1)); // the fourth target, a QQ one
        // The start is awaited for up to 5000 ms, and peek leaves the intent in place for the get
        // below.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);

        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QQActivity.class.getName(), share.getComponent().getClassName());
        Bitmap image = BitmapFactory.decodeFile(share.getStringExtra("image"));
        // Decoding uses the file path from the "image" extra, so that file must exist once the
        // activity has started.
        assertTrue(image.getHeight() > history.findViewById(R.id.map_view_his).getHeight());
    }
}
