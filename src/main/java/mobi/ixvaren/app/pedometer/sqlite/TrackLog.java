/*
 * ActiveAndroid entity for one recorded track in track_logs, linked to a daily log and a GPS
 * location row, with overall and walking-only totals. Per-kilometre records and extra track data
 * are stored as Gson JSON strings and decoded on every read. Photos sit in their own table and are
 * found through this row's id in track_log_id. The summary text is built from the totals and the
 * photo count, then cached.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import android.support.v4.util.ArrayMap;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.beans.KiloRecord;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

@Table(name = "track_logs")
public class TrackLog extends Model {

    @Column(name = "track_type")
    public int trackType;
    @Column(index = true, name = "daily_log_id")
    public DailyLog dailyLog;
    @Column(name = "log_time")
    public long startTime;
    @Column(name = "end_time")
    public long endTime;
    @Column(name = "actived_time")
    public int activedTime;
    @Column(name = "calorie")
    public float calorie;
    @Column(name = "distance")
    public double distance;
    @Column(name = "steps")
    public int steps;
    @Column(name = "walkDistance")
    public double walkDistance;
    @Column(name = "walkSteps")
    public int walkSteps;
    @Column(name = "walkCalorie")
    public float walkCalorie;
    @Column(name = "kiloRecords")
    public String kiloRecords;
    @Column(name = "gpsList")
    public List<LatLngRecord> gpsList;
    @Column(index = true, name = "gpslocation_id")
    public GpsLocation gpsLocation;
    @Column(name = "walk_actived_time")
    public int walkActivedTime;
    @Column(index = true, name = "entity_name")
    public String entityName;
    /**
     * 保存日志同步状态
     */
    @Column(name = "sync")
    public int sync = 0;
    @Column(name = "extraData")
    public String extraData;
    /**
     * This is not a column. It is filled on the first getTrackSummary call and then reused, so
     * later changes to the totals or photos do not show in the text on this instance.
     */
    private String trackSummary;


    /**
     * Loads the linked photos and calls deleteWithFile on each, leaving the track row itself in
     * place.
     */
    public void deletePhotoes() {
        List<Photo> photoes = photoes();
        for (Photo p : photoes) {
            p.deleteWithFile();
        }
    }

    /**
     * Builds a fresh map on each call, and returns an empty ArrayMap instead of null when
     * kiloRecords is null.
     */
    public Map<Integer, KiloRecord> getKiloRecordMap() {
        Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
        if (kiloRecords != null) {
            return g.fromJson(kiloRecords, new TypeToken<Map<Integer, KiloRecord>>() {
            }.getType());
        }
        return new ArrayMap<>();
    }

    public TrackData getTrackData() {
        Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
        TrackData trackData = null;
        if (extraData != null) {
            trackData = g.fromJson(extraData, new TypeToken<TrackData>() {
            }.getType());
        }
        // Covers both a null extraData column and a parse that yields null, so callers get an
        // object rather than null unless parsing throws.
        if (trackData == null) {
            trackData = new TrackData();
        }
        return trackData;
    }

    public String getTrackSummary() {
        if (trackSummary == null) {
            From s = new Select().from(Photo.class).where("track_log_id=?", getId());
            int photoCount = s.count();
            trackSummary = PedoUtils.buildSummaryText(distance, activedTime, steps, photoCount);
        }
        return trackSummary;
    }

    public List<Photo> photoes() {
        From s = new Select().from(Photo.class).where("track_log_id=?", getId());
        return s.execute();
    }

    /**
     * Only updates the extraData string, so the row must still be saved for the change to reach
     * the database.
     */
    public void setTrackData(TrackData trackData) {
        Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
        this.extraData = g.toJson(trackData);
    }
}
