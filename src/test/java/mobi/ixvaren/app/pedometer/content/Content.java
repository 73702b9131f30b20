package mobi.ixvaren.app.pedometer.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.testing.TestSupport;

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

    /** Publishes a travel (its JSON) as another device's app does, through /upload/data. */
    static void publish(String key, String travelJson) throws Exception {
        TestSupport.http("/upload/data", "key=" + key + "&uuid=other-device&photodata=%5B%5D&travel="
                + URLEncoder.encode(travelJson, "UTF-8"));
    }

    /** The server's id of the newest travel with this title. */
    static long travelId(String title) throws Exception {
        for (JsonElement t : new JsonParser().parse(TestSupport.http("/wb/travels/1", null)).getAsJsonObject().getAsJsonArray("data")) {
            JsonElement shown = t.getAsJsonObject().get("title");
            if (shown != null && !shown.isJsonNull() && title.equals(shown.getAsString())) {
                return t.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new AssertionError("no travel " + title);
    }
}
