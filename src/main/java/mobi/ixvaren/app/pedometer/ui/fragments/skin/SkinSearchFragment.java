/*
 * Theme search screen with a panel of color tiles and server-supplied tag words above a search box
 * and a paged two-column result grid. A tag click, a color tile click, the color picker or the
 * keyboard's action key each writes a query into searchEdit and calls skinList.z(). The loading
 * listener then reads searchEdit and calls searchPage, which posts the trimmed query with the
 * device UUID, appends the results, hides the panel and shows the close button. Clearing the text,
 * the close button or back brings the panel back and empties the results. The color tiles start
 * from built-in presets and are replaced by server colors when loadSearchWords succeeds.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.skin;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.c.a_2;
import co.lujun.androidtagview.TagContainerLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.RemoteSkinLoadResult;
import mobi.ixvaren.app.pedometer.beans.SearchWordsResult;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.adapters.SearchResultAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinListAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BackHandledFragment;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class SkinSearchFragment extends BackHandledFragment {
    /**
     * Built-in color queries in the same "color:" form the custom picker produces. They fill the
     * tiles before the server list arrives and again if parsing that list fails.
     */
    private static final String[] colorPresets = new String[] {
            "color:#FF00FFCC",
            "color:#FF66FF00",
            "color:#FFff6699",
            "color:#FFBB5C44",
            "color:#FF44BBBB",
            "color:#FF7B68EE",
            "color:#FFCDCD00",
            "color:#FF006633",
            "color:#FF524E47",
            "color:#FFFFFFFF"
    };

    private XRecyclerView skinList;
    private RecyclerView colorList;

    private SkinListAdapter skinAdapter;
    private SearchResultAdapter colorAdapter;
    private Gson gson;

    private EditText searchEdit;
    private WbError errorView;
    /**
     * Set only by the editor action and cleared when searchPage gets its response or sends
     * nothing, so repeated action-key presses start no second search while one is pending. Tag,
     * tile and picker clicks neither check nor set it.
     */
    private boolean searching;
    private View searchPanel;

    private View customColorButton;
    private TagContainerLayout tagList;

    private TextView closeButton;
    // 搜索结果
    private List<SkinInfo> skins = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private List<SearchResultAdapter.SearchItem> colors = new ArrayList<>();


    /**
     * Last page whose search response held data; load-more requests page + 1.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_skin_remote, container, false);
        errorView = (WbError) v.findViewById(R.id.wbError);
        customColorButton = v.findViewById(R.id.custColorBtn);

        customColorButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picked color is formatted with FormatUtils.colorToHex and given the "color:"
                // prefix, which matches the presets, so it takes the same search path as a tile
                // click.
                final a_2 dlg = new a_2(getActivity());
                dlg.c(18);
                dlg.d(18);
                dlg.a(new a_2.a_3() {
                    @Override
                    public void a(int color) {
                        dlg.c();
                        searchEdit.setText("color:" + FormatUtils.colorToHex(color));
                        skinList.z();
                    }
                });

                dlg.m();
            }
        }));

        searchPanel = v.findViewById(R.id.searchPanel);
        searchPanel.setVisibility(View.VISIBLE);

        colorList = (RecyclerView) v.findViewById(R.id.colorList);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        colorList.setLayoutManager(layoutManager);
        // colors is given to the adapter here and afterwards only cleared or filled in place by
        // loadColorPresets and loadSearchWords.
        colorAdapter = new SearchResultAdapter(this, colors);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tile's text becomes the query verbatim.
                searchEdit.setText(colors.get(position).getText());
                skinList.z();
            }

        });

        tagList = (TagContainerLayout) v.findViewById(R.id.tagList);
        // Only the first callback acts; it uses the clicked tag's text as the query. The other two
        // are empty.
        tagList.setOnTagClickListener(new co.lujun.androidtagview.b_2.a_2() {
            @Override
            public void a(int i, String s) {
                searchEdit.setText(s);
                skinList.z();
            }

            @Override
            public void a(int i) {

            }

            @Override
            public void b(int i, String s) {

            }
        });

        skinList = (XRecyclerView) v.findViewById(R.id.mRecyclerView);

        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        skinList.setLayoutManager(layoutManager2);
        // 标识列表长度稳定，提高性能
        skinList.setHasFixedSize(true);
        skinAdapter = new SkinListAdapter(this, skins);
        skinList.setAdapter(skinAdapter);

        skinList.setLoadingMoreEnabled(true);
        // Both callbacks read searchEdit at call time, so a load-more after the text has changed
        // requests the next page of the new text.
        skinList.setLoadingListener(new XRecyclerView.b_2() {

            @Override
            public void a() {
                // 重新搜索第一页
                skins.clear();
                skinAdapter.e();
                errorView.setVisibility(View.GONE);
                searchPage(1, searchEdit.getText().toString(), 0);
            }

            @Override
            public void b() {
                searchPage(page + 1, searchEdit.getText().toString(), 1);
            }

        });

        v.findViewById(R.id.searchEditArea).setVisibility(View.VISIBLE);
        searchEdit = (EditText) v.findViewById(R.id.searchWords);
        searchEdit.setTypeface(PedometerUtils.getIconTypeface());

        // Returns true for every action, so the key press is consumed even while a search is
        // pending.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!searching) {
                    searching = true;
                    PedometerUtils.toggleKeyboard(searchEdit, false);
                    skinList.z();
                }
                return true;
            }
        });

        closeButton = (TextView) v.findViewById(R.id.searchCloseBtn);
        closeButton.setTypeface(PedometerUtils.getIconTypeface());

        // Clearing the text also fires afterTextChanged, which empties the results. The button
        // hides itself with INVISIBLE, so its layout space stays reserved.
        closeButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPanel.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                v.setVisibility(View.INVISIBLE);
            }
        }));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only empty text has an effect: the panel returns, the results are cleared and
                // the keyboard is hidden. Typing alone never starts a search.
                if (s.length() == 0) {
                    searchPanel.setVisibility(View.VISIBLE);
                    skins.clear();
                    skinAdapter.e();
                    PedometerUtils.toggleKeyboard(searchEdit, false);
                }
            }
        });
        // Presets are loaded first, so the tiles are filled before the asynchronous word list
        // returns.
        loadColorPresets();
        loadSearchWords();

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skinList.z();
            }
        }));

        return v;
    }


    /**
     * A query of only whitespace sends no request; otherwise the trimmed text is sent, so "  red "
     * goes out as "red".
     */
    private void searchPage(final int pageNum, String searchWords, final int loadMore) {

        if (searchWords.trim().length() > 0) {

            Map<String,String> params = new ArrayMap<>();
            params.put("querys", searchWords.trim());
            params.put("uuid", DeviceIdHelper.getInstance(getContext()).getDeviceUuid().toString());

            String url = "http://api.stepapp.example:10080/theme/list2";

            url += File.separator + "search" + File.separator + pageNum;

            PedometerUtils.postRequest(getContext(), url, params, null, new StatusCallback() {

                @Override
                public void onStatus(int statusCode, String data) {
                    searching = false;
                    // A status other than 1 and a body that fails to parse both take the failure
                    // branch below.
                    RemoteSkinLoadResult result = statusCode == 1 ? parseResult(data) : null;
                    if (result != null && result.getData() != null) {
                        page = pageNum;

                        // An empty first page shows the no-result message but still continues; an
                        // empty load-more page adds nothing and shows no message.
                        if (loadMore == 0 && result.getData().size() == 0) {

                            errorView.showError(R.string.iconfont_msg_failed,
                                    R.string.theme_search_noresult);

                        }

                        skins.addAll(result.getData());
                        skinAdapter.e();
                    } else {

                        // Failures during load-more show no error.
                        if (loadMore == 0) {
                            errorView.showError(R.string.iconfont_msg_network_error,
                                    errorView.getResources().getString(R.string.network_access_error) + "，点击重试");
                        }
                    }
                    // Whatever the outcome, the panel is hidden and the close button shown, so
                    // close or back is the way back to the panel.
                    closeButton.setVisibility(View.VISIBLE);
                    searchPanel.setVisibility(View.GONE);
                    skinList.A();
                }
            });
        } else {
            // 没有发出请求，允许再次搜索
            searching = false;
        }
    }

    /**
     * Returns null on malformed JSON so the caller treats it like a failed request. Exception
     * types other than JsonParseException are not caught here.
     */
    private RemoteSkinLoadResult parseResult(String data) {
        try {
            return gson.fromJson(data, new TypeToken<RemoteSkinLoadResult>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Tag words are appended to the tag list. The color tiles are replaced only once the texts
     * loop has finished. A status other than 1 leaves the presets in place.
     */
    private void loadSearchWords() {

        PedometerUtils.getRequest(getContext(), "http://api.stepapp.example:10080/theme/swords2", new StatusCallback() {

            @Override
            public void onStatus(int statusCode, String data) {
                if (statusCode == 1) {
                    try {

                        SearchWordsResult result = gson.fromJson(data, new TypeToken<SearchWordsResult>(){}.getType());
                        if (result == null) {
                            return;
                        }

                        for (String text : result.getTexts()) {
                            tagList.a(text);
                        }

                        colors.clear();

                        for (String color : result.getColors()) {
                            SearchResultAdapter.SearchItem item = new SearchResultAdapter.SearchItem(color);
                            colors.add(item);
                        }

                        colorAdapter.e();

                    } catch (Exception e) {
                        // Any exception, including one partway through filling colors, puts the
                        // presets back. loadColorPresets clears the list first, so no partial
                        // server colors remain.
                        loadColorPresets();
                    }
                }
            }
        });
    }

    private void loadColorPresets() {

        // Clearing first means repeated calls never duplicate the tiles.
        colors.clear();
        for (String preset : colorPresets) {
            SearchResultAdapter.SearchItem item = new SearchResultAdapter.SearchItem(preset);
            colors.add(item);
        }
        colorAdapter.e();

    }


    @Override
    public boolean onBackPressed() {
        // Back is consumed only while results are showing, i.e. when the panel is GONE. Clearing
        // the text then also empties the results through afterTextChanged. Otherwise false is
        // returned so default back handling runs.
        if (searchPanel.getVisibility() == View.GONE) {
            searchPanel.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            searchEdit.setText("");
            return true;
        }
        return false;
    }
}
