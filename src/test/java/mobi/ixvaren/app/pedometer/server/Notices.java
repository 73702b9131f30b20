package mobi.ixvaren.app.pedometer.server;

import com.google.gson.JsonParser;

import java.net.URLEncoder;

import mobi.ixvaren.app.pedometer.testing.TestSupport;

/** Gives the server stand-in a notification for a user, as another user's reply does. */
final class Notices {
    private Notices() {
    }

    /** The user comments on a theme and another user replies; returns the comment's id. */
    static long replyToCommentOf(String openId) throws Exception {
        String mine = post("/comment/theme/add", "comments", "主题真好看", "themepkg", "skin.blue",
                "reply_id", "-1", "open_id", openId, "nick_name", "我");
        long id = new JsonParser().parse(mine).getAsJsonObject().getAsJsonObject("comment").get("id").getAsLong();
        post("/comment/theme/add", "comments", "同感", "themepkg", "skin.blue",
                "reply_id", String.valueOf(id), "open_id", "other-" + openId, "nick_name", "小明");
        return id;
    }

    private static String post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        return TestSupport.http(path, form.toString());
    }
}
