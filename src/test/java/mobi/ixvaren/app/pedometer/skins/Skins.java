package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.SkinManagerActivity;
import mobi.ixvaren.app.pedometer.ui.SkinPreviewActivity;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** What the skin tests share: themes other devices publish, what the server holds, taps and views. */
final class Skins {
    private Skins() {
    }

    /** Publishes a theme as another device would and waits until its package is built; returns the package. */
    static String publish(String name, String colors) throws Exception {
        JsonObject up = json(TestSupport.http("/theme/upload2", "uuid=other-device&theme_name=" + URLEncoder.encode(name, "UTF-8")
                + "&" + colors.replace("#", "%23")));
        String pkg = up.get("packageName").getAsString();
        for (int i = 0; i < 500 && json(TestSupport.http("/theme/ready", "theme_package=" + pkg)).get("ready").getAsInt() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, json(TestSupport.http("/theme/ready", "theme_package=" + pkg)).get("ready").getAsInt());
        return pkg;
    }

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** The texts of the views with this id, row by row. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The row of the list whose view with this id shows the text. */
    static View row(ViewGroup list, int id, String text) {
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The list's rows, all laid out (the list is made tall enough to hold them). */
    static List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Opens the skin screen as Main's drawer row does (Main has set up Fresco by then). */
    static SkinManagerActivity openSkinManager() {
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco();
        return TestSupport.launch(SkinManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinManagerActivity.class)).get();
    }

    /** Taps the skin screen's tab of this page (0 mine, 1 recommended, 2 search). */
    static void openPage(SkinManagerActivity screen, int position) {
        TestSupport.tap(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(position));
    }

    /** The view of the skin screen's page (0 mine, 1 recommended, 2 search). */
    static View page(SkinManagerActivity screen, int position) {
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /** Opens the skin screen, then the preview of the named skin from the recommended page. */
    static SkinPreviewActivity openPreview(String name) {
        SkinManagerActivity screen = openSkinManager();
        openPage(screen, 1);
        ViewGroup hot = page(screen, 1).findViewById(R.id.skin_list);
        TestSupport.waitUntil(() -> row(hot, R.id.skin_name, name) != null, 10000);
        TestSupport.tap(row(hot, R.id.skin_name, name).findViewById(R.id.skin_preview));
        SkinPreviewActivity preview = TestSupport.launch(SkinPreviewActivity.class, TestSupport.nextStarted(screen)).get();
        TestSupport.onTop(preview);
        return preview;
    }
}
