/*
 * Saves a recorded track, opens its detail screen, goes to the photo viewer, picks both photos,
 * composes the route map on its own screen and shares to the registered MOMENTS activity. Each
 * screen change is made by reading the intent the previous activity started and launching it by
 * hand, and the composed result is passed back with receiveResult. The asserts check three shared
 * images with the map image in the middle, the track's shared flag, and that the first photo file
 * kept its byte length.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.Model;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.PhotoSwitchActivity;
import mobi.ixvaren.app.pedometer.ui.SharePhotoMapActivity;
import mobi.ixvaren.app.pedometer.ui.TravelDetailActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Photos picked in the viewer go to WeChat Moments with the route map composed between them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShareTest {
    /**
     * The exact component the share intent must name; the test registers it in the package manager
     * below.
     */
    private static final ComponentName MOMENTS = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

    @Test
    public void photosAndTheirRouteMapAreSharedToMoments() throws Exception {
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // as MainActivity does on start
        // WeChat is installed, and its Moments screen takes several images.
        shadowOf(PedoApp.getInstance().getPackageManager()).addActivityIfNotPresent(MOMENTS);
        // The filter lets the registered activity accept SEND_MULTIPLE of any image type.
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        images.addDataType("image/*");
        shadowOf(PedoApp.getInstance().getPackageManager()).addIntentFilterForActivity(MOMENTS, images);
        TrackLog track = RecordedTrack.save();
        // Taken before the flow, so that the last assert can show the share left the photo file
        // unchanged.
        long photoBytes = new File(AppUtils.getPhotoDir(), "IMG_1.webp").length();
        TravelDetailActivity detail = TestSupport.launch(TravelDetailActivity.class,
                new Intent().putExtra("trackid", track.getId())).get();
        Outdoor.tap(detail.findViewById(R.id.tv_photos));
        PhotoSwitchActivity viewer = TestSupport.launch(PhotoSwitchActivity.class, TestSupport.nextStarted(detail)).get();

        RecyclerView strip = viewer.findViewById(R.id.photoList);
        // The strip fills asynchronously, so each poll advances the main looper 100 ms until both
        // photos are bound, for up to 5 s.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return strip.getChildCount() == 2;
        }, 5000);
        // Both photos are selected by plain clicks before the map button is tapped.
        TestSupport.click(strip.getChildAt(0).findViewById(R.id.photo));
        TestSupport.click(strip.getChildAt(1).findViewById(R.id.photo));

        Outdoor.tap(viewer.findViewById(R.id.btnPhotoMap));
        Intent compose = TestSupport.nextStarted(viewer);
        SharePhotoMapActivity mapScreen = TestSupport.launch(SharePhotoMapActivity.class, compose).get();
        // Answering the dialog and idling for a second lets the map screen write map.png to the
        // cache and finish.
        Outdoor.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)); // 隐藏地图信息吗？
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mapScreen.isFinishing());
        assertTrue(new File(AppUtils.getCachePath("map.png")).length() > 0);
        // The map screen's result code and intent are handed to the viewer by hand, and afterwards
        // the map button must be gone.
        shadowOf(viewer).receiveResult(compose, shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
        assertEquals(View.GONE, viewer.findViewById(R.id.btnPhotoMap).getVisibility());

        Outdoor.tap(viewer.findViewById(R.id.btnSharePhotoToWeChat2));
        Intent moments = TestSupport.nextStarted(viewer);
        assertEquals(MOMENTS, moments.getComponent());
        ArrayList<Uri> shared = moments.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two photos plus the map give three streams, with the map at index 1 between them.
        assertEquals(3, shared.size());
        assertTrue(shared.get(1).getPath().endsWith("map.png"));
        // The track is read through Model.load, so the shared flag is checked on the saved row.
        assertTrue(((TrackLog) Model.load(TrackLog.class, track.getId())).getTrackData().isShared());
        assertEquals(photoBytes, new File(AppUtils.getPhotoDir(), "IMG_1.webp").length()); // the photo itself is kept as taken
    }

}
