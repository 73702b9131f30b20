package mobi.ixvaren.app.pedometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's own queries on its models, over the ORM that PedoApp opens. */
@RunWith(RobolectricTestRunner.class)
public class ModelQueriesTest {

    @Test
    public void todaysLogIsFoundUpdatedAndDeletedThroughTheAppsQueries() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        DailyLog log = new DailyLog();
        log.logDate = Integer.parseInt(today);
        log.steps = 1234;
        log.save();

        DailyLog found = PedoUtils.getTodayLog();
        assertEquals(log.getId(), found.getId());
        assertEquals(1234, found.steps);
        assertEquals(log.getId(), PedoUtils.getOrCreateTodayLog().getId());

        found.steps = 2000;
        found.distance = 1500.5;
        found.save();
        DailyLog again = PedoUtils.queryDailyLog(today);
        assertEquals(2000, again.steps);
        assertEquals(1500.5, again.distance, 1e-9);

        HourLog hour = PedoUtils.getOrCreateHourLog(again);
        hour.steps = 7;
        hour.save();
        assertEquals(7, PedoUtils.getOrCreateHourLog(again).steps);
        assertEquals(1, again.hourLogs().size());

        again.delete();
        assertNull(PedoUtils.getTodayLog());
        assertNull(PedoUtils.queryDailyLog(today));
    }
}
