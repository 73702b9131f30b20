/*
 * Exercises the heart-rate belt tool against HeartBelt, registered through @Config so that scans
 * find the belt and GATT connections reach it. The tests cover four cases: pairing from the setup
 * screen, recording from a belt already saved, a saved belt that never answers, and charting a
 * recording written directly with RecordStore. Each belt test calls HeartBelt.switchOn before
 * launching a screen. Paired belts live in the HeartEquipment table and recordings are files under
 * AppUtils.getHeartDir(), and the tests read both back to check what the screens did.
 */
package mobi.ixvaren.app.pedometer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;

import java.io.File;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.HeartAnalysisActivity;
import mobi.ixvaren.app.pedometer.ui.HeartSetupActivity;
import mobi.ixvaren.app.pedometer.ui.HeartToolActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.store.Record;
import mobi.ixvaren.app.pedometer.utils.store.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The heart-rate belt tool, with the belt stood in by Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeartBelt.Adapter.class)
public class HeartRateToolTest {

    private static String text(ListView list, int row, int id) {
        // ListView child indexes count visible rows only, so this reads the row at position 0
        // while the list's top is on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The belt as the setup screen saves it once paired. */
    private static void saveTheBelt() {
        // The same address and name that switchOn gives the device, so the tool treats this row as
        // that belt.
        HeartEquipment saved = new HeartEquipment();
        saved.addr = HeartBelt.ADDRESS;
        saved.name = "HRM-Pro";
        saved.save();
    }

    @Test
    public void setupScansConnectsAndSavesTheBelt() {
        // switchOn enables the adapter, makes BleService bindable and puts the belt nearby, all
        // before the tool starts.
        HeartBelt belt = HeartBelt.switchOn("HRM-Pro");
        HeartToolActivity tool = TestSupport.launch(HeartToolActivity.class, ToolScreens.openTool(R.string.tool_heart)).get();
        ToolScreens.click(tool, R.id.setup_tv);
        HeartSetupActivity setup = TestSupport.launch(HeartSetupActivity.class, TestSupport.nextStarted(tool)).get();

        // The adapter shadow posts the scan result to the main looper, and the found list shows
        // the belt by the next assertion.
        ToolScreens.click(setup, R.id.btn_refresh);
        ListView found = setup.findViewById(R.id.list_pair_heart_devices);
        assertEquals("HRM-Pro", text(found, 0, R.id.title_view));
        // A touch on the row, not performItemClick, so the list's own touch handling picks the
        // belt.
        TestSupport.tapRow(found, 0);
        // One second of looper time covers the posted connection callback and the app enabling
        // notifications. notifying() checks the client-config descriptor for
        // ENABLE_NOTIFICATION_VALUE.
        ToolScreens.idleFor(1000);
        assertTrue(belt.notifying());
        // One notified measurement of 72 is enough for the saved row's note to read 72bpm.
        belt.beat(72);

        HeartEquipment saved = new Select().from(HeartEquipment.class).executeSingle();
        assertEquals(HeartBelt.ADDRESS + " HRM-Pro", saved.addr + " " + saved.name);
        ListView savedList = setup.findViewById(R.id.list_saved_heart_devices);
        assertEquals("连接成功，72bpm", text(savedList, 0, R.id.note_view));
        // Once paired, the belt moves from the found list to the saved list.
        assertEquals(0, found.getCount());

        ToolScreens.click(savedList.getChildAt(0).findViewById(R.id.remove_view));
        // Removing the row also deletes its HeartEquipment row.
        assertEquals(0, savedList.getCount());
        assertEquals(0, new Select().from(HeartEquipment.class).count());
    }

    @Test
    public void aSavedBeltsRatesAreChartedRecordedAndListed() throws Exception {
        HeartBelt belt = HeartBelt.switchOn("HRM-Pro");
        saveTheBelt();
        HeartToolActivity tool = TestSupport.launch(HeartToolActivity.class, ToolScreens.openTool(R.string.tool_heart)).get();
        // No taps happen before this: launching with a saved belt is enough for the tool to
        // connect and enable notifications.
        ToolScreens.idleFor(1000);
        assertTrue(belt.notifying());

        ToolScreens.click(tool, R.id.start_btn);
        // The tool plots (and records) one averaged point every 5 s of the wall clock.
        LineChart chart = tool.findViewById(R.id.heart_chart);
        // Every poll notifies another 80, so each 5 s window has samples to average. waitUntil
        // stretches the 8000 ms to at least 30 s.
        TestSupport.waitUntil(() -> {
            belt.beat(80);
            return chart.getData() != null;
        }, 8000);
        assertEquals(80f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        // The second tap on the same button stops the recording, and the check below then reads
        // its file.
        ToolScreens.click(tool, R.id.start_btn);

        File[] files = new File(AppUtils.getHeartDir()).listFiles();
        assertEquals(1, files.length);
        RecordStore.Header header = new RecordStore(files[0].getPath()).getHeader();
        // One averaged point of 80 gives a header count of 1 and a maximum of 80.
        assertEquals("1 80", header.getCount() + " " + header.getMaxValue());
        ListView records = tool.findViewById(R.id.file_list_lv);
        assertEquals(1, records.getCount());

        ToolScreens.click(records.getChildAt(0).findViewById(R.id.btn_delete));
        assertEquals(0, records.getCount());
        // Deleting from the list removes the recording file from disk too.
        assertFalse(files[0].exists());
    }

    @Test
    public void aSavedBeltThatNeverAnswersIsNotTakenAsConnected() {
        HeartBelt.switchOn("HRM-Pro");
        // A no-op interceptor replaces the belt's accept, so the connection notice is never posted
        // and the link stays down.
        shadowOf(HeartBelt.Adapter.nearby).setGattConnectionInterceptor(gatt -> { }); // out of reach
        saveTheBelt();
        TestSupport.launch(HeartToolActivity.class, ToolScreens.openTool(R.string.tool_heart)).get();
        ToolScreens.idleFor(1000);
        // The connect request went out, but only the belt's answer makes the link count as up,
        // so reconnect() can still try again.
        assertFalse(PedoApp.getInstance().getHeartController().isConnected());
    }

    @Test
    public void aListedRecordingIsChartedWithItsHighestLowestAndAverage() throws Exception {
        // The file is named by its start time with a .hrt suffix. The loop below writes values 70,
        // 80 and 90, 5 s apart.
        RecordStore store = new RecordStore(AppUtils.getHeartDir() + File.separator + "1700000000000.hrt");
        for (int i = 0; i < 3; i++) {
            store.append(new Record(1700000000000L + i * 5000, 70 + 10 * i, 0));
        }
        store.close();
        HeartToolActivity tool = TestSupport.launch(HeartToolActivity.class, ToolScreens.openTool(R.string.tool_heart)).get();
        // Tapping the only listed recording starts the analysis screen, which is then launched
        // from that intent.
        TestSupport.tapRow(tool.findViewById(R.id.file_list_lv), 0);
        HeartAnalysisActivity analysis = TestSupport.launch(HeartAnalysisActivity.class, TestSupport.nextStarted(tool)).get();

        LineChart chart = analysis.findViewById(R.id.chart);
        assertEquals(3, chart.getData().getEntryCount());
        assertEquals(90f, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        StringBuilder limits = new StringBuilder();
        for (LimitLine line : chart.getAxisLeft().getLimitLines()) {
            limits.append(line.getLabel()).append(' ');
        }
        // The limit-line labels hold the highest 90, the lowest 70 and the mean (70 + 80 + 90) / 3
        // = 80. Each label is followed by the space the builder appends.
        assertEquals("最高:90 最低:70 平均:80 ", limits.toString());
    }
}
