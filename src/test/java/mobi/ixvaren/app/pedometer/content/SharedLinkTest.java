package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.ShareReceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link shared from another app is submitted as an article in the chosen category. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Test
    public void sharedTextOpensTheEditorToolWhichSubmitsTheLink() throws Exception {
        TestSupport.startServer();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://news.example/walking-j75");
        List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(ShareReceActivity.class.getName(), takers.get(0).activityInfo.name);

        ShareReceActivity screen = TestSupport.launch(ShareReceActivity.class, send).get();
        TextView link = screen.findViewById(R.id.linkTv);
        assertEquals("http://news.example/walking-j75", link.getText().toString());
        Spinner categories = screen.findViewById(R.id.category);
        TestSupport.waitUntil(() -> categories.getAdapter().getCount() == 2, 10000);
        assertEquals("饮食", categories.getAdapter().getItem(1));
        categories.setSelection(1);
        ((EditText) screen.findViewById(R.id.pwdTv)).setText("stub-editor");
        TestSupport.tap(screen.findViewById(R.id.okButton));
        TestSupport.waitUntil(() -> !link.getText().toString().startsWith("http"), 10000);
        assertTrue(link.getText().toString().contains("http://news.example/walking-j75")); // the new article's html, to edit

        assertTrue(TestSupport.http("/article/index/1/0", null).contains("walking-j75"));

        link.setText("<p>edited j75</p>");
        TestSupport.tap(screen.findViewById(R.id.okButton)); // the edited html goes up, then the tool closes
        TestSupport.waitUntil(screen::isFinishing, 10000);
        assertTrue(TestSupport.http("/article/index/1/0", null).contains("edited j75"));
    }
}
