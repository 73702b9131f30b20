package mobi.ixvaren.app.pedometer.tools;

import static org.junit.Assert.assertEquals;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.RopeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tool grid reaches rope skipping (the session itself: data/SportsSessionTest). */
@RunWith(RobolectricTestRunner.class)
public class ToolGridTest {

    @Test
    public void theRopeTileOpensRopeSkipping() {
        assertEquals(RopeActivity.class.getName(), ToolScreens.openTool(R.string.tool_rope).getComponent().getClassName());
    }
}
