/*
 * Lists the locally stored tracks that have at least one photo, newest track id first, optionally
 * limited to one day's log, and opens a detail screen when one is tapped. onCreateView counts
 * photos per track in the database, loads each TrackLog and wraps it in a TrackEntry. The adapter
 * reads the same entries list. When the detail screen returns with request code 6, the matching
 * entry is removed or its new title is saved, and then the adapter is told to refresh.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.travel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import java.util.Iterator;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.TravelDetailActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.TravelLogAdapter;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;

/**
 * 我的精彩旅程
 */
public class TravelMyFragment extends BaseFragment {

    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
     */
    private List<TrackEntry> entries = new ArrayList<>();

    private ListView listView;

    private WbError errorView;

    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel_my,
                container, false);


        errorView = (WbError) view.findViewById(R.id.wbError);


        // When this argument is present it is parsed as an integer day and only tracks whose daily
        // log has that date are kept; when absent, every track with photos is listed.
        String date = getArguments().getString("log_date");

        // Groups photo rows by track and keeps groups with a positive count, newest track id
        // first; each row yields a track id and its photo count.
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("select distinct track_log_id,count(*) as photo_count from photoes group by track_log_id having photo_count>0 order by track_log_id desc", null);
        entries.clear();
        while (cursor.moveToNext()) {
            Long trackLogId = cursor.getLong(cursor.getColumnIndex("track_log_id"));
            int photoCount = cursor.getInt(cursor.getColumnIndex("photo_count"));
            // One extra lookup per row loads the full TrackLog that the entry wraps.
            TrackLog trackLog = new Select().from(TrackLog.class).where("id=?", trackLogId).executeSingle();
            if (date != null) {
                // A track with no daily log is skipped whenever a date filter is set.
                if (trackLog.dailyLog != null && trackLog.dailyLog.logDate == Integer.parseInt(date)) {
                    entries.add(new TrackEntry(trackLog, photoCount));
                }
            } else {
                entries.add(new TrackEntry(trackLog, photoCount));
            }
        }
        cursor.close();

        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new TravelLogAdapter(this, entries);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                TrackEntry entry = entries.get(position);
                intent.putExtra("trackid", entry.trackId);
                intent.setClass(getActivity(), TravelDetailActivity.class);
                // Request code 6 is the one onActivityResult handles.
                startActivityForResult(intent, 6);
            }
        });

        // With nothing to list, the error view shows a camera hint.
        if (entries.size() == 0) {
            errorView.showError(R.string.iconfont_camera, "记录轨迹时拍照就能创建我的行摄相册~");
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The returned id picks the entry to update; the "act" extra decides between
                    // removal and a title edit.
                    long trackId = data.getLongExtra("trackid", -1);
                    TrackEntry matched = null;
                    String act = data.getStringExtra("act");
                    for (Iterator<TrackEntry> it = this.entries.iterator(); it.hasNext(); ) {
                        TrackEntry entry = it.next();
                        if (entry.trackId == trackId) {
                            matched = entry;
                            if ("delete".equals(act)) {
                                // Removal goes through the iterator so the loop can go on safely
                                // after changing the list.
                                it.remove();
                            }else if ("edit".equals(act)){
                                String title = data.getStringExtra("title");
                                // The title is written into the track data, which is stored back
                                // on the TrackLog and saved to the database, so the change
                                // outlives this screen.
                                TrackLog trackLog = entry.getTrackLog();
                                TrackData trackData = trackLog.getTrackData();
                                trackData.setTravelTitle(title);
                                trackLog.setTrackData(trackData);
                                trackLog.save();
                            }
                            // Only the first entry with a matching id is handled.
                            break;
                        }
                    }
                    // only refresh when the returned track is in the list
                    if (matched != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Holds a track id and its photo count, plus a weak reference to the loaded TrackLog so memory
     * can reclaim it; getTrackLog reloads the record by id when the reference has been cleared.
     */
    public static class TrackEntry {
        public long trackId;
        public int photoCount;
        private WeakReference<TrackLog> trackLogRef;

        public TrackEntry(TrackLog trackLog, int photoCount) {
            trackId = trackLog.getId();
            this.photoCount = photoCount;
            trackLogRef = new WeakReference<>(trackLog);
        }

        public TrackLog getTrackLog() {
            TrackLog val = trackLogRef != null ? trackLogRef.get() : null;
            if (val == null) {
                // The lookup result is cached again in a fresh weak reference for later calls.
                val = new Select().from(TrackLog.class).where("id=?", trackId).executeSingle();
                trackLogRef = new WeakReference<TrackLog>(val);
            }
            return val;
        }
    }
}
