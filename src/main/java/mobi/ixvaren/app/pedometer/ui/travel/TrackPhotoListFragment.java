/*
 * Lists local tracks that have at least one photo, highest track id first, optionally limited to
 * one day given by the log_date argument, and opens TravelDetailActivity for a tapped track.
 * Tracks are found with a grouped SQL count over the photo table, then each TrackLog is loaded by
 * id and wrapped in a TrackItem. The detail screen is started for result with request code 6. Its
 * reply either removes the item or saves a new title into the track's data, and then the list is
 * redrawn.
 */
package mobi.ixvaren.app.pedometer.ui.travel;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.TravelDetailActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.TrackLogAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;

public class TrackPhotoListFragment extends BaseFragment {
    private ListView listView;
    private List<TrackItem> tracks = new ArrayList<>();
    private WbError emptyView;
    private BaseAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                long trackId = data.getLongExtra("trackid", -1);
                String act = data.getStringExtra("act");
                for (TrackItem item : tracks) {
                    if (item.trackId == trackId) {
                        if ("delete".equals(act)) {
                            // Removing inside the for-each works only because the break below
                            // leaves the loop at once; iterating on would throw
                            // ConcurrentModificationException.
                            tracks.remove(item);
                        } else if ("edit".equals(act)) {
                            String title = data.getStringExtra("title");
                            // getTrackLog may reload the log from the database if its weak
                            // reference was cleared, and the title is saved on whichever instance
                            // it returns.
                            TrackLog log = item.getTrackLog();
                            TrackData trackData = log.getTrackData();
                            trackData.setTravelTitle(title);
                            log.setTrackData(trackData);
                            log.save();
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_photo_list, container, false);
        emptyView = (WbError) view.findViewById(R.id.error);
        // Without the argument, tracks from every day are listed; when present, it must be a
        // numeric string, since each row parses it with Integer.parseInt.
        final String logDate = getArguments().getString("log_date");
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        tracks.clear();
        // Yields one row per track_log_id with its photo count, by descending id; a track with two
        // photos gives one row with photo_count 2.
        Cursor cursor = db.rawQuery("select distinct track_log_id,count(*) as photo_count from photoes group by " +
                "track_log_id having photo_count>0 order by track_log_id desc", null);
        while (cursor.moveToNext()) {
            long trackLogId = cursor.getLong(cursor.getColumnIndex("track_log_id"));
            int photoCount = cursor.getInt(cursor.getColumnIndex("photo_count"));

            TrackLog log = new Select().from(TrackLog.class).where("id=?", trackLogId).executeSingle();
            // Only the day filter consults the daily log; tracks without one are dropped when
            // filtering.
            if (logDate != null) {
                DailyLog dailyLog = log.dailyLog;
                if (dailyLog != null && dailyLog.logDate == Integer.parseInt(logDate))
                    tracks.add(new TrackItem(log, photoCount));
            } else
                tracks.add(new TrackItem(log, photoCount));
        }
        cursor.close();

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new TrackLogAdapter(this, tracks);
        listView.setAdapter((TrackLogAdapter) adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // This list has no header, so the position indexes tracks directly.
                intent.putExtra("trackid", tracks.get(position).trackId);
                intent.setClass(getActivity(), TravelDetailActivity.class);
                startActivityForResult(intent, 6);
            }
        });

        // Checked only when the view is built; a list emptied later by a deletion does not show
        // this message.
        if (tracks.size() == 0)
            emptyView.showError(R.string.iconfont_camera, "记录轨迹时拍照就能创建我的行摄相册~");
        return view;
    }

    /**
     * 列表项：轨迹id及对应轨迹日志的弱引用
     */
    public static class TrackItem {
        public long trackId;

        /**
         * A weak reference lets the TrackLog be collected while the item keeps its id to reload
         * it.
         */
        private WeakReference<TrackLog> trackLogRef;

        public TrackItem(TrackLog log, int photoCount) {
            this.trackId = log.getId();
            this.trackLogRef = new WeakReference<TrackLog>(log);
        }

        public TrackLog getTrackLog() {
            TrackLog log = trackLogRef != null ? trackLogRef.get() : null;
            if (log == null) {
                // After collection, the log is fetched again by id and the reference is renewed.
                log = new Select().from(TrackLog.class).where("id=?", trackId).executeSingle();
                trackLogRef = new WeakReference<TrackLog>(log);
                return log;
            }

            return log;
        }
    }
}
