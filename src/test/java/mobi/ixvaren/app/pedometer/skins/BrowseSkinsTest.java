/*
 * Robolectric test of the online skin lists in SkinManagerActivity. It publishes 21 skins and
 * records a search for "dune" so the server offers it as a tag. It then checks three things: the
 * hot list, page 1, shows 20 names and loads more when scrolling stops; on the search page,
 * tapping the dune tag lists only Dune J58; after clearing, tapping the swatch of Dune's
 * background colour lists only Dune J58 too.
 */
package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.lujun.androidtagview.TagContainerLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.SkinManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Online skins are listed by mode and page, and searched by tag and colour. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSkinsTest {

    @Test
    public void onlineSkinsAreListedPageByPageAndFoundByTagAndColour() throws Exception {
        TestSupport.startServer();
        // Twenty fillers plus Dune make 21 skins, one more than the 20 the first page is expected
        // to show, so Dune can only appear after the next page loads.
        for (int i = 0; i < 20; i++) {
            Skins.publish("Filler " + i, "main_bg_color=#ff101010");
        }
        Skins.publish("Dune J58", "main_bg_color=#ff7b1fa2");
        TestSupport.http("/theme/list2/search/1", "querys=dune"); // someone searched "dune": it becomes a tag

        SkinManagerActivity screen = Skins.openSkinManager();
        Skins.openPage(screen, 1);
        XRecyclerView hot = Skins.page(screen, 1).findViewById(R.id.skin_list);
        TestSupport.waitUntil(() -> Skins.texts(hot, R.id.skin_name).size() == 20, 10000);
        // Calling the scroll-state callback directly stands in for the user reaching the end of
        // the list, which triggers loading the next page.
        hot.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // scrolled to the end: the next page comes
        TestSupport.waitUntil(() -> Skins.texts(hot, R.id.skin_name).size() > 20, 10000);
        assertTrue(Skins.texts(hot, R.id.skin_name).contains("Dune J58"));

        Skins.openPage(screen, 2);
        View search = Skins.page(screen, 2);
        TagContainerLayout tags = search.findViewById(R.id.tag_list);
        TestSupport.waitUntil(() -> tags.getChildCount() > 0, 10000);
        // Walks the tags from index 0 until the text is exactly "dune", then taps that child view.
        int tag = 0;
        while (!"dune".equals(tags.getTagText(tag))) {
            tag++;
        }
        TestSupport.tap(tags.getChildAt(tag));
        ViewGroup found = search.findViewById(R.id.skin_list);
        TestSupport.waitUntil(() -> !Skins.texts(found, R.id.skin_name).isEmpty(), 10000);
        assertEquals(List.of("Dune J58"), Skins.texts(found, R.id.skin_name));

        // Clearing the search brings up the colour swatches in word_list, while results keep using
        // the same skin_list.
        TestSupport.tap(search.findViewById(R.id.clear_button));
        ViewGroup colours = search.findViewById(R.id.word_list);
        // 0xff7b1fa2 is the opaque form of the main_bg_color Dune was published with, so its
        // swatch appears once the colours load.
        TestSupport.waitUntil(() -> swatch(colours, 0xff7b1fa2) != null, 10000);
        TestSupport.tap(swatch(colours, 0xff7b1fa2));
        TestSupport.waitUntil(() -> !Skins.texts(found, R.id.skin_name).isEmpty(), 10000);
        assertEquals(List.of("Dune J58"), Skins.texts(found, R.id.skin_name));
    }

    /** The colour item showing this colour. */
    private static View swatch(ViewGroup colours, int color) {
        // Returns the first item whose text_view background colour equals the given value, or null
        // so waitUntil keeps polling; a background that is not a ColorDrawable throws.
        for (View item : Skins.rows(colours)) {
            if (((ColorDrawable) item.findViewById(R.id.text_view).getBackground()).getColor() == color) {
                return item;
            }
        }
        return null;
    }
}
