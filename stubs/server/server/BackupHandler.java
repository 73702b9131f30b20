/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * BackupHandler: cloud backups, one (the latest) per QQ open id. The file goes to
 * backups/<open id>/<token>.zip, the facts to backups.json.
 *   POST /cloud_backup/upload    multipart: open_id, dbv, steps, appv, file -> {at, appv, dbv, steps, token}
 *   GET  /cloud_backup/index/{openId}            the same map, or {err} when there is none
 *   GET  /cloud_backup/download/{openId}/{token} the backup file
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class BackupHandler {

    static final class Backup {
        String openId;
        String token;
        long at;
        String appv;
        String dbv;
        String steps;
        String uuid;
        long size;
    }

    private final Store store;
    private final Map<String, Backup> backups;

    BackupHandler(Store store) {
        this.store = store;
        backups = store.load("backups", new TypeToken<LinkedHashMap<String, Backup>>() {}.getType(), LinkedHashMap::new);
    }

    void register(StubServer s) {
        s.route("/cloud_backup/upload", this::upload);
        s.route("/cloud_backup/index", r -> {
            Backup b = backups.get(r.arg(0) == null ? "" : r.arg(0));
            if (b == null) {
                JsonObject o = new JsonObject();
                o.addProperty("err", "没有云备份");
                r.json(o);
            } else {
                r.json(describe(b));
            }
        });
        s.route("/cloud_backup/download", r -> {
            Backup b = backups.get(r.arg(0) == null ? "" : r.arg(0));
            if (b == null || !b.token.equals(r.arg(1))) {
                r.error(404, "no such backup");
                return;
            }
            r.file(file(b), "application/zip");
        });
    }

    private File file(Backup b) {
        String folder = Store.safeName(b.openId);
        return new File(store.folder("backups/" + folder), b.token + ".zip");
    }

    private static JsonObject describe(Backup b) {
        JsonObject o = new JsonObject();
        o.addProperty("at", String.valueOf(b.at));
        o.addProperty("appv", b.appv);
        o.addProperty("dbv", b.dbv);
        o.addProperty("steps", b.steps);
        o.addProperty("token", b.token);
        return o;
    }

    private void upload(Req r) throws Exception {
        String openId = Req.openId(r.p("open_id"));
        Req.Part part = r.files.get("file");
        if (openId == null || Store.safeName(openId) == null || part == null || part.data.length == 0) {
            r.error(400, "open_id and file are needed");
            return;
        }
        Backup old = backups.get(openId);
        Backup b = new Backup();
        b.openId = openId;
        b.token = UUID.randomUUID().toString().replace("-", "");
        b.at = System.currentTimeMillis();
        b.appv = r.p("appv", "");
        b.dbv = r.p("dbv", "0");
        b.steps = r.p("steps", "0");
        b.uuid = r.p("uuid");
        b.size = part.data.length;
        Files.write(file(b).toPath(), part.data);
        if (old != null) {
            Files.deleteIfExists(file(old).toPath());
        }
        backups.put(openId, b);
        store.save("backups", backups);
        r.json(describe(b));
    }
}
