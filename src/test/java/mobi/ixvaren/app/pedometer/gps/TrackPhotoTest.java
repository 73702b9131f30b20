/*
 * Records a short walk, takes a photo through the camera intent, and checks the saved Photo row,
 * its map marker and its caption edit. The camera's part is played by writing a JPEG to the
 * EXTRA_OUTPUT uri and returning RESULT_OK, and the preview's result is handed back the same way.
 * Data flows from the fixes and steps into the track, from the camera result into the Photo row,
 * and from the preview into that row's description.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.baidu.mapapi.map.MapView;

import java.io.File;
import java.io.OutputStream;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;
import mobi.ixvaren.app.pedometer.ui.PhotoPreviewActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A photo taken on a walk is kept with its place, marked on the map and captioned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackPhotoTest {

    @Test
    public void photoIsSavedWithItsPlaceMarkedAndCaptioned() throws Exception {
        Outdoor.startPedometer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GpsActivity gps = Outdoor.open(0);
        // Two fixes at one spot, then 20 steps and a fix 0.001° away; tracked(20) waits until the
        // newest track row holds those steps, so the photo has a track to join.
        Outdoor.fix(30.0, 120.0);
        Outdoor.fix(30.0, 120.0);
        Outdoor.walk(20);
        Outdoor.fix(30.001, 120.001);
        TrackLog track = Outdoor.tracked(20);

        Outdoor.tap(gps.findViewById(R.id.button_picture));
        ShadowActivity.IntentForResult camera = shadowOf(gps).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 1600 x 1200 green JPEG written through the content resolver to the intent's output uri
        // stands for the camera's shot.
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (OutputStream out = gps.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gps).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Photo photo = new Select().from(Photo.class).executeSingle();
        assertEquals(track.getId(), photo.trackLog.getId());
        // The photo takes the latest fix, 30.001, 120.001, rather than the first.
        assertEquals(30.001, photo.latitude, 1e-9);
        assertEquals(120.001, photo.longitude, 1e-9);
        assertTrue(new File(AppUtils.getPhotoDir(), photo.photoFile).exists());

        MapView map = gps.findViewById(R.id.mapview);
        assertEquals(1, MapProbe.markers(map).size());
        // Tapping the only marker must start the preview for a result.
        MapProbe.tap(map, MapProbe.markers(map).get(0));
        ShadowActivity.IntentForResult open = shadowOf(gps).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), open.intent.getComponent().getClassName());
        PhotoPreviewActivity preview = TestSupport.launch(PhotoPreviewActivity.class, open.intent).get();
        ((EditText) preview.findViewById(R.id.wpp_desc)).setText("西湖边");
        // The new caption reaches the database only after the preview's result is delivered back
        // to the GPS screen.
        Outdoor.tap(preview.findViewById(R.id.wpp_start));
        shadowOf(gps).receiveResult(open.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("西湖边", ((Photo) Photo.load(Photo.class, photo.getId())).description);
    }
}
