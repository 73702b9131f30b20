/*
 * Robolectric test of making and publishing a skin in SkinEditActivity opened with "new" set. It
 * picks blue for the main background colour from a colour dialog. For the dashboard background it
 * answers the photo picker and then uCrop with generated JPEGs. It names the skin and taps the
 * header button, then waits for the progress dialog's stored message. The saved Skin row must be
 * the user's own, with its file downloaded and blue in its data, and the server's detail must hold
 * the colour and a photo.
 */
package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.SkinEditActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A skin made in SkinEditActivity from colours and a background is published and stored as the user's own. */
@RunWith(RobolectricTestRunner.class)
public class PublishSkinTest {

    @Test
    public void aSkinMadeFromAColourAndAPhotoIsPublishedAndStoredAsTheUsersOwn() throws Exception {
        TestSupport.startServer();
        // The "new" extra opens the editor for a fresh skin rather than an existing one.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), SkinEditActivity.class).putExtra("new", true);
        SkinEditActivity edit = TestSupport.launch(SkinEditActivity.class, create).get();
        ListView rows = edit.findViewById(R.id.skin_edit_list);

        // Tapping the colour view of the row named 主背景色 opens the colour dialog searched below.
        TestSupport.tap(Skins.row(rows, R.id.name_view, "主背景色").findViewById(R.id.color_view));
        ArrayList<View> blue = new ArrayList<>();
        // Colour choices are found by content description, and the first view described as #0000FF
        // is tapped.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(blue, "#0000FF", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        TestSupport.tap(blue.get(0));

        // the background: a photo from the picker, squared in uCrop
        TestSupport.tap(Skins.row(rows, R.id.name_view, "仪表盘背景").findViewById(R.id.upload_view));
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg"));
        // The upload tap started the picker; its Intent is taken so the result can be returned to
        // that same request.
        Intent picker = shadowOf(edit).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        // The picker's answer is a path list under "picker_result", which leads the screen to
        // start uCrop next.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Uri square = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writing a JPEG at uCrop's output path stands in for the crop, so a real file exists when
        // the result comes back.
        jpeg(new File(square.getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, square));

        ((EditText) edit.findViewById(R.id.skin_generate_name)).setText("Sunset J62");
        // The header's right button starts publishing, which shows the progress dialog read next.
        TestSupport.tap(edit.findViewById(R.id.header_right_btn));
        Dialog progress = ShadowDialog.getLatestDialog();
        String stored = edit.getString(R.string.t_uploader_changed);
        TestSupport.waitUntil(() -> {
            // Settling on each poll lets delayed uploader work run; without it the message could
            // stay unchanged until the 20000 ms wait runs out.
            TestSupport.settle(); // lets the uploader's delayed readiness queries come due
            return stored.equals(((TextView) progress.findViewById(R.id.msg_icon)).getText().toString());
        }, 20000);

        Skin mine = new Select().from(Skin.class).where("name = ?", "Sunset J62").executeSingle();
        assertTrue(mine.isOwner);
        assertTrue(PedoUtils.isSkinFileDownloaded(mine.skinFile));
        // Choosing #0000FF is stored as 0xff0000ff, blue with full alpha added.
        assertEquals(0xff0000ff, new Gson().fromJson(mine.data, SkinData.class).getMainBgColor());
        JsonObject built = Skins.json(TestSupport.http("/theme/detail/" + mine.skinPackage, null));
        // The server returns the same colour as lowercase text with the ff alpha prefix.
        assertEquals("#ff0000ff", built.get("main_bg_color").getAsString());
        assertEquals(1, built.get("photo").getAsInt()); // the photo went up as the background
    }

    /**
     * Writes a black 64 by 64 RGB JPEG, creating parent directories first, and returns the same
     * File.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
