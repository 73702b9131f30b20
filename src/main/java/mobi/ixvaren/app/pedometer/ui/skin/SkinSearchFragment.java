/*
 * Runs the skin search screen. Before a search it shows a hint panel with suggested words as tags
 * and color swatches. Tapping a tag or swatch, picking a color, or pressing the keyboard action
 * puts a query in the input and refreshes the result list. The list's refresh handler posts page 1
 * and its load-more handler posts page + 1. Results replace the hint panel; clearing the text, the
 * clear button or the back key bring the panel back and empty the results.
 */
package mobi.ixvaren.app.pedometer.ui.skin;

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

import co.lujun.androidtagview.TagContainerLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.qqtheme.framework.picker.ColorPicker;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.RemoteSkinLoadResult;
import mobi.ixvaren.app.pedometer.beans.SearchWordsResult;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.backpress.BackHandledFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.MixedItemAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinAdapter;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class SkinSearchFragment extends BackHandledFragment {
    private EditText searchInput;
    private View hintView;
    private XRecyclerView resultList;
    private RecyclerView colorList;
    private View colorPickerButton;
    private List<SkinInfo> skins = new ArrayList<>();
    private Gson gson;
    private SkinAdapter resultAdapter;
    private MixedItemAdapter colorAdapter;
    private TextView clearButton;
    private int page = 1;
    private TagContainerLayout tagLayout;
    private WbError errorView;
    private List<MixedItemAdapter.ListItem> colors = new ArrayList<>();
    /**
     * Set only by the keyboard action, and cleared when a search callback runs or the query is
     * blank. While it is true, further keyboard actions are ignored, so repeated presses do not
     * start overlapping requests.
     */
    private boolean searching;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // When the text becomes empty, the screen returns to the hint panel with no results
            // and the keyboard hidden; the clear button and the back key both rely on this.
            if (editable.length() == 0) {
                hintView.setVisibility(View.VISIBLE);
                skins.clear();
                resultAdapter.notifyDataSetChanged();
                PedoUtils.toggleKeyboard(searchInput, false);
            }
        }
    };

    public SkinSearchFragment() {
    }

    /**
     * Fills the hint panel from the server. On status 1, each word is appended as a tag and the
     * color list is replaced by the server's colors. If anything in that handling throws, the
     * presets are reloaded instead. Any other status leaves the presets that onCreateView loaded
     * before this call.
     */
    private void loadSearchWords() {
        PedoUtils.getJson(getContext(), "http://api.skins.example:10080/theme/swords2", new ProgressListener() {
            @Override
            public void onProgress(int status, String result) {
                if (status == 1) {
                    try {
                        SearchWordsResult words = gson.fromJson(result, new TypeToken<SearchWordsResult>(){}.getType());
                        if (words != null) {
                            List<String> searchTexts = words.getTexts();
                            for (String text:searchTexts) {
                                tagLayout.addTag(text);
                            }
                            colors.clear();
                            for (String color : words.getColors()) {
                                MixedItemAdapter.ListItem item = new MixedItemAdapter.ListItem(color);
                                colors.add(item);
                            }
                            colorAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        loadPresetColors();
                    }
                }
            }
        });
    }

    /**
     * The query is trimmed both for the check and for sending, so "  red  " is sent as "red". An
     * all-space query makes no request and only clears the flag and the indicator. The page number
     * goes into the path after a search segment, and the device id is sent as uuid.
     */
    private void searchSkins(final int page, String text, final int mode) {
        if (text.trim().length() > 0) {
            Map<String,String> params = new ArrayMap<>();
            params.put("querys", text.trim());
            params.put("uuid", DeviceIdentifier.getInstance(getContext()).getId().toString());
            PedoUtils.postRequest(getContext(),
                    "http://api.skins.example:10080/theme/list2" + File.separator + "search" + File.separator + page,
                    params, null, new ProgressListener() {
                @Override
                public void onProgress(int status, String output) {

                    // Cleared first, so the next keyboard action is accepted whatever this
                    // response holds.
                    searching = false;
                    if (status == 1) {
                        // The counter moves to the requested page on any status 1 response, even
                        // one whose body fails to parse.
                        SkinSearchFragment.this.page = page;
                        RemoteSkinLoadResult result = null;
                        // A body that cannot be parsed leaves result null, so nothing is added and
                        // no error is shown.
                        try {
                            result = gson.fromJson(output, new TypeToken<RemoteSkinLoadResult>(){}.getType());
                        } catch (Exception e) {
                        }
                        if (result != null && result.getData() != null) {
                            // Only a first-page search with no items shows the no-results view; an
                            // empty later page simply adds nothing.
                            if (mode == 0 && result.getData().size() == 0) {
                                errorView.showErrorRes(R.string.error_no_search_result, R.string.error_no_search_result_hint);
                            }
                            skins.addAll(result.getData());
                            resultAdapter.notifyDataSetChanged();
                        }
                    } else if (mode == 0) {
                        errorView.showError(R.string.global_load_failed,errorView.getResources().getString(R.string.global_search_failed) + "，点击重试");
                    }
                    // These run on every response, so the result area replaces the hint panel even
                    // when the search failed.
                    clearButton.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                    resultList.reset();
                }
            });
        } else {
            searching = false;
            resultList.reset();
        }

    }

    /**
     * Fallback swatches, in the same "color:" prefixed form that the color picker writes into the
     * input.
     */
    private static final String[] presetColors = new String[]{
        "color:#FF00FFCC", "color:#FF66FF00",
        "color:#FFff6699", "color:#FFBB5C44",
        "color:#FF44BBBB", "color:#FF7B68EE",
        "color:#FFCDCD00", "color:#FF006633",
        "color:#FF524E47", "color:#FFFFFFFF",
    };
    /**
     * Replaces the color list rather than appending to it, so any colors already loaded from the
     * server are discarded.
     */
    private void loadPresetColors() {
        colors.clear();
        for (String color : presetColors) {
            MixedItemAdapter.ListItem item = new MixedItemAdapter.ListItem(color);
            colors.add(item);
        }
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        if (hintView.getVisibility() == View.GONE) {
            hintView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
            searchInput.setText("");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skin_list, container, false);
        errorView = (WbError) view.findViewById(R.id.error_view);
        colorPickerButton = view.findViewById(R.id.input_color_picker);
        colorPickerButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. A picked color becomes a "color:" query and
                // starts a search.
                final ColorPicker dialog = new ColorPicker(getActivity());
                dialog.setCancelTextSize(18);
                dialog.setSubmitTextSize(18);
                dialog.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        dialog.dismiss();
                        searchInput.setText("color:" + FormatUtils.toHexColor(color));
                        resultList.refresh();
                    }
                });
                dialog.show();
            }
        }));
        hintView = view.findViewById(R.id.search_hint);
        hintView.setVisibility(View.VISIBLE);
        colorList = (RecyclerView) view.findViewById(R.id.word_list);
        // Swatches use their own two-column grid, separate from the result grid set up below.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new MixedItemAdapter(this, colors);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setListener(new MixedItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped swatch's text goes into the input unchanged, and the refresh runs the
                // search.
                searchInput.setText(colors.get(position).getText());
                resultList.refresh();
            }
        });

        tagLayout = (TagContainerLayout) view.findViewById(R.id.tag_list);
        tagLayout.setOnTagClickListener(new co.lujun.androidtagview.TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int i, String s) {
                searchInput.setText(s);
                resultList.refresh();
            }

            @Override
            public void onTagCrossClick(int i) {

            }

            @Override
            public void onTagLongClick(int i, String s) {

            }
        });
        resultList = (XRecyclerView) view.findViewById(R.id.skin_list);
        StaggeredGridLayoutManager layoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager1);
        resultList.setHasFixedSize(true);
        resultAdapter = new SkinAdapter(this, skins);
        resultList.setAdapter(resultAdapter);
        resultList.setLoadingMoreEnabled(true);
        resultList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                skins.clear();
                resultAdapter.notifyDataSetChanged();
                errorView.setVisibility(View.GONE);
                // Refresh always restarts at page 1 with the current input; an empty input makes
                // searchSkins return without a request.
                searchSkins(1, searchInput.getText().toString(), 0);
            }

            @Override
            public void onLoadMore() {
                searchSkins(page + 1, searchInput.getText().toString(), 1);
            }
        });
        view.findViewById(R.id.search_box).setVisibility(View.VISIBLE);
        searchInput = (EditText) view.findViewById(R.id.input_text);
        searchInput.setTypeface(PedoUtils.getIconTypeface());
        // Any editor action triggers this, whatever the actionId. It returns true, so the action
        // is consumed even while a search is already running.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (!searching) {
                    searching = true;
                    PedoUtils.toggleKeyboard(searchInput, false);
                    resultList.refresh();
                }
                return true;
            }
        });

        clearButton = (TextView) view.findViewById(R.id.clear_button);
        clearButton.setTypeface(PedoUtils.getIconTypeface());
        clearButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also clears the results through textWatcher. The button hides
                // itself until the next search response makes it visible again.
                hintView.setVisibility(View.VISIBLE);
                searchInput.setText("");
                v.setVisibility(View.INVISIBLE);
            }
        }));
        // afterTextChanged uses hintView, resultAdapter and searchInput, all of which are assigned
        // above this point.
        searchInput.addTextChangedListener(textWatcher);
        // Presets load first so swatches show at once; loadSearchWords replaces them if the server
        // answers successfully.
        loadPresetColors();
        loadSearchWords();
        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultList.refresh();
            }
        }));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the text, editor, clear, loading and tag listeners before the view is
        // destroyed.
        searchInput.removeTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(null);
        clearButton.setOnClickListener(null);
        resultList.setLoadingListener(null);
        tagLayout.setOnTagClickListener(null);
        super.onDestroyView();
    }
}
