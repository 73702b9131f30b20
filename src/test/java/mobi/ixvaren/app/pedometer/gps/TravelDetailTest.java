/*
 * Drives TravelDetailActivity for a saved track through three kinds of change. The tv_edit button
 * toggles title editing, a row's edit icon opens a caption dialog, and each delete button asks for
 * confirmation. After each step the screen and the stored row are both checked. The result
 * intent's "act" extra reflects the last kind of change: "edit" after the title, "delete" after
 * the photos.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Model;

import java.io.File;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.TravelDetailActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A track's title and photo captions are edited, and its photos deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TravelDetailTest {

    @Test
    public void titleAndCaptionsAreEditedAndPhotosDeleted() throws Exception {
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // as MainActivity does on start
        TrackLog track = RecordedTrack.save();
        TravelDetailActivity detail = TestSupport.launch(TravelDetailActivity.class,
                new Intent().putExtra("trackid", track.getId())).get();

        // The first tap enters edit mode and the second saves, and the new title must reach both
        // the title view and the track's stored data.
        Outdoor.tap(detail.findViewById(R.id.tv_edit));
        ((EditText) detail.findViewById(R.id.edt_title)).setText("西湖晨走");
        Outdoor.tap(detail.findViewById(R.id.tv_edit));
        assertEquals("西湖晨走", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("西湖晨走", ((TrackLog) Model.load(TrackLog.class, track.getId())).getTrackData().getTravelTitle());
        assertEquals("edit", shadowOf(detail).getResultIntent().getStringExtra("act"));

        ListView photos = detail.findViewById(R.id.listView);
        // The first photo is kept so its caption row and its file can be checked after the list
        // changes.
        Photo first = track.photoes().get(0);
        Outdoor.tap(photos.getChildAt(0).findViewById(R.id.icon_edit));
        Dialog caption = ShadowDialog.getLatestDialog();
        ((EditText) caption.findViewById(R.id.edit_title)).setText("断桥残雪");
        Outdoor.tap(caption.findViewById(R.id.okBtn));
        // The caption is checked on a freshly loaded Photo row, so it must be saved, not only
        // shown.
        assertEquals("断桥残雪", ((Photo) Model.load(Photo.class, first.getId())).description);
        assertEquals("断桥残雪", ((TextView) photos.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Two photos are deleted one at a time, with left counting those that remain: 1, then 0.
        // The shadow list is repopulated before its count is read.
        for (int left = 1; left >= 0; left--) {
            // Row 0 is the top row each time, so each pass deletes whichever photo is currently
            // first.
            Outdoor.tap(photos.getChildAt(0).findViewById(R.id.btn_delete));
            Outdoor.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
            shadowOf(photos).populateItems();
            assertEquals(left, photos.getCount());
            Outdoor.tap(detail.findViewById(R.id.tv_replay)); // the replay's pictures follow the deletes
            // Each replay start must carry exactly the remaining photos, so a delete that left its
            // URL in the replay list fails here.
            assertEquals(left, TestSupport.nextStarted(detail).getStringArrayListExtra("photoUrls").size());
        }
        assertEquals(0, track.photoes().size());
        // The image file itself, not only its row, must be gone from the photo directory.
        assertFalse(new File(AppUtils.getPhotoDir(), first.photoFile).exists());
        assertEquals("delete", shadowOf(detail).getResultIntent().getStringExtra("act"));
    }
}
