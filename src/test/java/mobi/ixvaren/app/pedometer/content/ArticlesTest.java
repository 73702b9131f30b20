/*
 * Runs the article screen end to end against the stub server: the list loads newest first, tapping
 * a row starts ArticleDetailActivity, and that screen toggles the favour state and downloads the
 * video. The test then opens the downloads tab and checks the new entry there. Each asynchronous
 * step is awaited with TestSupport.waitUntil, polling for up to 10000 ms.
 */
package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Media;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.ArticleActivity;
import mobi.ixvaren.app.pedometer.ui.ArticleDetailActivity;
import mobi.ixvaren.app.pedometer.ui.backpress.list.DownloadListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Articles are listed by page, one is shown and favourited, and its video is kept for offline viewing. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Test
    public void articlesAreListedShownFavouritedAndDownloaded() throws Exception {
        TestSupport.startServer();
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // done by MainActivity, which is open while the host shows articles
        ArticleActivity screen = TestSupport.launch(ArticleActivity.class, new Intent()).get();
        ViewGroup list = screen.findViewById(R.id.staggeredGridRecyclerview);
        TestSupport.waitUntil(() -> Content.texts(list, R.id.title).contains("健走姿势示范"), 10000);
        assertEquals("健走姿势示范", Content.texts(list, R.id.title).get(0)); // newest first

        TestSupport.tap(Content.row(list, R.id.title, "健走姿势示范"));
        Intent detail = TestSupport.nextStarted(screen);
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArticleDetailActivity shown = TestSupport.launch(ArticleDetailActivity.class, detail).get();
        assertEquals("健走姿势示范", ((TextView) shown.findViewById(R.id.detail_title)).getText().toString());
        TextView favour = shown.findViewById(R.id.article_favor_button);
        String before = favour.getText().toString();
        TestSupport.tap(favour);
        // Compares against the label from before the tap, so the check passes whichever way the
        // favour flips; it only requires a change.
        TestSupport.waitUntil(() -> !favour.getText().toString().equals(before), 10000);

        TestSupport.tap(shown.findViewById(R.id.article_download_button));
        // Each poll re-queries the Media table for the row keyed video101 and waits until its
        // status field reaches 1.
        TestSupport.waitUntil(() -> {
            Media m = new Select().from(Media.class).where("article_key=?", "video101").executeSingle();
            return m != null && m.status == 1;
        }, 10000);
        // executeSingle without a where clause returns the first Media row, so this check relies
        // on the download having created only one row.
        assertEquals(2048, ((Media) new Select().from(Media.class).executeSingle()).downloadSize);

        ViewGroup tabs = screen.findViewById(R.id.talk_tabs);
        // The tab strip's first child holds the tab views, and index 2 is the third tab.
        TestSupport.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(2)); // the downloads tab
        ViewGroup downloads = downloadList(screen);
        TestSupport.waitUntil(() -> !Content.texts(downloads, R.id.media_title_text).isEmpty(), 10000);
        assertEquals("健走姿势示范", Content.texts(downloads, R.id.media_title_text).get(0));
    }

    private static ViewGroup downloadList(ArticleActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadListFragment) {
                // The list is looked up inside the fragment because the downloads list reuses the
                // id of the article list, and screen.findViewById would return the first match it
                // finds.
                return f.getView().findViewById(R.id.staggeredGridRecyclerview);
            }
        }
        // Fails the test if switching tabs has not added a DownloadListFragment.
        throw new AssertionError("no download list");
    }
}
