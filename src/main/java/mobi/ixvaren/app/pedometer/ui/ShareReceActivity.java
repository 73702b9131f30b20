/*
 * Takes text shared from another app through a send intent, shows it as an article link, and lets
 * the user submit it with a password and a category picked from a list fetched from the server.
 * onCreate builds the views, restores a remembered password, fills the link field from the intent,
 * wires the buttons and starts the category request. The first successful submit adds the article
 * and switches the screen into update mode. In that mode the returned HTML replaces the link text
 * and the article key is kept, so the next OK press posts that HTML and key to the update endpoint
 * instead.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.Article;
import mobi.ixvaren.app.pedometer.beans.ArticleCategory;
import mobi.ixvaren.app.pedometer.beans.RemoteResult;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

/**
 * 外部分享过来的链接
 */
public class ShareReceActivity extends BaseModeActivity {
    /**
     * Holds the shared link before the first successful submit and the returned article HTML after
     * it; submitArticle sends whichever it holds.
     */
    private TextView linkView;
    private EditText passwordInput;
    private WbCheckbox rememberCheck;

    private Spinner categorySpinner;
    private ArrayAdapter<String> categoryAdapter;

    private Gson gson;
    /**
     * Stays empty until the category request succeeds; its indices line up with the spinner
     * positions in categoryNames.
     */
    private List<ArticleCategory> categories = new ArrayList<>();
    /**
     * Backing list of the adapter, filled in place so new names appear after notifyDataSetChanged.
     */
    private List<String> categoryNames;

    /**
     * False until the first successful add; it picks both the endpoint and the parameters that
     * submitArticle sends.
     */
    private boolean updateMode;
    /**
     * Taken from the article returned by the add call and sent only in update mode.
     */
    private String articleKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharerece);

        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

        categorySpinner = (Spinner)findViewById(R.id.category);
        categoryNames = new ArrayList<>();
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                categoryNames);
        categorySpinner.setAdapter(categoryAdapter);

        linkView = (TextView) findViewById(R.id.linkTv);
        passwordInput = (EditText) findViewById(R.id.pwdTv);
        // A stored password fills the field and ticks the remember box; an empty stored value
        // leaves the box unchecked.
        String pwd = PedoHelper.getPrefString("apwd", "");
        passwordInput.setText(pwd);
        rememberCheck = (WbCheckbox) findViewById(R.id.chk);
        if (!TextUtils.isEmpty(pwd)) {
            rememberCheck.setChecked(true);
        }
        dynamicAddView(rememberCheck, "wbCheckboxTextColor", R.color.wb_bgcolor);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a send intent with a MIME type fills the link; otherwise the field stays empty and
        // the OK handler rejects the press.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
            linkView.setText(url);
        }

        applyThemeBackground();

        // The request is asynchronous, so a submit made before it returns carries no category.
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();
    }

    private void applyThemeBackground() {
        TextView okIcon = (TextView) findViewById(R.id.okIcon);
        okIcon.setTypeface(PedometerUtils.getIconTypeface());
        okIcon.setText(R.string.iconfont_ok);

        TextView cancelIcon = (TextView) findViewById(R.id.cancelIcon);
        cancelIcon.setTypeface(PedometerUtils.getIconTypeface());
        cancelIcon.setText(R.string.iconfont_action_cancel);

        findViewById(R.id.okButton).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is checked first, so when both fields are empty only the link message
                // is shown.
                if (TextUtils.isEmpty(linkView.getText())) {
                    PedometerUtils.showToast(ShareReceActivity.this,
                            "文章链接无效", Toast.LENGTH_LONG);
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    PedometerUtils.showToast(ShareReceActivity.this,
                            "密码无效", Toast.LENGTH_LONG);
                    return;
                }

                submitArticle();
            }
        }));
        findViewById(R.id.cancelButton).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    private void submitArticle() {
        Map<String, String> params = new ArrayMap<>();
        params.put("pwd", passwordInput.getText().toString());
        if (!updateMode) {
            params.put("url", linkView.getText().toString());

            int index = categorySpinner.getSelectedItemPosition();
            // Guards against an empty spinner, which reports position -1, and against categories
            // not loaded yet; in either case "cat" is left out.
            if (index >= 0 && index < categories.size())
                params.put("cat", "" + categories.get(index).getId());
        }
        else {
            // In update mode the field holds the HTML returned by the add call, possibly edited by
            // the user.
            params.put("html", linkView.getText().toString());
            params.put("key", articleKey);
        }

        PedometerUtils.postRequest(this,
                updateMode ? "http://api.stepapp.example:10080/article/up" : "http://api.stepapp.example:10080/article/add", params,
                null, new StatusCallback() {
            @Override
            public void onStatus(int code, String content) {
                // A code of 1 counts as success here and in loadCategories.
                if (code == 1) {
                    if (!updateMode) {
                        updateMode = true;
                        // The password is saved or cleared only after a successful add, never
                        // after an update.
                        if (rememberCheck.isChecked()) {
                            PedoHelper.putPrefString("apwd", passwordInput.getText().toString());
                        } else {
                            PedoHelper.removePref("apwd");
                        }

                        RemoteResult<Article> result =
                                gson.fromJson(content, new TypeToken<RemoteResult<Article>>(){}.getType());
                        List<Article> articles = result.getData();
                        // Exactly one article with HTML keeps the screen open for the update step.
                        // For example, two articles, or one with null HTML, close the activity
                        // even though updateMode is already true.
                        if (articles.size() == 1 && articles.get(0).getContent_html() != null) {
                            linkView.setText(articles.get(0).getContent_html());
                            articleKey = articles.get(0).getArticle_key();
                        } else {
                            finish();
                        }
                    }
                    else
                        finish();
                } else {
                    PedometerUtils.showToast(ShareReceActivity.this,
                            "提交失败:" + content, Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void loadCategories() {
        PedometerUtils.getRequest(this, "http://api.stepapp.example:10080/article/cats",
                new StatusCallback() {
            @Override
            public void onStatus(int code, String content) {
                if (code == 1) {
                    // The list is appended one name per category in order to a names list that
                    // starts empty, so spinner position n maps to categories index n.
                    categories = gson.fromJson(content,
                            new TypeToken<List<ArticleCategory>>(){}.getType());

                    for (ArticleCategory c : categories) {
                        categoryNames.add(c.getName());
                    }
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    // On failure categories stays empty, so submits go out without a category.
                    PedometerUtils.showToast(ShareReceActivity.this,
                            "获取文章目录失败:" + content, Toast.LENGTH_LONG);
                }
            }
        });
    }
}
