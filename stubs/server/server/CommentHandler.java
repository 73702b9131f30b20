/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * CommentHandler: comments and replies on themes and travels (kind = theme | travel), kept in
 * comments.json. A comment with reply_id -1 starts a thread; a reply names the comment it answers
 * and belongs to that comment's thread. Replies, likes and comments on my theme or travel become
 * notifications (Community).
 *   POST /comment/{kind}/add    comments, themepkg | travel_id, reply_id, nick_name, photo, open_id
 *                               -> {ret, cm_count, zan_count, comment: CommentBean}
 *   POST /comment/{kind}/del    open_id, commentid -> {ret, cm_count, zan_count} (403 when not the poster)
 *   GET  /comment/{kind}/zan/{commentId}/{openId}  -> {ret: 1|0|-1, zan_count}
 *   GET  /comment/{kind}/list/{pkg|travelId}/{openId}/{page}     thread starters, newest first, 20 a page
 *   GET  /comment/{kind}/comment/replies/{commentId}/{openId}/{page}  the thread's replies, newest first
 *   GET  /comment/theme/open/{id}   {comment, skinInfo};  GET /comment/travel/open/{id}  {comment, uploadDataStruct}
 *   GET  /wb/user/news/{userId}/{page}  UserNewsResult: that user's comments, newest first
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CommentHandler {

    static final int PAGE = 20;

    static final class Comment {
        long id;
        String kind;
        String target;
        /** 0 for a thread starter, else the starter's id. */
        long rootId;
        /** -1 for a thread starter, else the comment answered. */
        long replyId;
        String openId;
        String text;
        long createAt;
        boolean deleted;
    }

    private final Store store;
    private final Community community;
    private final ThemeHandler themes;
    private final TravelHandler travels;
    private final List<Comment> comments;

    CommentHandler(Store store, Community community, ThemeHandler themes, TravelHandler travels) {
        this.store = store;
        this.community = community;
        this.themes = themes;
        this.travels = travels;
        comments = store.load("comments", new TypeToken<List<Comment>>() {}.getType(), ArrayList::new);
        themes.commentCount = pkg -> count("theme", pkg);
        travels.commentCount = id -> count("travel", id);
    }

    void register(StubServer s) {
        for (String kind : new String[]{"theme", "travel"}) {
            String base = "/comment/" + kind;
            s.route(base + "/add", r -> add(r, kind));
            s.route(base + "/del", r -> delete(r, kind));
            s.route(base + "/zan", r -> like(r, kind));
            s.route(base + "/list", r -> {
                List<Comment> roots = new ArrayList<>();
                for (Comment c : live()) {
                    if (c.kind.equals(kind) && c.rootId == 0 && c.target.equals(r.arg(0))) {
                        roots.add(c);
                    }
                }
                r.json(beans(roots, Req.openId(r.arg(1)), r.argInt(2, 1)));
            });
            s.route(base + "/comment/replies", r -> {
                Comment c = find(r.argLong(0, -1));
                List<Comment> replies = new ArrayList<>();
                if (c != null) {
                    long root = c.rootId == 0 ? c.id : c.rootId;
                    for (Comment x : live()) {
                        if (x.rootId == root) {
                            replies.add(x);
                        }
                    }
                }
                r.json(beans(replies, Req.openId(r.arg(1)), r.argInt(2, 1)));
            });
            s.route(base + "/open", r -> open(r, kind));
        }
        s.route("/wb/user/news", this::news);
    }

    private Comment find(long id) {
        for (Comment c : comments) {
            if (c.id == id && !c.deleted) {
                return c;
            }
        }
        return null;
    }

    /** Live comments, newest first. */
    private List<Comment> live() {
        List<Comment> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (!comments.get(i).deleted) {
                out.add(comments.get(i));
            }
        }
        return out;
    }

    int count(String kind, String target) {
        int n = 0;
        for (Comment c : comments) {
            if (!c.deleted && c.kind.equals(kind) && c.target.equals(target)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject counts(String kind, String target) {
        return "theme".equals(kind) ? themes.counts(target) : travels.counts(target);
    }

    private static String truncate(String s, int n) {
        if (s == null) {
            return "";
        }
        return s.length() <= n ? s : s.substring(0, n) + "...";
    }

    /** CommentBean as the app reads it; poster is true for the viewer's own comments. */
    private JsonObject bean(Comment c, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.add("fromUser", Community.bean(community.user(c.openId)));
        o.addProperty("createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.createAt)));
        o.addProperty("comments", c.text);
        Comment newest = null;
        int replies = 0;
        for (Comment x : live()) {
            if (c.rootId == 0 ? x.rootId == c.id : x.replyId == c.id) {
                replies++;
                if (newest == null) {
                    newest = x;
                }
            }
        }
        o.addProperty("replyCount", replies);
        String likeKey = c.kind + "_comment:" + c.id;
        o.addProperty("zanCount", community.likeCount(likeKey));
        o.addProperty("poster", viewer != null && viewer.equals(c.openId));
        o.addProperty("replyId", c.rootId == 0 ? -1 : c.replyId);
        o.addProperty("appendReplyTo", c.rootId != 0 && c.replyId != c.rootId);
        if (c.rootId == 0 && newest != null) {
            Community.User u = community.user(newest.openId);
            String name = Community.bean(u).get("name").getAsString();
            o.addProperty("firstReply", "@" + name + "：" + truncate(newest.text, 16));
        }
        List<String> likers = community.likers(likeKey);
        o.add("zanUsers", community.beans(likers.subList(0, Math.min(10, likers.size()))));
        return o;
    }

    private JsonArray beans(List<Comment> list, String viewer, int page) {
        JsonArray a = new JsonArray();
        for (Comment c : Community.page(list, Math.max(1, page), PAGE)) {
            a.add(bean(c, viewer));
        }
        return a;
    }

    /** TargetBean fields naming what a comment is about. */
    private JsonObject target(Comment c) {
        JsonObject o = new JsonObject();
        if ("theme".equals(c.kind)) {
            ThemeHandler.Theme t = themes.find(c.target);
            o.addProperty("themePkg", c.target);
            o.addProperty("themeName", t == null ? c.target : t.name);
        } else {
            TravelHandler.Travel t = travels.find(parse(c.target));
            if (t != null) {
                o = travels.target(t);
            } else {
                o.addProperty("travelId", parse(c.target));
            }
        }
        return o;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private void add(Req r, String kind) throws Exception {
        String openId = Req.openId(r.p("open_id"));
        String text = r.p("comments", "").trim();
        String target = "theme".equals(kind) ? r.p("themepkg") : r.p("travel_id");
        if (openId == null) {
            r.error(403, "请先登录");
            return;
        }
        if (text.isEmpty() || target == null || target.isEmpty()) {
            r.error(400, "评论内容为空");
            return;
        }
        Community.User from = community.touch(openId, r.p("nick_name"), r.p("photo"), r.p("uuid"));
        community.saveUsers();
        Comment c = new Comment();
        c.kind = kind;
        c.openId = openId;
        c.text = text;
        c.createAt = System.currentTimeMillis();
        Comment parent = r.pLong("reply_id", -1) > 0 ? find(r.pLong("reply_id", -1)) : null;
        if (parent != null) {
            c.target = parent.target;
            c.rootId = parent.rootId == 0 ? parent.id : parent.rootId;
            c.replyId = parent.id;
        } else {
            c.target = target;
            c.rootId = 0;
            c.replyId = -1;
        }
        c.id = store.nextId("comment");
        comments.add(c);
        store.save("comments", comments);

        if (parent != null) {
            JsonObject t = target(c);
            t.addProperty("commentId", c.rootId);
            t.addProperty("currCommentId", c.id);
            t.addProperty("comment", parent.text);
            community.notify(parent.openId, null, from, "theme".equals(kind) ? 1 : 0, "reply", text, t);
        } else if ("theme".equals(kind)) {
            ThemeHandler.Theme th = themes.find(c.target);
            if (th != null) {
                community.notify(null, th.ownerUuid, from, 2, "comment", text, target(c));
            }
        } else {
            TravelHandler.Travel tr = travels.find(parse(c.target));
            if (tr != null) {
                community.notify(null, tr.uuid, from, 3, "comment", text, target(c));
            }
        }
        JsonObject o = counts(kind, c.target);
        o.addProperty("ret", 1);
        o.add("comment", bean(c, openId));
        r.json(o);
    }

    private void delete(Req r, String kind) throws Exception {
        Comment c = find(r.pLong("commentid", -1));
        String openId = Req.openId(r.p("open_id"));
        if (c == null || !c.kind.equals(kind)) {
            r.error(404, "评论已删除");
            return;
        }
        if (openId == null || !openId.equals(c.openId)) {
            r.error(403, "只能删除自己的评论");
            return;
        }
        c.deleted = true;
        if (c.rootId == 0) {
            for (Comment x : comments) {
                if (x.rootId == c.id) {
                    x.deleted = true;
                }
            }
        }
        store.save("comments", comments);
        JsonObject o = counts(kind, c.target);
        o.addProperty("ret", 1);
        r.json(o);
    }

    private void like(Req r, String kind) throws Exception {
        Comment c = find(r.argLong(0, -1));
        String openId = Req.openId(r.arg(1));
        JsonObject o = new JsonObject();
        if (c == null || !c.kind.equals(kind) || openId == null) {
            o.addProperty("ret", -1);
            o.addProperty("zan_count", c == null ? 0 : community.likeCount(kind + "_comment:" + c.id));
            r.json(o);
            return;
        }
        int ret = community.like(kind + "_comment:" + c.id, openId);
        if (ret == 1) {
            Community.User from = community.touch(openId, null, null, null);
            community.saveUsers();
            JsonObject t = target(c);
            t.addProperty("commentId", c.rootId == 0 ? c.id : c.rootId);
            t.addProperty("currCommentId", c.id);
            t.addProperty("comment", c.text);
            community.notify(c.openId, null, from, "theme".equals(kind) ? 1 : 0, "zan", "", t);
        }
        o = counts(kind, c.target);
        o.addProperty("ret", ret);
        o.addProperty("zan_count", community.likeCount(kind + "_comment:" + c.id));
        r.json(o);
    }

    private void open(Req r, String kind) throws Exception {
        Comment c = find(r.argLong(0, -1));
        JsonObject o = new JsonObject();
        JsonObject gone = new JsonObject();
        gone.addProperty("id", 0);
        if ("theme".equals(kind)) {
            o.add("comment", c == null || !c.kind.equals(kind) ? gone : bean(c, null));
            ThemeHandler.Theme t = c == null ? null : themes.find(c.target);
            JsonObject info;
            if (t != null) {
                info = themes.skinInfo(t);
            } else {
                info = new JsonObject();
                if (c != null) {
                    info.addProperty("packageName", c.target);
                    info.addProperty("name", c.target);
                }
            }
            o.add("skinInfo", info);
        } else {
            TravelHandler.Travel t = c == null || !c.kind.equals(kind) ? null : travels.find(parse(c.target));
            o.add("comment", t == null ? gone : bean(c, null));
            o.add("uploadDataStruct", t == null ? gone : travels.struct(t, false));
        }
        r.json(o);
    }

    private void news(Req r) throws Exception {
        Community.User u = community.userById(r.argLong(0, -1));
        JsonArray msgs = new JsonArray();
        if (u != null) {
            List<Comment> mine = new ArrayList<>();
            for (Comment c : live()) {
                if (u.openId.equals(c.openId)) {
                    mine.add(c);
                }
            }
            for (Comment c : Community.page(mine, Math.max(1, r.argInt(1, 1)), PAGE)) {
                JsonObject t = target(c);
                t.addProperty("targetType", "theme".equals(c.kind) ? 1 : 0);
                t.addProperty("commentId", c.rootId == 0 ? c.id : c.rootId);
                t.addProperty("currCommentId", c.id);
                t.addProperty("comment", c.text);
                JsonObject n = new JsonObject();
                n.add("targetBean", t);
                n.addProperty("content", c.text);
                n.addProperty("zanCount", community.likeCount(c.kind + "_comment:" + c.id));
                int replies = 0;
                for (Comment x : live()) {
                    if (c.rootId == 0 ? x.rootId == c.id : x.replyId == c.id) {
                        replies++;
                    }
                }
                n.addProperty("commentCount", replies);
                n.addProperty("createAt", c.createAt);
                msgs.add(n);
            }
        }
        JsonObject o = new JsonObject();
        o.add("userBean", Community.bean(u));
        o.add("msgs", msgs);
        r.json(o);
    }
}
