/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * TravelHandler: travels ("行摄相册", a walk with its photos). Keeps them in travels.json and the
 * photos under travels/<upload key>/.
 *   POST /upload/data      the travel (a param named after the travel holding its JSON), photodata, key, uuid -> "ok"
 *   POST /upload/file      multipart photo: key, fname, file -> "ok"
 *   GET  /wb/travels/{page}, /app/travels/{page}                 newest first -> RemoteTravelListLoadResult, 10 a page
 *   GET  /wb/travels_nearest/{lat}/{lng}/{page} (and /app/...)   nearest first
 *   GET  /wb/travels_favor/{uuid}/{page} (and /app/...)          that device's favourites
 *   GET  /wb/travel_detail/{id}/{uuid}   RemotePhotoDetailLoadResult (photos, gps, favour, views, counts)
 *   GET  /wb/travel/{id}                 TravelUploadDataStruct
 *   GET  /wb/travels_addfavor/{id}/{uuid}  "1" added, "2" removed, "0" no such travel
 *   GET  /wb/travel_tousu/{id}/{types}/{uuid}  records a complaint
 *   GET  /travel/zan/{id}/{openId}       {ret, cm_count, zan_count}
 *   GET  /p/{path}/{file}, /p/{path}/{W}x{H}/{file}  a travel photo (scaled and cropped when a size is given)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

final class TravelHandler {

    static final int PAGE = 10;
    private static final Set<String> UPLOAD_KEYS = new HashSet<>(Arrays.asList("photodata", "files", "key", "uuid", "for"));

    static final class Travel {
        long id;
        String key;
        String uuid;
        JsonObject data;
        JsonArray photos = new JsonArray();
        List<String> received = new ArrayList<>();
        int pv;
        long createAt;
        long updateAt;
    }

    private final Store store;
    private final Community community;
    private final List<Travel> travels;
    /** Comments on a travel id (set by CommentHandler). */
    ToIntFunction<String> commentCount = id -> 0;

    TravelHandler(Store store, Community community) {
        this.store = store;
        this.community = community;
        travels = store.load("travels", new TypeToken<List<Travel>>() {}.getType(), ArrayList::new);
    }

