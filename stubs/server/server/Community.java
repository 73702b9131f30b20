/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * Community: what several features share. Users (made by social log-in, comments and step sync,
 * keyed by the QQ open id, linked to the device uuids they came from), likes, favourites,
 * complaints and notifications (a reply to my comment, a like or comment on my theme or travel, a
 * newer revision of a theme I use become my notifications). Kept in users.json, likes.json,
 * favourites.json, complaints.json and notifications.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Community {

    static final class User {
        long id;
        String openId;
        String name;
        String photo;
        String gender;
        String province;
        String city;
        String loginType;
        String appVersion;
        List<String> uuids = new ArrayList<>();
        long totalSteps;
        double totalDistance;
        double totalCalorie;
        /** Server date (yyyyMMdd) of the last "today" totals. */
        String day;
        long daySteps;
        double dayDistance;
        double dayCalorie;
        long createAt;
        long updateAt;
    }

    static final class Complaint {
        String what;
        String target;
        String types;
        String uuid;
        long at;
    }

    static final class Note {
        long id;
        String toOpenId;
        String toUuid;
        long fromUser;
        int targetType;
        String lb;
        String content;
        long createAt;
        boolean read;
        int zanMore;
        JsonObject target;
    }

    private final Store store;
    private final Map<String, User> users;
    private final Map<String, List<String>> likes;
    private final Map<String, List<String>> favourites;
    private final List<Complaint> complaints;
    private final List<Note> notes;

    Community(Store store) {
        this.store = store;
        List<User> list = store.load("users", new TypeToken<List<User>>() {}.getType(), ArrayList::new);
        users = new LinkedHashMap<>();
        for (User u : list) {
            users.put(u.openId, u);
        }
        likes = store.load("likes", new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType(), LinkedHashMap::new);
        favourites = store.load("favourites", new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType(), LinkedHashMap::new);
        complaints = store.load("complaints", new TypeToken<List<Complaint>>() {}.getType(), ArrayList::new);
        notes = store.load("notifications", new TypeToken<List<Note>>() {}.getType(), ArrayList::new);
    }

    // ---- users ----

    User user(String openId) {
        return openId == null ? null : users.get(openId);
    }

    User userById(long id) {
        for (User u : users.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** The user a device uuid belongs to (the last one that logged in from it), or null. */
    User userByUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        User found = null;
        for (User u : users.values()) {
            if (u.uuids.contains(uuid) && (found == null || u.updateAt > found.updateAt)) {
                found = u;
            }
        }
        return found;
    }

    Iterable<User> users() {
        return users.values();
    }

    /** Finds or makes the user of an open id, taking the name, photo and device when sent. */
    User touch(String openId, String name, String photo, String uuid) {
        User u = users.get(openId);
        long now = System.currentTimeMillis();
        if (u == null) {
            u = new User();
            u.id = store.nextId("user");
            u.openId = openId;
            u.createAt = now;
            users.put(openId, u);
        }
        if (name != null && !name.isEmpty() && !"null".equals(name)) {
            u.name = name;
        }
        if (photo != null && !photo.isEmpty() && !"null".equals(photo)) {
            u.photo = photo;
        }
        if (uuid != null && !uuid.isEmpty() && !u.uuids.contains(uuid)) {
            u.uuids.add(uuid);
        }
        u.updateAt = now;
        return u;
    }

    void saveUsers() {
        store.save("users", new ArrayList<>(users.values()));
    }

    /** AppUserBean as the app reads it. */
    static JsonObject bean(User u) {
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("id", 0);
            o.addProperty("name", "微友");
            o.addProperty("photo", "");
            return o;
        }
        o.addProperty("id", u.id);
        o.addProperty("name", u.name != null ? u.name : "微友" + u.id);
        o.addProperty("photo", u.photo != null ? u.photo : "");
        o.addProperty("totalSteps", u.totalSteps);
        o.addProperty("totalDistance", u.totalDistance);
        o.addProperty("totalCalorie", u.totalCalorie);
        o.addProperty("appVersion", u.appVersion != null ? u.appVersion : "");
        return o;
    }

    JsonArray beans(List<String> openIds) {
        JsonArray a = new JsonArray();
        for (String id : openIds) {
            a.add(bean(user(id)));
        }
        return a;
    }

    // ---- likes ----

    /** 1 when the like is new, 0 when this open id liked it already. */
    int like(String key, String openId) {
        List<String> who = likes.computeIfAbsent(key, k -> new ArrayList<>());
        if (who.contains(openId)) {
            return 0;
        }
        who.add(openId);
        store.save("likes", likes);
        return 1;
    }

    int likeCount(String key) {
        List<String> who = likes.get(key);
        return who == null ? 0 : who.size();
    }

    /** Open ids that liked, newest first. */
    List<String> likers(String key) {
        List<String> who = new ArrayList<>(likes.getOrDefault(key, Collections.emptyList()));
        Collections.reverse(who);
        return who;
    }

    // ---- favourites ----

    /** Adds or removes; true when it is now a favourite. */
    boolean toggleFavourite(String key, String item) {
        List<String> items = favourites.computeIfAbsent(key, k -> new ArrayList<>());
        boolean added;
        if (items.remove(item)) {
            added = false;
        } else {
            items.add(item);
            added = true;
        }
        store.save("favourites", favourites);
        return added;
    }

    boolean isFavourite(String key, String item) {
        return favourites.getOrDefault(key, Collections.emptyList()).contains(item);
    }

    /** Favourite items, newest first. */
    List<String> favouriteList(String key) {
        List<String> items = new ArrayList<>(favourites.getOrDefault(key, Collections.emptyList()));
        Collections.reverse(items);
        return items;
    }

    // ---- complaints ----

    void complain(String what, String target, String types, String uuid) {
        Complaint c = new Complaint();
        c.what = what;
        c.target = target;
        c.types = types;
        c.uuid = uuid;
        c.at = System.currentTimeMillis();
        complaints.add(c);
        store.save("complaints", complaints);
    }

    // ---- notifications ----

    /**
     * Adds a notification for the owner (open id, else device uuid) unless the actor is the owner.
     * Likes of the same thing that are still unread are folded into one entry (zanMore).
     */
    void notify(String toOpenId, String toUuid, User from, int targetType, String lb, String content, JsonObject target) {
        if (toOpenId == null && toUuid != null) {
            User owner = userByUuid(toUuid);
            if (owner != null) {
                toOpenId = owner.openId;
            }
        }
        if (toOpenId == null && toUuid == null) {
            return;
        }
        if (from != null && ((toOpenId != null && toOpenId.equals(from.openId)) || (toUuid != null && from.uuids.contains(toUuid)))) {
            return;
        }
        long now = System.currentTimeMillis();
        if ("zan".equals(lb)) {
            for (Note n : notes) {
                if (!n.read && "zan".equals(n.lb) && n.targetType == targetType && sameOwner(n, toOpenId, toUuid)
                        && String.valueOf(n.target).equals(String.valueOf(target))) {
                    n.zanMore++;
                    n.fromUser = from == null ? 0 : from.id;
                    n.createAt = now;
                    store.save("notifications", notes);
                    return;
                }
            }
        }
        Note n = new Note();
        n.id = store.nextId("notification");
        n.toOpenId = toOpenId;
        n.toUuid = toUuid;
        n.fromUser = from == null ? 0 : from.id;
        n.targetType = targetType;
        n.lb = lb;
        n.content = content;
        n.createAt = now;
        n.target = target;
        notes.add(n);
        store.save("notifications", notes);
    }

    private static boolean sameOwner(Note n, String openId, String uuid) {
        return (openId != null && openId.equals(n.toOpenId)) || (openId == null && uuid != null && uuid.equals(n.toUuid));
    }

    private static boolean isFor(Note n, String openId, String uuid) {
        return (openId != null && openId.equals(n.toOpenId)) || (uuid != null && uuid.equals(n.toUuid));
    }

    /** Notifications for this open id / device, newest first. */
    List<Note> notesFor(String openId, String uuid) {
        List<Note> out = new ArrayList<>();
        for (Note n : notes) {
            if (isFor(n, openId, uuid)) {
                out.add(n);
            }
        }
        out.sort((a, b) -> Long.compare(b.createAt, a.createAt));
        return out;
    }

    int unread(String openId, String uuid) {
        int count = 0;
        for (Note n : notes) {
            if (!n.read && isFor(n, openId, uuid)) {
                count++;
            }
        }
        return count;
    }

    void markRead(List<Note> read) {
        for (Note n : read) {
            n.read = true;
        }
        store.save("notifications", notes);
    }

    /** NotifyBean as the app reads it. */
    JsonObject noteBean(Note n) {
        JsonObject o = new JsonObject();
        o.add("fromUser", bean(userById(n.fromUser)));
        JsonObject t = n.target == null ? new JsonObject() : n.target.deepCopy();
        t.addProperty("targetType", n.targetType);
        o.add("targetBean", t);
        o.addProperty("content", n.content == null ? "" : n.content);
        o.addProperty("createAt", n.createAt);
        o.addProperty("newed", !n.read);
        o.addProperty("zanMore", n.zanMore);
        o.addProperty("lb", n.lb);
        return o;
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
