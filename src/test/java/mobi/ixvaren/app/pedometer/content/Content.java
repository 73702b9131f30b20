package mobi.ixvaren.app.pedometer.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the content tests share: the texts a list shows, and calls to the server stand-in. */
final class Content {
    private Content() {
    }

    /** The texts of the views with this id, row by row. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The row of the list whose view with this id shows the text. */
    static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** GET from the server stand-in. */
    static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:10080" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Publishes a travel (its JSON) as another device's app does, through /upload/data. */
    static void publish(String key, String travelJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:10080/upload/data").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("key=" + key + "&uuid=other-device&photodata=%5B%5D&travel="
                    + URLEncoder.encode(travelJson, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** The server's id of the newest travel with this title. */
    static long travelId(String title) throws Exception {
        for (JsonElement t : new JsonParser().parse(get("/wb/travels/1")).getAsJsonObject().getAsJsonArray("data")) {
            JsonElement shown = t.getAsJsonObject().get("title");
            if (shown != null && !shown.isJsonNull() && title.equals(shown.getAsString())) {
                return t.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new AssertionError("no travel " + title);
    }
}
