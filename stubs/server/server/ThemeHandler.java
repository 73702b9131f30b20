/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * ThemeHandler: the theme (skin) library. Keeps uploaded themes in themes.json and their files
 * under themes/<package>/ (background bg.<ext>, built packages <package>.<revision>.skin, built by
 * SkinPackager with aapt in the background).
 *   POST /theme/upload2            multipart theme upload (colours, name, background file) -> ThemeUploadResult
 *   POST /theme/ready              theme_package -> ThemeGenerateQueryResult (ready 0 building, 1 done, -1 failed)
 *   GET  /theme/download/{pkg}/{file}  the built skin package (counts a download)
 *   GET  /tp/{pkg}.jpg|gif|mp4     a theme's background (jpg: a cover picture for any background)
 *   POST /theme/local              pkgs "a,b," [needSkin] -> {pkg: ThemeInfo {c, d, r, z, s}}
 *   GET|POST /theme/list2/{hot|gif|new|search}/{page}  [querys] -> RemoteSkinLoadResult, 20 a page
 *   GET  /theme/swords2            SearchWordsResult: most searched words, colours of the themes held
 *   GET  /theme/detail/{pkg}       SkinInfo
 *   GET  /theme/tj/{pkg}           {cm_count, zan_count}
 *   GET  /theme/checkowner/{uuid}/{pkg}  "1" when that device uploaded it, else "0"
 *   GET  /theme/zan/{pkg}/{openId} {ret: 1 liked, 0 liked before, -1 failed, cm_count, zan_count}
 *   GET  /wb/theme_tousu/{pkg}/{types}/{uuid}  records a complaint
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

final class ThemeHandler {

    static final int PAGE = 20;

    /** Colour resources of a skin package and the defaults the app's own theme uses. */
    private static final String[][] COLORS = {
            {"main_bg_color", "main_bg_color", "#ff1e2a38"},
            {"content_color", "content_color", "#ffffffff"},
            {"ring_bgcolor", "ring_bg_color", "#ff9ea7b3"},
            {"ring_bg_color", "ring_bg_color", "#ff9ea7b3"},
            {"ring_step_color", "ring_step_color", "#ff26c6da"},
            {"ring_run_color", "ring_run_color", "#ffff7043"},
            {"bar_color3", "bar_color3", "#ffff9800"},
            {"medal", "medal_color", "#ffffb300"},
            // the upload sends no bar_color2; the package gets the app's default one
            {"bar_color2", "", "#ff4dd0e1"},
    };

    static final class Theme {
        String pkg;
        int revision;
        String name;
        String description;
        String ownerUuid;
        Map<String, String> colors = new LinkedHashMap<>();
        String themeBackground;
        int background;
        String imageType = "jpg";
        int imageWidth = 600;
        int imageHeight = 600;
        String bgFile;
        long createAt;
        long updateAt;
        int downloads;
        /** 0 building, 1 ready, -1 build failed. */
        int state;
        String error;
    }

    private final Store store;
    private final Community community;
    private final List<Theme> themes;
    private final Map<String, Integer> searches;
    private final ExecutorService builder = Executors.newSingleThreadExecutor();
    private int pendingBuilds;
    /** Comments on a theme package (set by CommentHandler). */
    ToIntFunction<String> commentCount = pkg -> 0;

    ThemeHandler(Store store, Community community) {
        this.store = store;
        this.community = community;
        themes = store.load("themes", new TypeToken<List<Theme>>() {}.getType(), ArrayList::new);
        searches = store.load("theme_searches", new TypeToken<LinkedHashMap<String, Integer>>() {}.getType(), LinkedHashMap::new);
        for (Theme t : themes) {
            if (t.state == 0) {
                queueBuild(t); // interrupted by a restart
            }
        }
    }

    void register(StubServer s) {
        s.route("/theme/upload2", this::upload);
        s.route("/theme/ready", this::ready);
        s.route("/theme/download", this::download);
        s.route("/tp", this::background);
        s.route("/theme/local", this::local);
        s.route("/theme/list2", this::list);
        s.route("/theme/swords2", this::searchWords);
        s.route("/theme/detail", r -> {
            Theme t = find(r.arg(0));
            if (t == null || t.state != 1) {
                r.error(404, "no such theme");
            } else {
                r.json(skinInfo(t));
            }
        });
        s.route("/theme/tj", r -> r.json(counts(r.arg(0))));
        s.route("/theme/checkowner", r -> {
            Theme t = find(r.arg(1));
            r.text(t != null && t.ownerUuid != null && t.ownerUuid.equals(r.arg(0)) ? "1" : "0");
        });
        s.route("/theme/zan", this::like);
        s.route("/wb/theme_tousu", r -> {
            community.complain("theme", r.arg(0), r.arg(1), r.arg(2));
            JsonObject o = new JsonObject();
            o.addProperty("ret", 1);
            r.json(o);
        });
    }

