package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.TravelActivity;
import mobi.ixvaren.app.pedometer.ui.TravelSearchActivity;
import mobi.ixvaren.app.pedometer.ui.travel.RemoteTravelListFragment;
import mobi.ixvaren.app.pedometer.ui.travel.TrackPhotoListFragment;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel stories are listed newest, nearest and favoured, beside my photo tracks; one day's album is shown. */
@RunWith(RobolectricTestRunner.class)
public class TravelBrowseTest {

    @Test
    public void remoteAndLocalTravelsAreListedAndADaysAlbumShown() throws Exception {
        TestSupport.startServer();
        Content.publish("j71_near", "{\"title\":\"J71 近处\",\"latitude\":31.2,\"longitude\":121.4}");
        Content.publish("j71_far", "{\"title\":\"J71 远方\",\"latitude\":45.7,\"longitude\":126.6}");
        String uuid = DeviceIdentifier.getInstance(PedoApp.getInstance()).getId().toString();
        TestSupport.http("/wb/travels_addfavor/" + Content.travelId("J71 近处") + "/" + uuid, null);
        track(20240501, "J71 西湖");
        track(20240502, "J71 太湖");
        PedoApp.getInstance().updateLocation(new GpsLocation("中国", "上海", "上海", "", "", "", 31.0, 121.0));

        TravelActivity travel = TestSupport.launch(TravelActivity.class, new Intent().putExtra("page", 1)).get();
        assertEquals(Arrays.asList("J71 太湖", "J71 西湖"), tracks(travel)); // newest track first
        ViewGroup remote = list(travel, RemoteTravelListFragment.class, R.id.mRecyclerView);
        assertOrder(remote, "J71 远方", "J71 近处"); // newest first
        ViewGroup filters = (ViewGroup) ((ViewGroup) remote.getParent()).findViewById(R.id.filter_group);
        assertEquals("附近", ((TextView) filters.getChildAt(3)).getText().toString());
        touch(filters.getChildAt(3));
        assertOrder(remote, "J71 近处", "J71 远方");
        touch(filters.getChildAt(5)); // favourites
        TestSupport.waitUntil(() -> Content.texts(remote, R.id.text_title).contains("J71 近处"), 10000);
        assertTrue(!Content.texts(remote, R.id.text_title).contains("J71 远方"));

        TravelSearchActivity day = TestSupport.launch(TravelSearchActivity.class,
                new Intent().putExtra("log_date", "20240501")).get();
        assertEquals("5.1日行摄相册", ((TextView) day.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("J71 西湖"), tracks(day));
    }

    private static List<String> tracks(FragmentActivity screen) {
        return Content.texts(list(screen, TrackPhotoListFragment.class, R.id.listView), R.id.summaryTextView);
    }

    private static void track(int date, String photoText) {
        DailyLog log = new DailyLog();
        log.logDate = date;
        log.save();
        TrackLog track = new TrackLog();
        track.dailyLog = log;
        track.save();
        Photo photo = new Photo();
        photo.trackLog = track;
        photo.photoFile = date + ".jpg";
        photo.description = photoText;
        photo.save();
    }

    private static void assertOrder(ViewGroup list, String first, String second) {
        TestSupport.waitUntil(() -> Content.texts(list, R.id.text_title).contains(second)
                && Content.texts(list, R.id.text_title).indexOf(first) >= 0, 10000);
        List<String> titles = Content.texts(list, R.id.text_title);
        assertTrue(titles.toString(), titles.indexOf(first) < titles.indexOf(second));
    }

    private static void touch(View item) {
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.settle();
    }

    private static ViewGroup list(FragmentActivity screen, Class<? extends Fragment> kind, int id) {
        TestSupport.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }
}
