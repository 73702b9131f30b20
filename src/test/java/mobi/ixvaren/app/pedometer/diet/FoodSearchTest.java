/*
 * Opens the text search from the calorie screen and waits for the hot-word tags to load. A search
 * for 鸡 then fills one page of 20 results, and scrolling to the end loads the remaining 4 through
 * the list's load-more footer.
 */
package mobi.ixvaren.app.pedometer.diet;

import static mobi.ixvaren.app.pedometer.diet.Diet.row;
import static mobi.ixvaren.app.pedometer.diet.Diet.tap;
import static mobi.ixvaren.app.pedometer.diet.Diet.text;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.launch;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.nextStarted;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import co.lujun.androidtagview.TagContainerLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CalorieActivity;
import mobi.ixvaren.app.pedometer.ui.CalorieTextResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text search shows the server's hot words and pages of results. */
@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {

    @Test
    public void searchShowsHotWordsAndPagesOfResults() throws Exception {
        TestSupport.startServer();
        CalorieActivity calorie = launch(CalorieActivity.class, new Intent()).get();
        tap(calorie.findViewById(R.id.textBut));
        // The text button only starts an intent, and the search screen is launched from it.
        CalorieTextResultActivity search = launch(CalorieTextResultActivity.class, nextStarted(calorie)).get();

        TagContainerLayout hot = search.findViewById(R.id.tags_suggested);
        // foods logged so far come first, then the server's six suggestions
        waitUntil(() -> hot.getChildCount() >= 6, 5000);
        // The server's suggestions come last, so the final tag is the last of its six.
        assertEquals("香蕉", hot.getTagText(hot.getChildCount() - 1));

        EditText input = search.findViewById(R.id.input_field);
        input.setText("鸡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        XRecyclerView list = search.findViewById(R.id.input_result_list);
        // 24 foods hold 鸡, 20 a page; the list adds a refresh header and a load-more footer
        waitUntil(() -> list.getAdapter().getItemCount() == 2 + 20, 5000);
        // Row 1 skips the refresh header; results are shown as kcal per 100 g.
        assertEquals("鸡蛋", text(row(list, 1), R.id.name));
        assertEquals("144大卡/100克", text(row(list, 1), R.id.calorie));

        // Scrolling far past the end brings the footer into view, which asks for the next page.
        list.smoothScrollBy(0, 100000);
        waitUntil(() -> {
            // Idling the main looper on each check lets the page's answer reach the adapter.
            Diet.idle(100);
            // The total count of 26 is 24 results plus the header and footer.
            return list.getAdapter().getItemCount() == 2 + 24;
        }, 5000);
    }
}