    void shutdown() {
        builder.shutdownNow();
    }

    Theme find(String pkg) {
        if (pkg == null) {
            return null;
        }
        for (Theme t : themes) {
            if (t.pkg.equals(pkg)) {
                return t;
            }
        }
        return null;
    }

    Iterable<Theme> all() {
        return themes;
    }

    private void save() {
        store.save("themes", themes);
    }

    private File folder(Theme t) {
        return store.folder("themes/" + t.pkg);
    }

    // ---- upload and build ----

    private void upload(Req r) throws Exception {
        String uuid = r.p("uuid");
        Theme t = find(r.p("theme_package"));
        long now = System.currentTimeMillis();
        if (t == null || t.ownerUuid == null || !t.ownerUuid.equals(uuid)) {
            t = new Theme();
            t.pkg = "wb.skin.t" + store.nextId("theme");
            t.ownerUuid = uuid;
            t.createAt = now;
            themes.add(t);
        }
        t.revision++;
        t.updateAt = now;
        t.name = r.p("theme_name", t.name == null ? t.pkg : t.name);
        t.description = r.p("description", "");
        t.themeBackground = r.p("theme_background", "");
        for (String[] c : COLORS) {
            String sent = c[1].isEmpty() ? null : normalizeColor(r.p(c[1]));
            t.colors.put(c[0], sent != null ? sent : t.colors.getOrDefault(c[0], c[2]));
        }
        t.background = Math.max(0, Math.min(2, r.pInt("background", 0)));
        t.imageType = t.background == 2 ? "mp4" : imageType(r.p("imageType"));
        t.imageWidth = r.pInt("imageWidth", t.imageWidth);
        t.imageHeight = r.pInt("imageHeight", t.imageHeight);
        Req.Part file = r.files.get("file");
        if (t.background >= 1 && file != null && file.data.length > 0) {
            if (t.bgFile != null) {
                Files.deleteIfExists(new File(folder(t), t.bgFile).toPath());
            }
            t.bgFile = "bg." + t.imageType;
            Files.write(new File(folder(t), t.bgFile).toPath(), file.data);
        } else if (t.background == 0) {
            t.bgFile = null;
        }
        if (t.background >= 1 && t.bgFile == null) {
            t.background = 0; // nothing was sent to show
        }
        if (t.bgFile != null) {
            t.imageType = t.bgFile.substring(t.bgFile.indexOf('.') + 1); // a kept background keeps its kind
        }
        t.state = 0;
        t.error = null;
        save();
        queueBuild(t);
        JsonObject o = new JsonObject();
        o.addProperty("tasks", pendingBuilds);
        o.addProperty("wait", 1);
        o.addProperty("revision", t.revision);
        o.addProperty("packageName", t.pkg);
        r.json(o);
    }

    private static String imageType(String sent) {
        String s = sent == null ? "" : sent.toLowerCase(Locale.ROOT);
        if (s.contains("gif")) {
            return "gif";
        }
        if (s.contains("mp4") || s.contains("video")) {
            return "mp4";
        }
        return "jpg";
    }

    /** "#aarrggbb" in lower case, or null when the text is no colour. */
    static String normalizeColor(String c) {
        if (c == null) {
            return null;
        }
        String h = c.trim().toLowerCase(Locale.ROOT);
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        if (!h.matches("[0-9a-f]{6}|[0-9a-f]{8}")) {
            return null;
        }
        return "#" + (h.length() == 6 ? "ff" + h : h);
    }

