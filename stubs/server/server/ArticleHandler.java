/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * ArticleHandler: the health articles ("资讯"). The real server's article and video content cannot
 * be had here: the articles, categories and editor password start from the small data file
 * data/articles.json (copied to articles.json in the data folder on first start); articles added or
 * edited through the app are kept there too. Favourites and likes are kept by Community.
 *   GET|POST /article/index/{page}/{maxId}  RemoteResult<Article> newest first, 10 a page; info = how many are newer than maxId
 *   GET|POST /article/favors/{uuid}/{page}  that device's favourites
 *   GET  /article/addfavor/{key}/{uuid}     "1" added, "2" removed, "0" no such article
 *   GET  /article/isfavor/{uuid}/{key}      {succ: 1|0}
 *   GET  /article/zan/{key}/{openId}        {ret, cm_count, zan_count}
 *   GET  /article/cats                      [{id, name}]
 *   POST /article/add                       pwd, url, cat -> RemoteResult<Article> with the new article (its html links the url)
 *   POST /article/up                        pwd, key, html -> RemoteResult<Article>
 *   GET  /article/video/{key}               data/media/<key>.mp4 when shipped (none is), else 404
 *   GET  /s/{key}.jpg                       a share card (the title on a plain background)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ArticleHandler {

    static final int PAGE = 10;

    private final Store store;
    private final Community community;
    private final List<JsonObject> articles;

    ArticleHandler(Store store, Community community) {
        this.store = store;
        this.community = community;
        List<JsonObject> loaded = store.load("articles", new TypeToken<List<JsonObject>>() {}.getType(), () -> null);
        if (loaded == null) {
            loaded = new ArrayList<>();
            JsonArray shipped = seed().getAsJsonArray("articles");
            if (shipped != null) {
                for (JsonElement e : shipped) {
                    loaded.add(e.getAsJsonObject());
                }
            }
            store.save("articles", loaded);
        }
        articles = loaded;
    }

    private JsonObject seed() {
        JsonElement e = store.seed("articles.json");
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    void register(StubServer s) {
        s.route("/article/index", r -> {
            long maxId = r.argLong(1, 0);
            int newer = 0;
            for (JsonObject a : articles) {
                if (a.get("id").getAsLong() > maxId) {
                    newer++;
                }
            }
            r.json(page(newest(), r.argInt(0, 1), String.valueOf(newer)));
        });
        s.route("/article/favors", r -> {
            List<JsonObject> favs = new ArrayList<>();
            for (String key : community.favouriteList("article:" + r.arg(0))) {
                JsonObject a = find(key);
                if (a != null) {
                    favs.add(a);
                }
            }
            r.json(page(favs, r.argInt(1, 1), null));
        });
        s.route("/article/addfavor", r -> {
            JsonObject a = find(r.arg(0));
            if (a == null || r.arg(1) == null) {
                r.text("0");
            } else {
                r.text(community.toggleFavourite("article:" + r.arg(1), r.arg(0)) ? "1" : "2");
            }
        });
        s.route("/article/isfavor", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("succ", r.arg(0) != null && community.isFavourite("article:" + r.arg(0), r.arg(1)) ? 1 : 0);
            r.json(o);
        });
        s.route("/article/zan", this::like);
        s.route("/article/cats", r -> {
            JsonArray cats = seed().getAsJsonArray("categories");
            r.json(cats == null ? new JsonArray() : cats);
        });
        s.route("/article/add", this::add);
        s.route("/article/up", this::update);
        s.route("/article/video", r -> {
            String key = Store.safeName(r.arg(0));
            File f = key == null ? null : new File(store.seedDir, "media/" + key + ".mp4");
            if (f == null || !f.isFile()) {
                r.error(404, "the article's video is not held here");
            } else {
                r.file(f, "video/mp4");
            }
        });
        s.route("/s", r -> {
            String name = Store.safeName(r.arg(0));
            JsonObject a = name == null ? null : find(name.replaceAll("\\.jpg$", ""));
            if (a == null) {
                r.error(404, "no such article");
            } else {
                r.bytes(Images.card(a.get("title").getAsString(), Images.colorOf(name)), "image/jpeg");
            }
        });
    }

    private JsonObject find(String key) {
        for (JsonObject a : articles) {
            if (a.get("article_key").getAsString().equals(key)) {
                return a;
            }
        }
        return null;
    }

    private List<JsonObject> newest() {
        List<JsonObject> out = new ArrayList<>(articles);
        out.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return out;
    }

    private JsonObject view(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.addProperty("zan_count", community.likeCount("article:" + a.get("article_key").getAsString()));
        o.remove("cat");
        return o;
    }

    private JsonObject page(List<JsonObject> list, int page, String info) {
        JsonArray data = new JsonArray();
        for (JsonObject a : Community.page(list, Math.max(1, page), PAGE)) {
            data.add(view(a));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("page", page);
        if (info != null) {
            o.addProperty("info", info);
        }
        return o;
    }

    private void like(Req r) throws Exception {
        JsonObject a = find(r.arg(0));
        String openId = Req.openId(r.arg(1));
        int ret = a == null || openId == null ? -1 : community.like("article:" + r.arg(0), openId);
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("cm_count", 0);
        o.addProperty("zan_count", community.likeCount("article:" + r.arg(0)));
        r.json(o);
    }

    private boolean allowed(Req r) throws Exception {
        JsonElement pwd = seed().get("password");
        if (pwd == null || pwd.getAsString().isEmpty() || !pwd.getAsString().equals(r.p("pwd"))) {
            r.error(403, "密码错误");
            return false;
        }
        return true;
    }

    private void add(Req r) throws Exception {
        if (!allowed(r)) {
            return;
        }
        String url = r.p("url", "").trim();
        if (url.isEmpty()) {
            r.error(400, "文章链接无效");
            return;
        }
        long id = 0;
        for (JsonObject a : articles) {
            id = Math.max(id, a.get("id").getAsLong());
        }
        id++;
        String safe = url.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("article_key", "a" + id);
        a.addProperty("publish_time", System.currentTimeMillis());
        a.addProperty("title", url);
        a.addProperty("content_html", "<p><a href=\"" + safe + "\">" + safe + "</a></p>");
        a.addProperty("images", "");
        a.addProperty("media_type", 0);
        a.addProperty("cat", r.pInt("cat", 0));
        articles.add(a);
        store.save("articles", articles);
        List<JsonObject> one = new ArrayList<>();
        one.add(a);
        r.json(page(one, 1, null));
    }

    private void update(Req r) throws Exception {
        if (!allowed(r)) {
            return;
        }
        JsonObject a = find(r.p("key"));
        if (a == null) {
            r.error(404, "no such article");
            return;
        }
        a.addProperty("content_html", r.p("html", ""));
        store.save("articles", articles);
        List<JsonObject> one = new ArrayList<>();
        one.add(a);
        r.json(page(one, 1, null));
    }
}
