package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prironor.photopicker.PhotoPickerActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.ShareDesignActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main's share button composes today's card; the user's own photo as background gives palette colours for the text; the QQ buttons share it. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {

    @Test
    public void shareButtonShowsTodaysCardAndAPhotosPaletteColoursItsText() throws Exception {
        Social.startServer();
        DailyLog today = PedoUtils.getOrCreateTodayLog();
        today.steps = 4321;
        today.activedTime = 3725000;
        today.distance = 2500;
        today.save();
        MainActivity main = Social.startMain();
        ShareDesignActivity design = TestSupport.launch(ShareDesignActivity.class, Social.click(main, main.findViewById(R.id.share_btn))).get();

        assertEquals("计步", text(design, R.id.txt_step_title));
        assertEquals("👣 4321步", text(design, R.id.txt_step_steps));
        assertEquals("⏱ 01:02:05", text(design, R.id.txt_step_time));
        assertEquals("↔ 2.50公里", text(design, R.id.txt_step_distance));
        List<View> card = new ArrayList<>(); // what is shared: the background with the texts over it
        Social.collect(design.getShareView(), card);
        SimpleDraweeView background = design.findViewById(R.id.img_share);
        assertTrue(card.contains(background) && card.contains(design.findViewById(R.id.txt_step_title)));
        // It opens over a random picture of the server's gallery (the decoding itself needs Fresco's native code).
        TestSupport.waitUntil(() -> String.valueOf(background.getController()).contains(":10080/gallery/"), 5000);

        // The user's own photo replaces the background: its palette adds four colours to the five fixed ones.
        Intent toPicker = Social.click(design, design.findViewById(R.id.btn_select_image));
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        File photo = new File(design.getFilesDir(), "me.png");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(design).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(List.of(photo.getPath()))));
        RecyclerView swatches = design.findViewById(R.id.rc_context_color);
        TestSupport.waitUntil(() -> swatches.getChildCount() == 9, 5000);
        View fromPhoto = swatches.getChildAt(5);
        Social.tap(fromPhoto);
        int colour = ((ColorDrawable) fromPhoto.findViewById(R.id.color_view).getBackground()).getColor();
        for (int id : new int[]{R.id.txt_step_title, R.id.txt_step_steps, R.id.txt_step_time, R.id.txt_step_distance}) {
            assertEquals(colour, ((TextView) design.findViewById(id)).getCurrentTextColor());
        }

        // Each QQ button hands the card to its own target.
        assertEquals("qzone", Social.click(design, design.findViewById(R.id.btn_qqZone)).getStringExtra("to"));
        assertEquals("qq", Social.click(design, design.findViewById(R.id.btn_qqFriends)).getStringExtra("to"));
    }

    private static String text(ShareDesignActivity design, int id) {
        return ((TextView) design.findViewById(id)).getText().toString();
    }
}