    private void queueBuild(Theme t) {
        pendingBuilds++;
        final String pkg = t.pkg;
        final int revision = t.revision;
        final Map<String, String> colors = new LinkedHashMap<>(t.colors);
        final String text = t.themeBackground;
        final File bg = t.bgFile == null ? null : new File(folder(t), t.bgFile);
        final String ext = t.imageType;
        final File out = new File(folder(t), pkg + "." + revision + ".skin");
        builder.submit(() -> {
            String error = null;
            try {
                SkinPackager.build(pkg, revision, colors, text, bg, ext, out);
            } catch (Exception e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            synchronized (store) {
                pendingBuilds--;
                Theme now = find(pkg);
                if (now != null && now.revision == revision) {
                    now.state = error == null ? 1 : -1;
                    now.error = error;
                    save();
                }
            }
        });
    }

    private void ready(Req r) throws Exception {
        Theme t = find(r.p("theme_package"));
        JsonObject o = new JsonObject();
        o.addProperty("tasks", pendingBuilds);
        if (t == null) {
            o.addProperty("ready", -1);
            o.addProperty("wait", 0);
            o.addProperty("error", "no such theme");
        } else {
            o.addProperty("ready", t.state);
            o.addProperty("wait", t.state == 0 ? 1 : 0);
            if (t.error != null) {
                o.addProperty("error", t.error);
            }
        }
        r.json(o);
    }

    private void download(Req r) throws Exception {
        Theme t = find(r.arg(0));
        String name = Store.safeName(r.arg(1));
        File f = t == null || name == null ? null : new File(folder(t), name);
        if (f == null || !f.isFile() || !name.endsWith(".skin")) {
            r.error(404, "no such skin package");
            return;
        }
        t.downloads++;
        save();
        r.file(f, "application/vnd.android.package-archive");
    }

    private void background(Req r) throws Exception {
        String name = Store.safeName(r.arg(0));
        int dot = name == null ? -1 : name.lastIndexOf('.');
        Theme t = dot < 0 ? null : find(name.substring(0, dot));
        if (t == null) {
            r.error(404, "no such theme");
            return;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        File bg = t.bgFile == null ? null : new File(folder(t), t.bgFile);
        if (bg != null && bg.isFile() && ext.equals(t.imageType)) {
            r.file(bg, Images.mimeOf(bg.getName()));
        } else if (ext.equals("jpg")) {
            // the cover: the picture itself or a gif's first frame, else a plain picture in the theme's colour
            byte[] cover = null;
            if (bg != null && bg.isFile() && !"mp4".equals(t.imageType)) {
                byte[] src = Files.readAllBytes(bg.toPath());
                cover = Images.coverCrop(src, t.imageWidth, t.imageHeight);
            }
            if (cover == null) {
                cover = Images.solid(t.imageWidth, t.imageHeight,
                        Images.color(t.colors.get("main_bg_color"), Color.DARK_GRAY), "jpg");
            }
            r.bytes(cover, "image/jpeg");
        } else {
            r.error(404, "this theme has no " + ext + " background");
        }
    }

    // ---- reading ----

    JsonObject counts(String pkg) {
        JsonObject o = new JsonObject();
        o.addProperty("cm_count", commentCount.applyAsInt(pkg == null ? "" : pkg));
        o.addProperty("zan_count", community.likeCount("theme:" + pkg));
        return o;
    }

    /** SkinInfo as the app reads it. */
    JsonObject skinInfo(Theme t) {
        JsonObject o = new JsonObject();
        o.addProperty("packageName", t.pkg);
        o.addProperty("revision", t.revision);
        o.addProperty("main_bg_color", t.colors.get("main_bg_color"));
        o.addProperty("bar_color3", t.colors.get("bar_color3"));
        o.addProperty("content_color", t.colors.get("content_color"));
        o.addProperty("medal", t.colors.get("medal"));
        o.addProperty("ring_bg_color", t.colors.get("ring_bg_color"));
        o.addProperty("ring_step_color", t.colors.get("ring_step_color"));
        o.addProperty("ring_run_color", t.colors.get("ring_run_color"));
        o.addProperty("theme_background", t.themeBackground == null ? "" : t.themeBackground);
        o.addProperty("name", t.name);
        o.addProperty("description", t.description == null ? "" : t.description);
        o.addProperty("create_at", t.updateAt);
        o.addProperty("downloads", t.downloads);
        o.addProperty("photo", t.background);
        o.addProperty("zan_count", community.likeCount("theme:" + t.pkg));
        o.addProperty("comment_count", commentCount.applyAsInt(t.pkg));
        o.addProperty("image_type", t.imageType);
        o.addProperty("image_width", t.imageWidth);
        o.addProperty("image_height", t.imageHeight);
        return o;
    }

    private void local(Req r) throws Exception {
        boolean needSkin = "1".equals(r.p("needSkin"));
        JsonObject out = new JsonObject();
        for (String pkg : r.p("pkgs", "").split(",")) {
            Theme t = find(pkg.trim());
            if (t == null || t.state != 1) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("c", commentCount.applyAsInt(t.pkg));
            info.addProperty("d", t.downloads);
            info.addProperty("r", t.revision);
            info.addProperty("z", community.likeCount("theme:" + t.pkg));
            if (needSkin) {
                info.add("s", skinInfo(t));
            }
            out.add(t.pkg, info);
        }
        r.json(out);
    }

    private void list(Req r) throws Exception {
        String mode = r.arg(0) == null ? "new" : r.arg(0);
        int page = Math.max(1, r.argInt(1, 1));
        List<Theme> found = new ArrayList<>();
        for (Theme t : themes) {
            if (t.state == 1) {
                found.add(t);
            }
        }
        switch (mode) {
            case "hot":
                found.sort(Comparator.comparingLong((Theme t) -> -score(t)).thenComparingLong(t -> -t.updateAt));
                break;
            case "gif":
                found.removeIf(t -> !"gif".equals(t.imageType) && !"mp4".equals(t.imageType));
                found.sort(Comparator.comparingLong(t -> -t.updateAt));
                break;
            case "search":
                found = search(found, r.p("querys", ""), page == 1);
                break;
            default:
                found.sort(Comparator.comparingLong(t -> -t.updateAt));
        }
        JsonArray data = new JsonArray();
        for (Theme t : Community.page(found, page, PAGE)) {
            data.add(skinInfo(t));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("page", page);
        r.json(o);
    }

    private long score(Theme t) {
        return t.downloads + 3L * community.likeCount("theme:" + t.pkg) + 2L * commentCount.applyAsInt(t.pkg);
    }

    /** Text: themes whose name, description or background text holds a word. "color:#..": nearest main colours. */
    private List<Theme> search(List<Theme> themes, String query, boolean record) {
        String q = query.trim();
        List<Theme> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        if (q.startsWith("color:")) {
            Color want = Images.color(q.substring(6), null);
            if (want == null) {
                return out;
            }
            for (Theme t : themes) {
                if (distance(want, Images.color(t.colors.get("main_bg_color"), Color.BLACK)) < 120) {
                    out.add(t);
                }
            }
            out.sort(Comparator.comparingDouble(t -> distance(want, Images.color(t.colors.get("main_bg_color"), Color.BLACK))));
            return out;
        }
        if (record) {
            searches.merge(q, 1, Integer::sum);
            store.save("theme_searches", searches);
        }
        String[] words = q.toLowerCase(Locale.ROOT).split("\\s+");
        for (Theme t : themes) {
            String hay = (t.name + " " + t.description + " " + t.themeBackground).toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (!w.isEmpty() && hay.contains(w)) {
                    out.add(t);
                    break;
                }
            }
        }
        out.sort(Comparator.comparingLong(t -> -t.updateAt));
        return out;
    }

    private static double distance(Color a, Color b) {
        int dr = a.getRed() - b.getRed();
        int dg = a.getGreen() - b.getGreen();
        int db = a.getBlue() - b.getBlue();
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    private void searchWords(Req r) throws Exception {
        List<Map.Entry<String, Integer>> top = new ArrayList<>(searches.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray texts = new JsonArray();
        for (int i = 0; i < top.size() && i < 10; i++) {
            texts.add(top.get(i).getKey());
        }
        JsonArray colors = new JsonArray();
        List<String> seen = new ArrayList<>();
        List<Theme> byScore = new ArrayList<>();
        for (Theme t : themes) {
            if (t.state == 1) {
                byScore.add(t);
            }
        }
        byScore.sort(Comparator.comparingLong(t -> -score(t)));
        for (Theme t : byScore) {
            String c = t.colors.get("main_bg_color");
            if (c != null && !seen.contains(c) && seen.size() < 10) {
                seen.add(c);
                colors.add("color:" + c);
            }
        }
        JsonObject o = new JsonObject();
        o.add("texts", texts);
        o.add("colors", colors);
        r.json(o);
    }

    private void like(Req r) throws Exception {
        String pkg = r.arg(0);
        String openId = Req.openId(r.arg(1));
        JsonObject o = counts(pkg);
        if (openId == null || pkg == null) {
            o.addProperty("ret", -1);
            r.json(o);
            return;
        }
        int ret = community.like("theme:" + pkg, openId);
        Theme t = find(pkg);
        if (ret == 1 && t != null) {
            Community.User from = community.touch(openId, null, null, null);
            community.saveUsers();
            community.notify(null, t.ownerUuid, from, 2, "zan", "", themeTarget(t));
        }
        o = counts(pkg);
        o.addProperty("ret", ret);
        r.json(o);
    }

    /** TargetBean fields naming a theme. */
    static JsonObject themeTarget(Theme t) {
        JsonObject o = new JsonObject();
        o.addProperty("themePkg", t.pkg);
        o.addProperty("themeName", t.name);
        return o;
    }
}
