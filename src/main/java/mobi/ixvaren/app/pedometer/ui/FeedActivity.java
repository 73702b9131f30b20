/*
 * Shows a chat-style feedback thread. Stored Feed rows are read from the ActiveAndroid table into
 * the feeds list that backs FeedAdapter, and postFeed sends a message to the server as a Volley
 * POST. On open, an empty post pulls any server replies, which saveFeeds stores before the list is
 * reloaded. Sending a typed message disables the send button and spins the status icon until the
 * ProgressListener reports back: status 1 means the reply was parsed and stored, and 0 means any
 * failure. Success reloads the list and adds an unsaved local robot reply at its end.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Feed;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.FeedAdapter;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class FeedActivity extends BaseModeActivity {

    EditText inputEdit;

    View sendButton;

    private ListView feedList;

    /**
     * The same list instance is handed to FeedAdapter, so it is refilled in place rather than
     * replaced; assigning a new list here would leave the adapter showing the old rows.
     */
    private List<Feed> feeds = new ArrayList<>();

    private FeedAdapter feedAdapter;

    TextView statusView;

    /**
     * Created in startSpinner and cancelled in stopSpinner, so stopSpinner must only run after
     * startSpinner has run at least once.
     */
    RotateAnimation spinAnimation;

    /**
     * Asks the input method manager to hide the soft keyboard of the message field's window, and
     * only when an input method is active.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(
        Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds the list from the database in ascending feed_time order. With addLocal, the robot
     * text is added last with isAnswer 1 and rid 0 but is never saved, so it shows only until the
     * next reload.
     */
    private void loadFeeds(boolean addLocal) {
        List<Feed> savedFeeds = new Select().from(Feed.class).orderBy("feed_time asc").execute();
        feeds.clear();
        feeds.addAll(savedFeeds);
        if (addLocal) {
            Feed fresponse = new Feed();
            fresponse.isAnswer = 1;
            fresponse.content = getString(R.string.robot_feed_text);
            fresponse.feedTime = System.currentTimeMillis();
            fresponse.rid = 0;
            feeds.add(fresponse);
        }
        feedAdapter.notifyDataSetChanged();
        // The jump to the last item is posted to run 500 ms later on the main thread instead of at
        // once. The position is count minus 1, so an empty list gives -1.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedList.setSelection(feedAdapter.getCount() - 1);
            }
        }, 500);
    }

    /**
     * Stores each server entry as a new Feed row. The fields rid, is_answer, data and feed_time
     * are all read, and feed_time is parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone into
     * epoch milliseconds. An entry with a missing field or a bad date throws and is skipped
     * without affecting the others.
     */
    private void saveFeeds(JsonArray aws) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int idx = 0; idx < aws.size(); idx++) {
            try {
                JsonElement element = aws.get(idx);
                JsonObject jobj = element.getAsJsonObject();
                int rid = jobj.get("rid").getAsInt();
                int isAnswer = jobj.get("is_answer").getAsInt();
                String content = jobj.get("data").getAsString();
                String feedTime = jobj.get("feed_time").getAsString();
                Feed feed = new Feed();
                Date fdate = formatter.parse(feedTime);
                feed.feedTime = fdate.getTime();
                feed.rid = rid;
                feed.content = content;
                feed.isAnswer = isAnswer;
                feed.save();
            } catch (Exception ex) {
                // do nothing;
            }
        }
    }

    /**
     * Posts content, which is empty for a refresh, with the common params plus a data field, using
     * Volley method 1, which is POST. The listener gets status 1 only when result is 1 and storing
     * has finished. A result other than 1, a parse failure, a network error, or a failure while
     * building the request all pass status 0.
     */
    private void postFeed(final String content, final ProgressListener listener) {
        try {
            String url = "http://api.pedometer.example:10080/app/feedsv3";
            com.android.volley.toolbox.StringRequest poster = new com.android.volley.toolbox.StringRequest(1,
                url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jobj = parser.parse(s).getAsJsonObject();
                        // aws is read before result is checked, so a reply without an aws array
                        // counts as a failure even when result is 1.
                        JsonArray aws = jobj.get("aws").getAsJsonArray();
                        int result = jobj.get("result").getAsInt();
                        if (result == 1) {
                            // The user's own message is stored only for a non-empty send. It takes
                            // the server-assigned rid and the local clock time, and isAnswer keeps
                            // Feed's default.
                            if (content != null && content.length() > 0) {
                                Feed usrFeed = new Feed();
                                usrFeed.content = content;
                                usrFeed.feedTime = System.currentTimeMillis();
                                usrFeed.rid = jobj.get("rid").getAsInt();
                                usrFeed.save();
                            }
                            saveFeeds(aws);
                        } else {
                            listener.onProgress(0, s);
                            return;
                        }
                    } catch (Exception ex) {
                        listener.onProgress(0, s);
                        return;
                    }
                    listener.onProgress(1, s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onProgress(0, volleyError.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = PedoUtils.buildCommonParams(FeedActivity.this);
                    params.put("data", content);
                    return params;
                }
            };
            PedoApp.getInstance().getRequestQueue().add(poster);
        } catch (Exception ex) {
            listener.onProgress(0, "");
        }
    }

    /**
     * Also puts back the title text that the send click had replaced with the submitting text.
     */
    private void stopSpinner() {
        spinAnimation.cancel();
        statusView.setText(getString(R.string.feed_activity_title));
    }

    private void startSpinner() {
        // The pivot is the view's centre in pixels, read at call time. Each turn takes 1000 ms,
        // and the spin repeats until cancelled.
        spinAnimation = new RotateAnimation(0, 360, statusView.getWidth() / 2, statusView.getHeight() / 2);
        spinAnimation.setFillAfter(false);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        statusView.startAnimation(spinAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feeds);
        TextView headerView = (TextView)findViewById(R.id.textView_header);
        headerView.setTypeface(PedoUtils.getIconTypeface());
        headerView.setText(getString(R.string.entity_header_feed));
        statusView = (TextView)findViewById(R.id.textView_refresh);
        statusView.setTypeface(PedoUtils.getIconTypeface());
        statusView.setText(getString(R.string.feed_activity_title));
        inputEdit = (EditText)findViewById(R.id.editText_message);
        sendButton = findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only trimmed text is sent; blank or whitespace-only input does nothing and
                // leaves the button enabled.
                String content = inputEdit.getText().toString().trim();
                if (content.length() > 0) {
                    hideKeyboard();
                    sendButton.setEnabled(false);
                    statusView.setText(getString(R.string.feed_submitting_text));
                    startSpinner();
                    submitFeed(content);
                }
            }
        });
        findViewById(R.id.textView_back).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedActivity.this.finish();
            }
        }));
        feedList = (ListView)findViewById(R.id.feed_list);
        feedAdapter = new FeedAdapter(this, feeds);
        feedList.setAdapter(feedAdapter);
        // Shows the stored thread at once, then refreshes from the server only when a network is
        // connected. That refresh reloads without the robot reply and ignores failures silently.
        loadFeeds(false);
        AppUtils.saveMode(this, 0);
        if (AppUtils.isNetworkConnected()) {
            postFeed("", new ProgressListener() {
                @Override
                public void onProgress(int status, String value) {
                    if (status == 1) {
                        loadFeeds(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every outcome re-enables the send button and stops the spinner. Only success clears the
     * input and reloads with the robot reply; a failed post and a missing network show the same
     * toast.
     */
    protected void submitFeed(final String content) {
        if (AppUtils.isNetworkConnected()) {
            postFeed(content, new ProgressListener() {
                @Override
                public void onProgress(int status, String value) {
                    sendButton.setEnabled(true);
                    stopSpinner();
                    if (status == 1) {
                        EditText editText = (EditText)findViewById(R.id.editText_message);
                        editText.setText("");
                        loadFeeds(true);
                    } else {
                        PedoUtils.showToast(FeedActivity.this, getString(R.string.cached_submit_failed), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            sendButton.setEnabled(true);
            stopSpinner();
            PedoUtils.showToast(FeedActivity.this, getString(R.string.cached_submit_failed), Toast.LENGTH_SHORT);
        }
    }
}