    void register(StubServer s) {
        s.route("/upload/data", this::uploadData);
        s.route("/upload/file", this::uploadFile);
        for (String base : new String[]{"/wb", "/app"}) {
            s.route(base + "/travels", r -> list(r, all(), r.argInt(0, 1)));
            s.route(base + "/travels_nearest", this::nearest);
            s.route(base + "/travels_favor", r -> {
                List<Travel> favs = new ArrayList<>();
                for (String id : community.favouriteList("travel:" + r.arg(0))) {
                    Travel t = find(parse(id));
                    if (t != null && t.data != null) {
                        favs.add(t);
                    }
                }
                list(r, favs, r.argInt(1, 1));
            });
        }
        s.route("/wb/travel_detail", this::detail);
        s.route("/wb/travel", r -> {
            Travel t = find(r.argLong(0, -1));
            if (t == null || t.data == null) {
                r.error(404, "no such travel");
            } else {
                r.json(struct(t, true));
            }
        });
        s.route("/wb/travels_addfavor", r -> {
            Travel t = find(r.argLong(0, -1));
            if (t == null || r.arg(1) == null) {
                r.text("0");
            } else {
                r.text(community.toggleFavourite("travel:" + r.arg(1), String.valueOf(t.id)) ? "1" : "2");
            }
        });
        s.route("/wb/travel_tousu", r -> {
            community.complain("travel", r.arg(0), r.arg(1), r.arg(2));
            JsonObject o = new JsonObject();
            o.addProperty("ret", 1);
            r.json(o);
        });
        s.route("/travel/zan", this::like);
        s.route("/p", this::photo);
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    Travel find(long id) {
        for (Travel t : travels) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    private Travel byKey(String key) {
        for (Travel t : travels) {
            if (t.key.equals(key)) {
                return t;
            }
        }
        return null;
    }

    /** Published travels (their data has arrived), newest first. */
    private List<Travel> all() {
        List<Travel> out = new ArrayList<>();
        for (Travel t : travels) {
            if (t.data != null) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparingLong(t -> -t.createAt));
        return out;
    }

    private static String folderName(String key) {
        String k = key == null ? "" : key.replaceAll("[^A-Za-z0-9._-]", "_");
        return k.isEmpty() || k.startsWith(".") ? null : k;
    }

    private Travel travelFor(String rawKey, String uuid) {
        String key = folderName(rawKey);
        if (key == null) {
            return null;
        }
        Travel t = byKey(key);
        if (t == null) {
            t = new Travel();
            t.id = store.nextId("travel");
            t.key = key;
            t.uuid = uuid;
            t.createAt = System.currentTimeMillis();
            travels.add(t);
        }
        t.updateAt = System.currentTimeMillis();
        return t;
    }

    private void uploadData(Req r) throws Exception {
        Travel t = travelFor(r.p("key"), r.p("uuid"));
        if (t == null) {
            r.error(400, "key missing");
            return;
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (UPLOAD_KEYS.contains(e.getKey())) {
                continue;
            }
            try {
                JsonElement el = new JsonParser().parse(e.getValue());
                if (el.isJsonObject()) {
                    t.data = el.getAsJsonObject();
                }
            } catch (Exception ignored) {
                // not the travel
            }
        }
        try {
            JsonElement photos = new JsonParser().parse(r.p("photodata", "[]"));
            if (photos.isJsonArray()) {
                t.photos = photos.getAsJsonArray();
            }
        } catch (Exception ignored) {
            // keep what was there
        }
        store.save("travels", travels);
        r.text(t.data == null ? "no travel data" : "ok");
    }

    private void uploadFile(Req r) throws Exception {
        Travel t = travelFor(r.p("key"), r.p("uuid"));
        Req.Part part = r.files.get("file");
        String name = Store.safeName(r.p("fname", part == null ? null : part.fileName));
        if (t == null || part == null || name == null) {
            r.error(400, "key, fname and file are needed");
            return;
        }
        Files.write(new File(store.folder("travels/" + t.key), name).toPath(), part.data);
        if (!t.received.contains(name)) {
            t.received.add(name);
        }
        store.save("travels", travels);
        r.text("ok");
    }

    /** TravelUploadDataStruct as the app reads it (without the gps track unless asked). */
    JsonObject struct(Travel t, boolean withGps) {
        JsonObject o = t.data == null ? new JsonObject() : t.data.deepCopy();
        o.addProperty("id", t.id);
        o.addProperty("path", t.key);
        o.addProperty("status", 1);
        o.addProperty("commentCount", commentCount.applyAsInt(String.valueOf(t.id)));
        int photoCount = (int) num(o, "photoCount");
        if (photoCount <= 0) {
            photoCount = t.photos.size();
            o.addProperty("photoCount", photoCount);
        }
        JsonElement preview = o.get("previewPhotos");
        if (preview == null || preview.isJsonNull() || preview.getAsString().isEmpty()) {
            StringBuilder b = new StringBuilder();
            int want = photoCount >= 3 ? 3 : 1;
            for (int i = 0; i < t.photos.size() && i < want; i++) {
                JsonElement f = t.photos.get(i).getAsJsonObject().get("file");
                if (f != null && !f.isJsonNull()) {
                    b.append(b.length() > 0 ? "," : "").append(f.getAsString());
                }
            }
            o.addProperty("previewPhotos", b.toString());
        }
        if (!withGps) {
            o.remove("gpsList");
        }
        return o;
    }

    /** TargetBean fields naming a travel. */
    JsonObject target(Travel t) {
        JsonObject s = struct(t, false);
        JsonObject o = new JsonObject();
        o.addProperty("travelId", t.id);
        o.add("travelTitle", s.get("title"));
        o.add("travelLocation", s.get("location"));
        o.add("travelPhoto", s.get("previewPhotos"));
        o.addProperty("photoPath", t.key);
        return o;
    }

    private void list(Req r, List<Travel> list, int page) throws Exception {
        JsonArray data = new JsonArray();
        for (Travel t : Community.page(list, Math.max(1, page), PAGE)) {
            data.add(struct(t, false));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("page", page);
        r.json(o);
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (Exception ex) {
            return 0;
        }
    }

    private void nearest(Req r) throws Exception {
        double lat = r.argDouble(0, 0);
        double lng = r.argDouble(1, 0);
        List<Travel> list = new ArrayList<>();
        for (Travel t : all()) {
            if (num(t.data, "latitude") != 0 || num(t.data, "longitude") != 0) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingDouble(t -> km(lat, lng, num(t.data, "latitude"), num(t.data, "longitude"))));
        list(r, list, r.argInt(2, 1));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void detail(Req r) throws Exception {
        Travel t = find(r.argLong(0, -1));
        if (t == null || t.data == null) {
            r.error(404, "no such travel");
            return;
        }
        t.pv++;
        store.save("travels", travels);
        JsonArray photos = new JsonArray();
        for (JsonElement e : t.photos) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonElement f = p.get("file");
            p.addProperty("status", f != null && !f.isJsonNull() && t.received.contains(f.getAsString()) ? 1 : 0);
            photos.add(p);
        }
        JsonObject o = new JsonObject();
        o.add("data", photos);
        JsonElement gps = t.data.get("gpsList");
        o.add("gps", gps == null || gps.isJsonNull() ? new JsonArray() : gps);
        o.addProperty("favor", r.arg(1) != null && community.isFavourite("travel:" + r.arg(1), String.valueOf(t.id)));
        o.addProperty("pv", t.pv);
        o.addProperty("cmCount", commentCount.applyAsInt(String.valueOf(t.id)));
        o.addProperty("zanCount", community.likeCount("travel:" + t.id));
        o.addProperty("activedTime", (int) num(t.data, "activedTime"));
        o.addProperty("steps", (int) num(t.data, "steps"));
        o.addProperty("distance", num(t.data, "distance"));
        o.addProperty("calorie", num(t.data, "calorie"));
        r.json(o);
    }

    JsonObject counts(String travelId) {
        JsonObject o = new JsonObject();
        o.addProperty("cm_count", commentCount.applyAsInt(travelId));
        o.addProperty("zan_count", community.likeCount("travel:" + travelId));
        return o;
    }

    private void like(Req r) throws Exception {
        Travel t = find(r.argLong(0, -1));
        String openId = Req.openId(r.arg(1));
        if (t == null || openId == null) {
            JsonObject o = counts(r.arg(0));
            o.addProperty("ret", -1);
            r.json(o);
            return;
        }
        int ret = community.like("travel:" + t.id, openId);
        if (ret == 1) {
            Community.User from = community.touch(openId, null, null, null);
            community.saveUsers();
            community.notify(null, t.uuid, from, 3, "zan", "", target(t));
        }
        JsonObject o = counts(String.valueOf(t.id));
        o.addProperty("ret", ret);
        r.json(o);
    }

    private void photo(Req r) throws Exception {
        Travel t = byKey(r.arg(0) == null ? "" : r.arg(0));
        String name = Store.safeName(r.arg(r.args.length - 1));
        File f = t == null || name == null || r.args.length < 2 ? null : new File(store.folder("travels/" + t.key), name);
        if (f == null || !f.isFile()) {
            r.error(404, "no such photo");
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        if (r.args.length >= 3 && r.arg(1).matches("\\d+x\\d+")) {
            String[] wh = r.arg(1).split("x");
            byte[] scaled = Images.coverCrop(data, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
            r.bytes(scaled, scaled == data ? Images.mimeOf(name) : "image/jpeg");
        } else {
            r.bytes(data, Images.mimeOf(name));
        }
    }
}
