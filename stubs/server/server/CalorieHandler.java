/*
 * Stand-in for the app's own HTTP server (the real one cannot be had here).
 * CalorieHandler: the food calorie search, food logs and food photos. The real server's food table
 * and its recognition of food in a photo cannot be had here: the search answers from the small
 * table in data/foods.json (plus foods people logged), and a photo is kept but answered plainly
 * with data/foods.json "photo_answer" (a dish and a likely alternative, whatever the photo shows).
 * Logs go to calorie_logs.json, photos to calorie_uploads/ and calorie_uploads.json.
 *   GET  /calorie/swords     SearchWordsResult: most logged foods, then data/foods.json "words"
 *   POST /calorie/search     words, page -> [CalorieItem {name, calorie (kcal/100 g), has_calorie, probability}], 20 a page
 *   POST /calorie/upload     multipart photo -> CalorieUploadResult {succ, k}
 *   POST /calorie/ready      k -> {succ: 1, result: "<CalorieItem list as JSON text>"} or {succ: -1, error}
 *   POST /calorie/log        cal.name, cal.calorie, cal.weight, cal.type -> "ok"
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class CalorieHandler {

    static final int PAGE = 20;

    static final class Log {
        String uuid;
        String name;
        String calorie;
        String weight;
        String type;
        long at;
    }

    static final class Upload {
        String k;
        String uuid;
        String file;
        long at;
    }

    private final Store store;
    private final List<Log> logs;
    private final List<Upload> uploads;

    CalorieHandler(Store store) {
        this.store = store;
        logs = store.load("calorie_logs", new TypeToken<List<Log>>() {}.getType(), ArrayList::new);
        uploads = store.load("calorie_uploads", new TypeToken<List<Upload>>() {}.getType(), ArrayList::new);
    }

    void register(StubServer s) {
        s.route("/calorie/swords", this::words);
        s.route("/calorie/search", this::search);
        s.route("/calorie/upload", this::upload);
        s.route("/calorie/ready", this::ready);
        s.route("/calorie/log", r -> {
            Log l = new Log();
            l.uuid = r.p("uuid");
            l.name = r.p("cal.name", "").trim();
            l.calorie = r.p("cal.calorie", "");
            l.weight = r.p("cal.weight", "");
            l.type = r.p("cal.type", "");
            l.at = System.currentTimeMillis();
            if (l.name.isEmpty()) {
                r.error(400, "cal.name missing");
                return;
            }
            logs.add(l);
            store.save("calorie_logs", logs);
            r.text("ok");
        });
    }

    private JsonObject seed() {
        JsonElement e = store.seed("foods.json");
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private void words(Req r) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Log l : logs) {
            counts.merge(l.name, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<>(counts.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray texts = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (Map.Entry<String, Integer> e : top) {
            if (seen.size() < 10) {
                seen.add(e.getKey());
                texts.add(e.getKey());
            }
        }
        JsonArray shipped = seed().getAsJsonArray("words");
        if (shipped != null) {
            for (JsonElement w : shipped) {
                if (seen.size() < 10 && !seen.contains(w.getAsString())) {
                    seen.add(w.getAsString());
                    texts.add(w.getAsString());
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("texts", texts);
        o.add("colors", new JsonArray());
        r.json(o);
    }

    /** Every food known: the shipped table, then logged foods (kcal per 100 g as sent) not in it. */
    private Map<String, String> foods() {
        Map<String, String> out = new LinkedHashMap<>();
        JsonArray table = seed().getAsJsonArray("foods");
        if (table != null) {
            for (JsonElement e : table) {
                JsonObject f = e.getAsJsonObject();
                out.put(f.get("name").getAsString(), f.get("calorie").getAsString());
            }
        }
        for (Log l : logs) {
            if (!out.containsKey(l.name) && l.calorie.matches("\\d+")) {
                out.put(l.name, l.calorie);
            }
        }
        return out;
    }

    private void search(Req r) throws Exception {
        String[] words = r.p("words", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, String> f : foods().entrySet()) {
            String name = f.getKey().toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (!w.isEmpty() && (name.contains(w) || w.contains(name))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", f.getKey());
                    item.addProperty("calorie", f.getValue());
                    item.addProperty("has_calorie", true);
                    item.addProperty("probability", 0);
                    found.add(item);
                    break;
                }
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject item : Community.page(found, Math.max(1, r.pInt("page", 1)), PAGE)) {
            a.add(item);
        }
        r.json(a);
    }

    private void upload(Req r) throws Exception {
        Req.Part part = r.files.get("file");
        JsonObject o = new JsonObject();
        if (part == null || part.data.length == 0) {
            o.addProperty("succ", 0);
            o.addProperty("error", "no photo");
            r.json(o);
            return;
        }
        Upload u = new Upload();
        u.k = UUID.randomUUID().toString().replace("-", "");
        u.uuid = r.p("uuid");
        u.file = u.k + ".jpg";
        u.at = System.currentTimeMillis();
        Files.write(new File(store.folder("calorie_uploads"), u.file).toPath(), part.data);
        uploads.add(u);
        store.save("calorie_uploads", uploads);
        o.addProperty("succ", 1);
        o.addProperty("k", u.k);
        r.json(o);
    }

    private void ready(Req r) throws Exception {
        String k = r.p("k");
        JsonObject o = new JsonObject();
        for (Upload u : uploads) {
            if (u.k.equals(k)) {
                JsonElement answer = seed().get("photo_answer");
                o.addProperty("succ", 1);
                o.addProperty("result", answer == null ? "[]" : answer.toString());
                r.json(o);
                return;
            }
        }
        o.addProperty("succ", -1);
        o.addProperty("error", "没有这张照片");
        r.json(o);
    }
}
