/*
 * Writes a finished walk into the database for tests that open track screens: today's daily log, a
 * place, a track log with 25 fixes and three per-kilometre records, and two photos saved as WebP
 * files. The caller must prepare the device first, and the returned track's id is what the tests
 * pass as trackid.
 */
package mobi.ixvaren.app.pedometer.gps;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.beans.KiloRecord;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * A walk recorded earlier today, as GpsActivity leaves it: 2.4 km due north in Hangzhou, 25 fixes
 * with the kilometres marked, three per-kilometre records and two photos on the way.
 */
final class RecordedTrack {
    /**
     * Steps per kilometre; together they make 3500, the track's total, and each one also sets that
     * kilometre's active time and calories.
     */
    static final int[] KILO_STEPS = {1400, 1500, 600};

    private RecordedTrack() {
    }

    static TrackLog save() throws Exception {
        DailyLog day = PedoUtils.getOrCreateTodayLog();
        GpsLocation place = new GpsLocation("中国", "浙江省", "杭州市", "179", "西湖区", "文三路", 30.27, 120.13);
        place.save();
        TrackLog track = PedoUtils.saveTrackLog(day, place, "device-20240501080000", 0);
        long start = System.currentTimeMillis() - 3_600_000L;
        List<LatLngRecord> fixes = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // Each fix is 0.0009° of latitude north of the one before and 57.5 s later; the fourth
            // argument grows by 100 a fix and reaches 2400 at fix 24, the track's distance.
            LatLngRecord fix = new LatLngRecord(30.27 + 0.0009 * i, 120.13, start + i * 57_500L, 100.0 * i, 10, 20.0 + i);
            // Fixes 10 and 20 carry kilometre marks 1 and 2, and every other fix gets -1.
            fix.setKf(i == 10 ? 1 : i == 20 ? 2 : -1);
            fixes.add(fix);
        }
        Map<Integer, KiloRecord> kilos = new LinkedHashMap<>();
        for (int k = 0; k < KILO_STEPS.length; k++) {
            KiloRecord kilo = new KiloRecord();
            kilo.setKilo(k + 1);
            kilo.setSteps(KILO_STEPS[k]);
            // Active time is 400 per step and calories are steps / 20, so the first kilometre's
            // 1400 steps give 560000 and 70; the last kilometre covers the remaining 400 m.
            kilo.setActivedTime(KILO_STEPS[k] * 400);
            kilo.setDistance(k < 2 ? 1000 : 400);
            kilo.setCalorie(KILO_STEPS[k] / 20f);
            kilos.put(k + 1, kilo);
        }
        track.gpsList = fixes;
        // The per-kilometre records are kept on the track as a JSON string made by Gson.
        track.kiloRecords = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(kilos);
        // The totals agree with the kilometre records: 3500 steps, 1,400,000 active time and 175
        // calories are their sums, and the end time is the start plus that active time.
        track.steps = 3500;
        track.distance = 2400;
        track.activedTime = 1_400_000;
        track.calorie = 175;
        track.startTime = start;
        track.endTime = start + 1_400_000;
        track.save();
        // The photos sit at fixes 5 and 15, so their positions and times come from the route.
        photo(track, "IMG_1.webp", 5, "断桥", Color.BLUE);
        photo(track, "IMG_2.webp", 15, "保俶塔", Color.RED);
        return track;
    }

    /**
     * Writes a solid-coloured 400 x 300 image to the photo directory, then saves a Photo row whose
     * position and time come from the given fix.
     */
    private static void photo(TrackLog track, String file, int at, String caption, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(AppUtils.getPhotoDir(), file))) {
            picture.compress(Bitmap.CompressFormat.WEBP, 80, out);
        }
        LatLngRecord fix = track.gpsList.get(at);
        Photo photo = new Photo();
        photo.trackLog = track;
        photo.photoFile = file;
        photo.latitude = fix.getLa();
        photo.longitude = fix.getLo();
        photo.description = caption;
        photo.createAt = fix.getTs();
        photo.save();
    }
}
