package mobi.ixvaren.app.pedometer.diet;

import static mobi.ixvaren.app.pedometer.diet.Diet.row;
import static mobi.ixvaren.app.pedometer.diet.Diet.tap;
import static mobi.ixvaren.app.pedometer.diet.Diet.text;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.launch;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.nextStarted;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prironor.photopicker.PhotoPickerActivity;
import com.yalantis.ucrop.UCrop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CalorieImgResultActivity;
import mobi.ixvaren.app.pedometer.ui.CommonToolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tool grid's photo tile: a food photo picked from the gallery is cropped by uCrop, uploaded
 * under the progress ring, and the foods the server recognises in it are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class) // the upload dialog shows the photo
public class PhotoCalorieTest {

    /** The gallery: mounted storage and one picture saved through MediaStore, as a camera app does. */
    private static File galleryPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "lunch.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File photo;
        try (Cursor c = media.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(0));
        }
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    @Test
    public void aCroppedFoodPhotoIsRecognised() throws Exception {
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = galleryPhoto();
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // as MainActivity, which opens the tool grid, does on start
        CommonToolActivity tools = launch(CommonToolActivity.class, new Intent()).get();

        Diet.idle(100);
        tap((View) Diet.find(tools.findViewById(R.id.recycler_view), TextView.class, tools.getString(R.string.tool_calorie_img)).getParent());
        Intent toPicker = nextStarted(tools);
        PhotoPickerActivity picker = launch(PhotoPickerActivity.class, toPicker).get();
        RecyclerView grid = picker.findViewById(R.id.photo_gridview);
        waitUntil(() -> grid.getAdapter() != null, 5000);
        tap(row(grid, 1)); // after the camera tile
        tap(picker.findViewById(R.id.commit));
        shadowOf(tools).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // uCrop gets the photo and a square of at most 600 px to fill; it answers with the crop
        Intent toCrop = nextStarted(tools);
        assertEquals(Uri.fromFile(photo), toCrop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(600, toCrop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        Uri cropped = toCrop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(tools).receiveResult(toCrop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        // the upload dialog shows the photo in its ring until the answer comes (its spinning makes
        // Robolectric's clock run, so it is looked at before the main looper runs again)
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing() && upload.findViewById(R.id.mp3_progress).isShown());
        Intent[] result = new Intent[1];
        waitUntil(() -> {
            Diet.idle(100);
            return (result[0] = nextStarted(tools)) != null;
        }, 15000);
        assertFalse(upload.isShowing());
        assertEquals(cropped.getPath(), result[0].getStringExtra("img"));
        CalorieImgResultActivity foods = launch(CalorieImgResultActivity.class, result[0]).get();
        RecyclerView list = foods.findViewById(R.id.resultList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("西红柿炒鸡蛋", text(row(list, 0), R.id.name));
        assertEquals("86大卡/100克", text(row(list, 0), R.id.calorie));
        assertEquals("82.0%可能", text(row(list, 0), R.id.probability));
    }
}
