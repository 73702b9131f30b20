/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * ServiceHandler: the app's periodic "alive" call and the services behind it that rely on things
 * that cannot be had here: the weather, the app store's update info, the ad network, the app wall
 * and the online picture gallery. Those answer plainly from the small data files beside the server
 * (data/weather.json, update.json, help.json, wall.json, gallery.json); pictures are plain
 * single-colour images drawn in code. Ads are not rebuilt: there is never an ad (an empty ad list
 * and no material). Ad reports go to ad_reports.json.
 *   POST /wb/alive4, /svc/alive4   device facts, totals, themes {pkg: revision}, city
 *         -> {t, ad {adlist ""}, n (unread notifications), w (weather), hpv (help version), upd, wall};
 *         also takes the user's totals and notices newer revisions of the device's themes (notification type 4)
 *   GET  /wb/help_config          data/help.json
 *   POST /wb/checkhelpvideo       manufacturer -> {has_video, url} (data/media/help_<brand>.mp4 when shipped: help_huawei.mp4, one second of a plain colour)
 *   GET  /media/{file}            a file of data/media
 *   POST /wb/adinit               [] (no ad material)
 *   POST /wb/ad3                  cont (ad report) -> {ad {adlist ""}}
 *   GET  /ads/{file}              a plain picture for an app-wall icon or cover
 *   GET  /wb/wall/{page}          RemoteResult<AppWallBean>, 10 a page
 *   GET  /api/galleryrand         a random gallery picture's URL prefix (the app appends the width)
 *   GET  /wb/gallery/{page}       RemoteResult<OnlineImageBean {url, width, height}>, 20 a page
 *   GET  /gallery/{id}/{width}    that gallery picture at that width
 *   GET  /staticimage?width=&height=  the Baidu static map (host api.map.baidu.com): a plain PNG of that size
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ServiceHandler {

    static final class AdReport {
        String uuid;
        String appCode;
        String cont;
        long at;
    }

    private final Store store;
    private final Community community;
    private final ThemeHandler themes;
    private final List<AdReport> adReports;
    private final Random random = new Random();

    ServiceHandler(Store store, Community community, ThemeHandler themes) {
        this.store = store;
        this.community = community;
        this.themes = themes;
        adReports = store.load("ad_reports", new TypeToken<List<AdReport>>() {}.getType(), ArrayList::new);
    }

    void register(StubServer s) {
        s.route("/wb/alive4", this::alive);
        s.route("/svc/alive4", this::alive);
        s.route("/wb/help_config", r -> {
            byte[] help = store.seedBytes("help.json");
            if (help == null) {
                r.error(404, "no help file");
            } else {
                r.bytes(help, "application/json; charset=utf-8");
            }
        });
        s.route("/wb/checkhelpvideo", r -> {
            String brand = r.p("manufacturer", "").toLowerCase().replaceAll("[^a-z0-9]", "");
            JsonObject o = new JsonObject();
            File f = new File(store.seedDir, "media/help_" + brand + ".mp4");
            o.addProperty("has_video", !brand.isEmpty() && f.isFile() ? 1 : 0);
            if (f.isFile()) {
                o.addProperty("url", r.base() + "/media/" + f.getName());
            }
            r.json(o);
        });
        s.route("/media", r -> {
            String name = Store.safeName(r.arg(0));
            r.file(name == null ? null : new File(store.seedDir, "media/" + name), Images.mimeOf(name));
        });
        s.route("/wb/adinit", r -> r.json(new JsonArray()));
        s.route("/wb/ad3", r -> {
            AdReport a = new AdReport();
            a.uuid = r.p("uuid");
            a.appCode = r.p("app.code");
            a.cont = r.p("cont", "");
            a.at = System.currentTimeMillis();
            adReports.add(a);
            store.save("ad_reports", adReports);
            JsonObject o = new JsonObject();
            o.add("ad", adConfig());
            r.json(o);
        });
        s.route("/ads", this::adPicture);
        s.route("/wb/wall", r -> {
            JsonArray apps = obj("wall.json").getAsJsonArray("apps");
            List<JsonElement> list = new ArrayList<>();
            if (apps != null) {
                apps.forEach(list::add);
            }
            int page = Math.max(1, r.argInt(0, 1));
            JsonArray data = new JsonArray();
            for (JsonElement e : Community.page(list, page, 10)) {
                data.add(e);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            o.addProperty("page", page);
            r.json(o);
        });
        s.route("/api/galleryrand", r -> {
            List<JsonObject> pics = gallery();
            if (pics.isEmpty()) {
                r.error(404, "no gallery pictures");
            } else {
                r.text(r.base() + "/gallery/" + pics.get(random.nextInt(pics.size())).get("id").getAsString() + "/");
            }
        });
        s.route("/wb/gallery", r -> {
            int page = Math.max(1, r.argInt(0, 1));
            JsonArray data = new JsonArray();
            for (JsonObject p : Community.page(gallery(), page, 20)) {
                JsonObject o = new JsonObject();
                o.addProperty("url", r.base() + "/gallery/" + p.get("id").getAsString() + "/");
                o.add("width", p.get("width"));
                o.add("height", p.get("height"));
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            o.addProperty("page", page);
            r.json(o);
        });
        s.route("/gallery", r -> {
            for (JsonObject p : gallery()) {
                if (p.get("id").getAsString().equals(r.arg(0))) {
                    int w = Images.clamp(r.argInt(1, p.get("width").getAsInt()), p.get("width").getAsInt());
                    int h = Math.max(1, (int) ((long) w * p.get("height").getAsInt() / Math.max(1, p.get("width").getAsInt())));
                    r.bytes(Images.solid(w, h, Images.color(p.get("color").getAsString(), Color.GRAY), "jpg"), "image/jpeg");
                    return;
                }
            }
            r.error(404, "no such picture");
        });
        s.route("/staticimage", r -> r.bytes(Images.solid(r.pInt("width", 400), r.pInt("height", 300),
                new Color(0xE8, 0xEF, 0xE0), "png"), "image/png"));
    }

    private JsonObject obj(String file) {
        JsonElement e = store.seed(file);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private List<JsonObject> gallery() {
        List<JsonObject> out = new ArrayList<>();
        JsonArray pictures = obj("gallery.json").getAsJsonArray("pictures");
        if (pictures != null) {
            for (JsonElement p : pictures) {
                out.add(p.getAsJsonObject());
            }
        }
        return out;
    }

    /** No ad network is listed: the app's ad queue stays empty. */
    private JsonObject adConfig() {
        JsonObject o = new JsonObject();
        o.addProperty("adlist", "");
        return o;
    }

    private void adPicture(Req r) throws Exception {
        String name = Store.safeName(r.arg(0));
        if (name == null) {
            r.error(404, "no picture");
            return;
        }
        int w = 720;
        int h = 1280;
        Color c = Images.colorOf(name);
        if (name.startsWith("wall_")) {
            w = 192;
            h = 192;
        }
        boolean png = !name.toLowerCase().endsWith(".jpg");
        r.bytes(Images.solid(w, h, c, png ? "png" : "jpg"), png ? "image/png" : "image/jpeg");
    }

    private JsonObject weather(String city, String province) {
        JsonObject data = obj("weather.json");
        JsonObject cities = data.getAsJsonObject("cities");
        if (cities != null) {
            for (String name : new String[]{city, strip(city), province, strip(province)}) {
                if (name != null && cities.get(name) != null) {
                    return cities.getAsJsonObject(name);
                }
            }
        }
        JsonObject d = data.getAsJsonObject("default");
        return d == null ? new JsonObject() : d;
    }

    private static String strip(String s) {
        return s == null ? null : s.replaceAll("[市省]$", "");
    }

    private void alive(Req r) throws Exception {
        String uuid = r.p("uuid");
        String openId = Req.openId(r.p("open_id"));
        SocialHandler.takeTotals(community, r, uuid);
        noticeThemeUpdates(uuid, openId, r.p("themes"));

        JsonObject o = new JsonObject();
        o.addProperty("t", 1);
        o.add("ad", adConfig());
        o.addProperty("n", community.unread(openId, uuid));
        String city = r.p("city");
        if (city != null && !city.isEmpty() && !"null".equals(city)) {
            o.add("w", weather(city, r.p("province")));
        } else {
            o.add("w", new JsonObject());
        }
        JsonElement ver = obj("help.json").get("ver");
        o.addProperty("hpv", ver == null ? 0 : ver.getAsInt());
        JsonObject upd = obj("update.json").deepCopy();
        upd.remove("_comment");
        o.add("upd", upd);
        JsonElement wall = obj("wall.json").get("enabled");
        o.addProperty("wall", wall == null ? 0 : wall.getAsInt());
        r.json(o);
    }

    /** A newer revision of a theme the device uses becomes its notification (once per revision). */
    private void noticeThemeUpdates(String uuid, String openId, String themesJson) {
        if (uuid == null || themesJson == null) {
            return;
        }
        Map<String, Object> held;
        try {
            held = store.gson.fromJson(new JsonParser().parse(themesJson), new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            return;
        }
        if (held == null) {
            return;
        }
        for (Map.Entry<String, Object> e : held.entrySet()) {
            ThemeHandler.Theme t = themes.find(e.getKey());
            int have;
            try {
                have = (int) Double.parseDouble(String.valueOf(e.getValue()));
            } catch (Exception ex) {
                continue;
            }
            if (t == null || t.state != 1 || t.revision <= have || uuid.equals(t.ownerUuid)) {
                continue;
            }
            boolean told = false;
            for (Community.Note n : community.notesFor(null, uuid)) {
                if (n.targetType == 4 && n.target != null && t.pkg.equals(str(n.target, "themePkg"))
                        && String.valueOf(t.revision).equals(str(n.target, "updateRevision"))) {
                    told = true;
                }
            }
            if (!told) {
                JsonObject target = ThemeHandler.themeTarget(t);
                target.addProperty("updateRevision", t.revision);
                community.notify(openId, uuid, null, 4, "update", t.name, target);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
