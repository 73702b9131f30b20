/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * SocialHandler: users and what they send about themselves. Kept in users.json (Community),
 * shares.json, city_lights.json, feedback.json and crash_logs.json.
 *   POST /wb/login/social        open_id, nick_name, photo, gender, province, city, login_type, uuid -> {ret, id}
 *   POST /wb/sync/today          open_id, total* and today* steps/distance/calorie -> {ret}
 *   GET  /step/rank/today        [AppUserBean] by steps synced today (totalSteps holds today's steps), top 100
 *   GET  /step/rank/total        [AppUserBean] by total steps, top 100
 *   GET  /wb/rank/myslef/{openId}  RankBean {today, total}: my place (0 when not ranked)
 *   GET  /wb/users/zan/{theme|travel|theme_comment|travel_comment}/{id}/{page}  [AppUserBean] who liked, 20 a page
 *   POST /wb/notify/{page}       uuid, open_id -> NotifyResult {msgs, unreads}, 20 a page; page 1 marks them read
 *   POST /share/post             a share -> its id (plain text);  POST /share/result  sid -> "ok"
 *   POST /wb/lightmycity         open_id, city, latitude, longitude, add -> LightMyCityBean {act, cities, msg}
 *   GET  /app/lightcities/{n}    [LightCityBean {city, name, photo, total, latitude, longitude}]
 *   POST /app/feedsv3            data (feedback; empty just polls), uuid -> {result, rid, aws: answers not yet fetched}
 *   POST /log/upload             crash -> "ok"
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialHandler {

    static final int RANK_SIZE = 100;

    static final class Share {
        long id;
        Map<String, String> params;
        long at;
        boolean succeeded;
    }

    static final class Light {
        String openId;
        String city;
        double latitude;
        double longitude;
        long at;
    }

    static final class Feed {
        long rid;
        String uuid;
        String data;
        /** 1 for an answer to the device, 0 for what the device sent. */
        int isAnswer;
        long at;
        boolean delivered;
    }

    static final class Crash {
        String uuid;
        String model;
        String appVersion;
        String crash;
        long at;
    }

    private final Store store;
    private final Community community;
    private final List<Share> shares;
    private final List<Light> lights;
    private final List<Feed> feeds;
    private final List<Crash> crashes;

    SocialHandler(Store store, Community community) {
        this.store = store;
        this.community = community;
        shares = store.load("shares", new TypeToken<List<Share>>() {}.getType(), ArrayList::new);
        lights = store.load("city_lights", new TypeToken<List<Light>>() {}.getType(), ArrayList::new);
        feeds = store.load("feedback", new TypeToken<List<Feed>>() {}.getType(), ArrayList::new);
        crashes = store.load("crash_logs", new TypeToken<List<Crash>>() {}.getType(), ArrayList::new);
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    void register(StubServer s) {
        s.route("/wb/login/social", this::login);
        s.route("/wb/sync/today", this::sync);
        s.route("/step/rank/today", r -> r.json(rankBeans(rankToday(), true)));
        s.route("/step/rank/total", r -> r.json(rankBeans(rankTotal(), false)));
        s.route("/wb/rank/myslef", this::myRank);
        s.route("/wb/users/zan", this::likers);
        s.route("/wb/notify", this::notifications);
        s.route("/share/post", this::share);
        s.route("/share/result", r -> {
            long sid = r.pLong("sid", -1);
            for (Share sh : shares) {
                if (sh.id == sid) {
                    sh.succeeded = true;
                }
            }
            store.save("shares", shares);
            r.text("ok");
        });
        s.route("/wb/lightmycity", this::lightCity);
        s.route("/app/lightcities", this::cities);
        s.route("/app/feedsv3", this::feedback);
        s.route("/log/upload", r -> {
            Crash c = new Crash();
            c.uuid = r.p("uuid");
            c.model = r.p("model");
            c.appVersion = r.p("app.version");
            c.crash = r.p("crash", "");
            c.at = System.currentTimeMillis();
            crashes.add(c);
            store.save("crash_logs", crashes);
            r.text("ok");
        });
    }

    private void login(Req r) throws Exception {
        String openId = Req.openId(r.p("open_id"));
        if (openId == null) {
            r.error(400, "open_id missing");
            return;
        }
        Community.User u = community.touch(openId, r.p("nick_name"), r.p("photo"), r.p("uuid"));
        u.gender = r.p("gender", u.gender);
        u.province = r.p("province", u.province);
        u.city = r.p("city", u.city);
        u.loginType = r.p("login_type", u.loginType);
        u.appVersion = r.p("app.version", u.appVersion);
        community.saveUsers();
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("id", u.id);
        r.json(o);
    }

    /** Takes the totals (and today's numbers when sent) of a user; also used by the alive call. */
    static void takeTotals(Community community, Req r, String uuid) {
        String openId = Req.openId(r.p("open_id"));
        if (openId == null || r.p("totalSteps") == null) {
            return;
        }
        Community.User u = community.touch(openId, null, null, uuid);
        u.totalSteps = r.pLong("totalSteps", u.totalSteps);
        u.totalDistance = r.pDouble("totalDistance", u.totalDistance);
        u.totalCalorie = r.pDouble("totalCalorie", u.totalCalorie);
        if (r.p("todaySteps") != null) {
            u.day = today();
            u.daySteps = r.pLong("todaySteps", 0);
            u.dayDistance = r.pDouble("todayDistance", 0);
            u.dayCalorie = r.pDouble("todayCalorie", 0);
        }
        if (r.p("app.version") != null) {
            u.appVersion = r.p("app.version");
        }
        community.saveUsers();
    }

    private void sync(Req r) throws Exception {
        if (Req.openId(r.p("open_id")) == null) {
            r.error(400, "open_id missing");
            return;
        }
        takeTotals(community, r, null);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        r.json(o);
    }

    private List<Community.User> rankToday() {
        List<Community.User> out = new ArrayList<>();
        String day = today();
        for (Community.User u : community.users()) {
            if (day.equals(u.day) && u.daySteps > 0) {
                out.add(u);
            }
        }
        out.sort((a, b) -> Long.compare(b.daySteps, a.daySteps));
        return out;
    }

    private List<Community.User> rankTotal() {
        List<Community.User> out = new ArrayList<>();
        for (Community.User u : community.users()) {
            if (u.totalSteps > 0) {
                out.add(u);
            }
        }
        out.sort((a, b) -> Long.compare(b.totalSteps, a.totalSteps));
        return out;
    }

    private static JsonArray rankBeans(List<Community.User> list, boolean today) {
        JsonArray a = new JsonArray();
        for (Community.User u : list.subList(0, Math.min(RANK_SIZE, list.size()))) {
            JsonObject b = Community.bean(u);
            if (today) {
                b.addProperty("totalSteps", u.daySteps);
                b.addProperty("totalDistance", u.dayDistance);
                b.addProperty("totalCalorie", u.dayCalorie);
            }
            a.add(b);
        }
        return a;
    }

    private static int place(List<Community.User> list, String openId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).openId.equals(openId)) {
                return i + 1;
            }
        }
        return 0;
    }

    private void myRank(Req r) throws Exception {
        String openId = Req.openId(r.arg(0));
        JsonObject o = new JsonObject();
        o.addProperty("today", openId == null ? 0 : place(rankToday(), openId));
        o.addProperty("total", openId == null ? 0 : place(rankTotal(), openId));
        r.json(o);
    }

    private void likers(Req r) throws Exception {
        String what = r.arg(0);
        String id = r.arg(1);
        List<String> who = what == null || id == null ? new ArrayList<>() : community.likers(what + ":" + id);
        r.json(community.beans(Community.page(who, Math.max(1, r.argInt(2, 1)), 20)));
    }

    private void notifications(Req r) throws Exception {
        String openId = Req.openId(r.p("open_id"));
        String uuid = r.p("uuid");
        int page = Math.max(1, r.argInt(0, 1));
        List<Community.Note> all = community.notesFor(openId, uuid);
        List<Community.Note> shown = new ArrayList<>(Community.page(all, page, 20));
        JsonArray msgs = new JsonArray();
        JsonArray unreads = new JsonArray();
        for (Community.Note n : shown) {
            msgs.add(community.noteBean(n));
            if (!n.read) {
                unreads.add(n.id);
            }
        }
        community.markRead(shown);
        JsonObject o = new JsonObject();
        o.add("msgs", msgs);
        o.add("unreads", unreads);
        r.json(o);
    }

    private void share(Req r) throws Exception {
        Share sh = new Share();
        sh.id = store.nextId("share");
        sh.params = new LinkedHashMap<>(r.params);
        sh.at = System.currentTimeMillis();
        shares.add(sh);
        store.save("shares", shares);
        r.text(String.valueOf(sh.id));
    }

    private Set<String> citiesOf(String openId) {
        Set<String> out = new LinkedHashSet<>();
        for (Light l : lights) {
            if (l.openId.equals(openId)) {
                out.add(l.city);
            }
        }
        return out;
    }

    private void lightCity(Req r) throws Exception {
        String openId = Req.openId(r.p("open_id"));
        String city = r.p("city", "").trim();
        if (openId == null || city.isEmpty() || "null".equals(city)) {
            r.error(400, "open_id and city are needed");
            return;
        }
        community.touch(openId, null, null, null);
        community.saveUsers();
        int act = 0;
        if ("true".equals(r.p("add"))) {
            boolean litToday = false;
            String day = today();
            for (Light l : lights) {
                if (l.openId.equals(openId) && l.city.equals(city)
                        && day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(l.at)))) {
                    litToday = true;
                }
            }
            if (!litToday) {
                Light l = new Light();
                l.openId = openId;
                l.city = city;
                l.latitude = r.pDouble("latitude", 0);
                l.longitude = r.pDouble("longitude", 0);
                l.at = System.currentTimeMillis();
                lights.add(l);
                store.save("city_lights", lights);
                act = 1;
            }
        }
        int cities = citiesOf(openId).size();
        JsonObject o = new JsonObject();
        o.addProperty("act", act);
        o.addProperty("cities", cities);
        o.addProperty("msg", act == 1 ? "点亮了" + city + "，你已点亮" + cities + "座城市" : "今天已经点亮过" + city + "，你已点亮" + cities + "座城市");
        r.json(o);
    }

    private void cities(Req r) throws Exception {
        Map<String, List<Light>> byCity = new LinkedHashMap<>();
        for (Light l : lights) {
            byCity.computeIfAbsent(l.city, k -> new ArrayList<>()).add(l);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, List<Light>> e : byCity.entrySet()) {
            List<Light> list = e.getValue();
            Light last = list.get(list.size() - 1);
            Set<String> people = new LinkedHashSet<>();
            for (Light l : list) {
                people.add(l.openId);
            }
            JsonObject b = Community.bean(community.user(last.openId));
            JsonObject o = new JsonObject();
            o.addProperty("city", e.getKey());
            o.add("name", b.get("name"));
            o.add("photo", b.get("photo"));
            o.addProperty("total", people.size());
            o.addProperty("latitude", last.latitude);
            o.addProperty("longitude", last.longitude);
            a.add(o);
        }
        r.json(a);
    }

    private void feedback(Req r) throws Exception {
        String uuid = r.p("uuid");
        String data = r.p("data", "").trim();
        long rid = 0;
        if (!data.isEmpty()) {
            Feed f = new Feed();
            f.rid = store.nextId("feedback");
            f.uuid = uuid;
            f.data = data;
            f.at = System.currentTimeMillis();
            feeds.add(f);
            rid = f.rid;
        }
        JsonArray aws = new JsonArray();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Feed f : feeds) {
            if (f.isAnswer == 1 && !f.delivered && uuid != null && uuid.equals(f.uuid)) {
                JsonObject o = new JsonObject();
                o.addProperty("rid", f.rid);
                o.addProperty("is_answer", 1);
                o.addProperty("data", f.data);
                o.addProperty("feed_time", fmt.format(new Date(f.at)));
                aws.add(o);
                f.delivered = true;
            }
        }
        store.save("feedback", feeds);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("rid", rid);
        o.add("aws", aws);
        r.json(o);
    }
}
