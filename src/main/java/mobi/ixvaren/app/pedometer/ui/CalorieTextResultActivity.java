/*
 * Searches a server for calorie items by text and shows them in a paged, pull-to-refresh list.
 * Every way of starting a search (tag click, keyboard action, clear button, error view) first
 * writes or empties searchInput and then calls resultList.refresh(). Its onRefresh empties
 * calorieItems and runs search for page 1, while onLoadMore asks for currentPage + 1 and appends.
 * search's callback fills calorieItems, the list FoodAdapter was built with, and then restores the
 * loading, clear and refresh state. History tags come from PedoUtils and suggested tags from a
 * server word list.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CalorieItem;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SearchWordsResult;
import mobi.ixvaren.app.pedometer.controls.FavoriteFoodDialog;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.adapters.FoodAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import solid.ren.skinlibrary.loader.SkinManager;

public class CalorieTextResultActivity extends BaseModeActivity {

	private XRecyclerView resultList;
	/**
	 * True from a non-blank keyboard search until a search response arrives. While it is true,
	 * further keyboard actions are ignored.
	 */
	private boolean searchPending;
	private View loadingView;
	private EditText searchInput;
	private TagContainerLayout historyTags;
	private TagContainerLayout suggestedTags;
	private FoodAdapter adapter;
	private List<CalorieItem> calorieItems = new ArrayList<>();
	private Gson gson;
	/**
	 * Last page that loaded successfully; only the search callback moves it. A failed load-more
	 * therefore asks for the same page again: at 2, a failed request for 3 leaves 2, and the next
	 * scroll asks for 3 again.
	 */
	private int currentPage = 1;
	private TextView clearButton;
	private WbError errorView;
	private TextView noResultView;


	/**
	 * Rebuilds the history row from scratch, so calling it again after searches shows newly added
	 * words without repeating the tags already shown.
	 */
	private void loadHistoryTags() {
		historyTags.removeAllTags();

		for (String word : PedoUtils.getCalorieHistory()) {
			historyTags.addTag(word);
		}
	}

	/**
	 * Tags are only ever added here, never removed, and the shown code calls this once from
	 * onCreate; a failed request or an unparsable reply leaves the row empty.
	 */
	private void loadSuggestedTags() {

		String url = "http://api.stepcounter.example:10080/calorie/swords";

		PedoUtils.getJson(this, url, new ProgressListener() {

			@Override
			public void onProgress(int status, String json) {

				if (status == 1) {

					try {
						SearchWordsResult wresult = gson.fromJson(json, new TypeToken<SearchWordsResult>() {}.getType());
						if (wresult != null) {
							for (String w : wresult.getTexts()) {
								suggestedTags.addTag(w);
							}
						}
					} catch (Exception e) {

					}

				}
			}
		});
	}

	/**
	 * page is 1-based. append is 0 for a fresh search and 1 for load-more, and it only decides
	 * whether an empty or failed reply shows the error view.
	 */
	private void search(final int page, String words, final int append) {


		// Blank or whitespace-only words return before any request, so no callback runs and no
		// history is written.
		if (words.trim().length() == 0) {
			return;
		}

		// Only the first page records the words, so scrolling for more pages does not add them to
		// history again.
		if (page == 1) {
			PedoUtils.addCalorieHistory(words);
		}

		String url = "http://api.stepcounter.example:10080/calorie/search";

		Map<String, String> params = new ArrayMap<String, String>();
		params.put("words", words);
		params.put("page", page + "");

		PedoUtils.postRequest(CalorieTextResultActivity.this, url, params,
				null, new ProgressListener() {
			@Override
			public void onProgress(int status, String json) {
				// Cleared on every response, success or failure, so the next keyboard search is
				// allowed.
				searchPending = false;

				if (status == 1) {

					currentPage = page;

					try {
						List<CalorieItem> items = gson.fromJson(json,
								new TypeToken<List<CalorieItem>>() {
								}.getType());

						// A fresh search with zero items shows the no-result message plus
						// noResultView, whose click opens FavoriteFoodDialog with the searched
						// words; the empty list is still appended, which adds nothing.
						if (append == 0 && items.size() == 0) {
							errorView.showErrorRes(R.string.info,
									R.string.no_result);
							noResultView.setVisibility(View.VISIBLE);
						}
						calorieItems.addAll(items);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A failed load-more shows no error, and the list keeps the items it already
					// had.
					if (append == 0) {
						errorView
								.showError(
										R.string.info_error,
										getResources().getString(
												R.string.server) + "，点击重试");
					}
				}

				// Runs for both outcomes: it hides the spinner, shows the clear button that
				// onBackPressed checks, and ends the list's refresh or load-more state.
				loadingView.setVisibility(View.GONE);
				clearButton.setVisibility(View.VISIBLE);
				resultList.reset();
			}
		});


	}


	@Override
	public void onBackPressed() {
		// The clear button becomes visible only after a search has answered. The first back press
		// therefore clears the results, and a second press, with the button hidden again, finishes
		// the screen.
		if (clearButton.getVisibility() == View.VISIBLE) {
			clearButton.performClick();
			return;
		}

		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calorie_result);

		errorView = (WbError) findViewById(R.id.error_view);
		noResultView = (TextView) findViewById(R.id.info_view);


		gson = new GsonBuilder().enableComplexMapKeySerialization().create();

		TextView title = (TextView) findViewById(R.id.tx_title);
		title.setTypeface(PedoUtils.getIconTypeface());
		title.setText(getString(R.string.heart));

		findViewById(R.id.lt_back).setOnClickListener(
				new ScaleClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}));


		historyTags = (TagContainerLayout) findViewById(R.id.tags_history);
		suggestedTags = (TagContainerLayout) findViewById(R.id.tags_suggested);

		// Tag text size is given in pixels, converted from 12 dp.
		suggestedTags.setTagTextSize(AppUtils.dpToPx(this, 12));
		historyTags.setTagTextSize(AppUtils.dpToPx(this, 12));

		PedoUtils.applyTagTheme(historyTags);
		PedoUtils.applyTagTheme(suggestedTags);


		// Shared by both tag rows. The search reads its words from searchInput, so the tag text
		// goes there before resultList.refresh().
		TagView.OnTagClickListener tagListener = new TagView.OnTagClickListener() {

			@Override
			public void onTagCrossClick(int position) {
			}

			@Override
			public void onTagClick(int position, String text) {

				searchInput.setText(text);
				resultList.refresh();
			}

			@Override
			public void onTagLongClick(int position, String text) {

			}

		};


		historyTags.setOnTagClickListener(tagListener);
		suggestedTags.setOnTagClickListener(tagListener);

		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);

		clearButton = (TextView) findViewById(R.id.btn_clear);
		clearButton.setTypeface(PedoUtils.getIconTypeface());
		clearButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// History is reloaded first so words searched on this screen show up. The emptied
				// input then makes the refresh's search return early, so the button stays hidden
				// until the next real search answers.
				loadHistoryTags();
				loadingView.setVisibility(View.VISIBLE);

				searchInput.setText("");

				resultList.refresh();

				v.setVisibility(View.INVISIBLE);
			}
		}));


		searchInput = (EditText) findViewById(R.id.input_field);
		searchInput.setTypeface(PedoUtils.getIconTypeface());
		// Pre-fills the words the caller passed under "words"; a missing extra leaves the field
		// empty.
		searchInput.setText(getIntent().getStringExtra("words"));

		// The input's background must be a GradientDrawable or this cast throws; its 2-pixel
		// stroke takes the skin's msg_mileage color.
		GradientDrawable gd = (GradientDrawable) searchInput.getBackground();
		gd.setStroke(2, SkinManager.getInstance().getColor(R.color.msg_mileage));

		int padding = AppUtils.dpToPx(this, 5);
		searchInput.setPadding(padding, padding, padding, padding);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Pending is set only for non-blank text because a blank search sends nothing, and
				// no callback would ever clear the flag. The refresh still runs, which empties the
				// list.
				if (!searchPending) {
					searchPending = searchInput.getText().toString().trim().length() > 0;

					PedoUtils.toggleKeyboard(searchInput, false);
					resultList.refresh();
				}

				// Returning true consumes the editor action whatever its id.
				return true;
			}
		});


		resultList = (XRecyclerView) findViewById(R.id.input_result_list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		resultList.setLayoutManager(layoutManager);
		resultList.setHasFixedSize(true);
		// The two extras default to true and false and are handed to FoodAdapter as they are.
		adapter = new FoodAdapter(this, calorieItems, getIntent().getBooleanExtra("showRecepesBtn", true), getIntent().getBooleanExtra("showProbality", false));
		resultList.setAdapter(adapter);

		resultList.setLoadingMoreEnabled(true);

		resultList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onLoadMore() {

				// Reads the current input text, so editing the field without searching and then
				// scrolling fetches the next page number for the new words.
				search(currentPage + 1, searchInput.getText().toString(), 1);

			}

			@Override
			public void onRefresh() {

				calorieItems.clear();
				adapter.notifyDataSetChanged();
				errorView.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);

				search(1, searchInput.getText().toString(), 0);

			}
		});

		errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultList.refresh();
			}
		}));

		noResultView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The listener given to the dialog finishes this activity when the dialog invokes
				// it.
				new FavoriteFoodDialog(CalorieTextResultActivity.this,searchInput.getText().toString(), new DialogVariable(), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		}));
		// Runs only after every view field is assigned, since the tag and network callbacks touch
		// them.
		loadHistoryTags();
		loadSuggestedTags();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
