/*
 * Shows one uploaded trip fetched from the server: a collapsible header with summary text, and one
 * list holding the trip's photos, an end marker, a comment-count header and paged comments.
 * onCreate wires the views and registers on the default EventBus. loadTravelDetail then fills
 * photos and stats and chains into loadComments(1), and scrolling to the bottom requests further
 * pages. Network callbacks for commenting, liking and favoriting mostly post events, and the
 * @Subscribe handlers update the bottom bar, the count header and the shared list before calling
 * notifyDataSetChanged. The order of list matters, because photo item positions double as indexes
 * into photoUrls.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.beans.RemotePhotoDetailLoadResult;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.TravelUploadFileStruct;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterAddEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.CommentFireReplyEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.FavorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.CommentListAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.CommentListAdapter.CommentItem;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Item types in list are 0 photo, 1 comment, 2 comment-count header and 3 end-of-list marker; the
 * handlers below find the header and comments only by these type codes.
 */
public class TravelRemoteDetailActivity extends BaseModeActivity {


    /**
     * Photos of the trip in server order; passed to the replay screen and counted in the summary
     * text.
     */
    private List<PhotoData> photos = new ArrayList<>();
    /**
     * Full image URLs built in the same order as photos, so index i here matches the photo item at
     * list position i.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private ListView listView;
    /**
     * Backing data for the adapter, with mixed item types. It is appended in this order: photos,
     * end marker, count header, then comments page by page. New top-level comments are inserted
     * right after the header.
     */
    private List<CommentItem> list = new ArrayList<>();
    /**
     * Replaced wholesale by the server result in loadTravelDetail, and may become null there.
     */
    private List<LatLngRecord> gpsRecords = new ArrayList<LatLngRecord>();
    /**
     * Full wrap-content height of the header, measured once after layout; both animations use it
     * as the span between 0 and full height.
     */
    private int collapsedHeight;
    private float touchDownY, touchCurrentY;
    private CommentListAdapter adapter;
    /**
     * True while the header is at full height. collapseHeader and expandHeader each return early
     * unless the flag is in the state they change from, so repeated swipes do not restart an
     * animation.
     */
    private boolean headerCollapsed = true;
    private TextView commentCountText;
    private TextView replayButton;
    private TextView zanText;
    private TextView hiddenTimeText;
    private TextView hiddenText;
    private int steps;
    private double distance;
    private float calorie;
    private int activeTime;
    private TextView hiddenLabel;
    private EditText hiddenEditText;
    private TravelUploadDataStruct uploadData;
    private TextView locationText;
    private Gson gson;
    private long travelId;
    private EditText commentInput;
    private TextView sendButton;
    /**
     * -1 means a top-level comment; otherwise it is the id of the comment being replied to, sent
     * with the next post.
     */
    private long replyToId = -1;
    /**
     * Last page that returned at least one comment. An empty page leaves it unchanged, so the next
     * bottom scroll asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Guards loadComments against overlapping requests; it is cleared in the callback whether or
     * not the request succeeded.
     */
    private boolean loading = false;
    private WbError errorView;
    private TextView favorButton;
    private boolean hasPhotos = true;
    private TextView distanceText;
    private TextView pvText;


    /**
     * Forces the header to WRAP_CONTENT and reads its height on the next global layout pass, when
     * the measured size is known. The listener removes itself first so the value is recorded only
     * once.
     */
    private void recordExpandedHeight() {
        final View headerView = findViewById(R.id.collapsible_header);
        //强制撑开
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        headerView.setLayoutParams(params);

        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除listener
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                collapsedHeight = headerView.getHeight();
            }
        });
    }

    private void collapseHeader() {
        if (!headerCollapsed) return;
        headerCollapsed = false;

        final View headerView = findViewById(R.id.collapsible_header);

        // With a single value the animator runs from 0 up to collapsedHeight, so subtracting it
        // shrinks the header from full height to 0 over 250 ms. For example, a full height of 300
        // and an animated value of 120 give a height of 180.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight);

        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                param.height = collapsedHeight - animatedValue;
                headerView.setLayoutParams(param);
            }
        });

        valueAnimator.start();

    }


    private void expandHeader() {
        if (headerCollapsed) return;
        headerCollapsed = true;
        final View headerView = findViewById(R.id.collapsible_header);
        // Same 0-to-full range, used directly, so the header grows from 0 back to collapsedHeight
        // in pixels.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                params.height = animatedValue;
                headerView.setLayoutParams(params);
            }
        });

        valueAnimator.start();
    }


    private void initViews() {
        commentInput = (EditText) findViewById(R.id.comment_content);

        sendButton = (TextView) findViewById(R.id.btn_send_comment);
        sendButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is ignored. The reply target is whatever replyToId holds, -1 for a
                // top-level comment.
                if (commentInput.getText().length() > 0) {
                    PedoUtils.postTravelComment(commentInput.getText().toString(), uploadData.getId(), replyToId, new ProgressListener() {
                        @Override
                        public void onProgress(int inSuccess, String result) {
                            if (inSuccess == 1) {
                                // A response that does not parse is dropped without a message. On
                                // success both counts and the new comment are broadcast, so the
                                // subscribers below refresh the bar, the header and the list.
                                WbJsonObject obj = JsonUtils.parse(result);
                                if (obj != null) {
                                    commentInput.setText("");
                                    setInputVisible(false);
                                    EventBus.getDefault().post(new CmZanCountEvent(obj.getInt("cm_count", 0), obj.getInt("zan_count", 0)));
                                    EventBus.getDefault().post(new CommentAfterAddEvent(CommentBean.fromJson(obj.getWbJsonObject("comment").toString())));
                                }
                            } else {
                                // On failure the result string itself is shown as the message.
                                PedoUtils.showToast(TravelRemoteDetailActivity.this, result, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }));

        // Tapping the modal area outside the input closes the input and hides the keyboard.
        findViewById(R.id.input_modal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputVisible(false);
            }
        });

        TextView writeCommentButton = (TextView) findViewById(R.id.fast_input_comment);
        writeCommentButton.setTypeface(PedoUtils.getIconTypeface());
        writeCommentButton.setText(getResources().getString(R.string.edit) + " 写评论");
        writeCommentButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets any pending reply target, so this button always starts a top-level
                // comment.
                replyToId = -1;
                commentInput.setHint("写评论...");
                //判断是否已登录
                if (!PedoUtils.requireLogin(TravelRemoteDetailActivity.this)) {
                    // The input opens only when requireLogin returns false.
                    setInputVisible(true);
                }
            }
        }));

        commentCountText = (TextView) findViewById(R.id.comment_count);
        commentCountText.setTypeface(PedoUtils.getIconTypeface());
        commentCountText.setText(getResources().getString(R.string.message) + " 0");
        commentCountText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToCountHeader();
            }
        }));

        favorButton = (TextView) findViewById(R.id.favor_text);
        favorButton.setTypeface(PedoUtils.getIconTypeface());
        favorButton.setText(getResources().getString(R.string.add) + " 收藏");

        favorButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server's reply string, handled by the FavorEvent subscriber, decides whether
                // the button then shows the favored icon; the device id is part of the path.
                String json_url = "http://api.travelapp.example:10080/wb/travels_addfavor/" + uploadData.getId() + "/" + DeviceIdentifier.getInstance(TravelRemoteDetailActivity.this).getId().toString();
                PedoUtils.getJson(TravelRemoteDetailActivity.this, json_url, new ProgressListener() {
                    @Override
                    public void onProgress(int inSuccess, String result) {
                        if (inSuccess == 1) {
                            EventBus.getDefault().post(new FavorEvent(result));
                        } else {
                            EventBus.getDefault().post(new DownloadServerErrorEvent());
                        }
                    }
                });
            }
        }));

        zanText = (TextView) findViewById(R.id.zan_count);
        zanText.setTypeface(PedoUtils.getIconTypeface());
        zanText.setText(getResources().getString(R.string.voice));
        zanText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PedoUtils.requireLogin(TravelRemoteDetailActivity.this)) {
                    // ret 1 means the like counted, and both counts are rebroadcast. ret 0 and ret
                    // -1 show messages, and a missing ret defaults to -1. Any other value is
                    // ignored.
                    PedoUtils.likeTravel(uploadData.getId(), new ProgressListener() {
                        @Override
                        public void onProgress(int inSuccess, String result) {
                            if (inSuccess == 1) {
                                WbJsonObject wbJsonObject = JsonUtils.parse(result);
                                if (wbJsonObject != null) {
                                    int ret = wbJsonObject.getInt("ret", -1);
                                    switch (ret) {
                                        case 1:
                                            EventBus.getDefault().post(new CmZanCountEvent(wbJsonObject.getInt("cm_count", 0), wbJsonObject.getInt("zan_count", 0)));
                                            break;
                                        case 0:
                                            PedoUtils.showToast(TravelRemoteDetailActivity.this, "已经赞过", Toast.LENGTH_SHORT);
                                            break;
                                        case -1:
                                            PedoUtils.showToast(TravelRemoteDetailActivity.this, "赞失败", Toast.LENGTH_SHORT);
                                            break;
                                    }
                                }
                            } else {
                                EventBus.getDefault().post(new DownloadServerErrorEvent());
                            }
                        }
                    });
                }
            }
        }));

        TextView tousuButton = (TextView) findViewById(R.id.tousu_toggle);
        tousuButton.setTextColor(SkinManager.getInstance().getColor(R.color.btn_dark_no_skin));
        tousuButton.setTypeface(PedoUtils.getIconTypeface());
        tousuButton.setText(getResources().getString(R.string.fa_cross) + " 投诉");

        tousuButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                DialogVariable dialogVariable = new DialogVariable();
                dialogVariable.title = R.string.tousu_sigle;
                dialogVariable.titleIcon = R.string.fa_cross;
                AppUtils.buildDialogWithLayout(TravelRemoteDetailActivity.this, R.layout.tousu_dialog_form, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertDialog dlg = (AlertDialog) dialogInterface;
                        WbCheckbox dailyCheckbox = (WbCheckbox) dlg.findViewById(R.id.tag_daily);
                        WbCheckbox adCheckbox = (WbCheckbox) dlg.findViewById(R.id.tag_ad);
                        WbCheckbox hurtCheckbox = (WbCheckbox) dlg.findViewById(R.id.tag_hurt);

                        boolean selected;
                        // Nothing is sent unless at least one reason is ticked, but the dialog is
                        // dismissed either way.
                        selected = dailyCheckbox.isChecked() || adCheckbox.isChecked() || hurtCheckbox.isChecked();

                        if (selected) {
                            StringBuilder tags = new StringBuilder();
                            // Tags concatenate into a comma list; for example, the daily and hurt
                            // boxes give "1,3", and the ad box alone gives "2,".
                            tags.append(URLEncoder.encode(dailyCheckbox.isChecked() ? "1," : ""));
                            tags.append(adCheckbox.isChecked() ? "2," : "");
                            tags.append(hurtCheckbox.isChecked() ? "3" : "");

                            String tousu_url = "http://api.travelapp.example:10080/wb/travel_tousu/" + uploadData.getId() + "/" + tags.toString() + "/" + DeviceIdentifier.getInstance(TravelRemoteDetailActivity.this).getId().toString();
                            PedoUtils.getJson(TravelRemoteDetailActivity.this, tousu_url, new ProgressListener() {
                                @Override
                                public void onProgress(int inSuccess, String result) {
                                    // Only success gives feedback; a failed report shows nothing.
                                    if (inSuccess == 1) {

                                        PedoUtils.showToast(TravelRemoteDetailActivity.this, "已经收到您的投诉，我们会认真处理。", Toast.LENGTH_LONG);
                                    }
                                }
                            });
                        }
                        dialogInterface.dismiss();
                    }
                }, null, dialogVariable);


            }
        }));

    }


    private void scanForEndMarker() {
        try {
            for (CommentItem item : list) {
                //3: 列表结尾标记
                if (item.getType() == 3) {
                    break;
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Fetches one page of comments for travelId, using the stored open id or the "notlogon"
     * default in the path. The comments are appended at the end of list, after the count header
     * that loadTravelDetail added.
     */
    private void loadComments(final int page) {
        if (loading) return;
        loading = true;
        String json_url = "http://api.travelapp.example:10080/comment/travel/list/" + travelId + "/" + AppUtils.getStringPref("qq_open_id", "notlogon") + "/" + page;
        PedoUtils.getJson(this, json_url, new ProgressListener() {
            @Override
            public void onProgress(int inSuccess, String result) {
                if (inSuccess == 1) {
                    // Parses the body as a JSON array of CommentBean. A null or empty result adds
                    // nothing and leaves currentPage as it was.
                    List<CommentBean> rs = gson.fromJson(result, new TypeToken<List<CommentBean>>() {
                    }.getType());
                    if (rs != null && rs.size() > 0) {
                        for (CommentBean commentBean : rs) {
                            list.add(new CommentItem(commentBean));
                        }
                        adapter.notifyDataSetChanged();
                        currentPage = page;
                        if (currentPage > 1) {
                            // Later pages only: the message reports rs.size(), the number of
                            // comments just appended.
                            PedoUtils.showToast(TravelRemoteDetailActivity.this, "后面还有" + rs.size() + "条评论", Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Runs for success and failure alike, so a later scroll can retry.
                clearLoadingFlag();
            }
        });
    }

    private void clearLoadingFlag() {
        loading = false;
    }

    /**
     * Loads the trip record for travelId. On success it builds list in the fixed order the other
     * code relies on: photo items first, so their positions match photoUrls, then the end marker,
     * the count header, and finally the comments through loadComments(1).
     */
    private void loadTravelDetail() {
        String url = "http://api.travelapp.example:10080/wb/travel_detail/" + travelId + "/" + DeviceIdentifier.getInstance(this).getId().toString();

        PedoUtils.getJson(this, url, new ProgressListener() {
            @Override
            public void onProgress(int inSuccess, String result) {

                if (inSuccess == 1) {
                    RemotePhotoDetailLoadResult rs = gson.fromJson(result, new TypeToken<RemotePhotoDetailLoadResult>() {
                    }.getType());

                    // gpsRecords takes whatever the result holds, possibly null; the null check
                    // below keeps the replay button hidden in that case.
                    if (rs != null) gpsRecords = rs.getGps();
                    photos.clear();
                    // Replay needs at least one GPS point and a positive latitude on the upload;
                    // the guide tooltip anchored to the button is shown along with it.
                    if (gpsRecords != null && gpsRecords.size() > 0 && uploadData.getLatitude() > 0) {
                        replayButton.setVisibility(View.VISIBLE);
                        showGuideTooltip();
                    }
                    if (rs != null && rs.getData() != null) {
                        steps = rs.getSteps();
                        distance = rs.getDistance();
                        calorie = rs.getCalorie();
                        activeTime = rs.getActivedTime();

                        for (TravelUploadFileStruct s : rs.getData()) {
                            String time = DateUtils.format(DateUtils.toDate(s.getCreateAt()), "M月d日 HH:mm");
                            // The -1L first argument is passed for every remote photo built here.
                            PhotoData item = new PhotoData(-1L, s.getDescription(), time, s.getFile(), s.getLatitude(), s.getLongitude());
                            photos.add(item);
                            list.add(new CommentItem(item));
                            // Appended in lockstep with photos and the type-0 list items, which
                            // keeps the viewer's start index aligned.
                            photoUrls.add(PedoUtils.buildBaseUrl(uploadData.getPath(), item.imagePath));

                        }
                        if (hasPhotos) {
                            View view = LayoutInflater.from(TravelRemoteDetailActivity.this).inflate(R.layout.empty_list_footer_delegate, null);
                            //3: 列表结尾标记
                            list.add(new CommentItem(3, view));
                        }
                        // Built with a like count of zero, so its like label has no click handler
                        // until the CmZanCountEvent posted below rebuilds it with the real count.
                        View countView = createCountHeaderView(rs.getCmCount(), 0);
                        //2: 评论数头部
                        list.add(new CommentItem(2, countView));
                        // Heart icon when the server reports this trip as favored, plus icon
                        // otherwise.
                        int text = rs.isFavor() ? R.string.heart : R.string.add;
                        favorButton.setText(getResources().getString(text) + " 收藏");
                        pvText.setText(getResources().getString(R.string.user) + " " + rs.getPv());
                        // Posting the counts reuses the subscriber that updates the bottom bar and
                        // replaces the header view just added.
                        EventBus.getDefault().post(new CmZanCountEvent(rs.getCmCount(), rs.getZanCount()));
                        distanceText.setText(PedoUtils.buildSummaryText(distance, activeTime, steps, photos.size()));
                    }
                    adapter.notifyDataSetChanged();
                    // Comments are requested only after the header is in list, so every page
                    // appends after it.
                    loadComments(1);

                    if (hasPhotos)
                        scanForEndMarker();


                } else {
                    // On failure the error view offers a retry that hides itself and calls
                    // loadTravelDetail again. Nothing was added to list on this path.
                    errorView.showError(R.string.fa_chevron_left, getResources().getString(R.string.error) + "，点击重试");
                    errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorView.setVisibility(View.INVISIBLE);
                            loadTravelDetail();
                        }
                    }));
                }
            }
        });
    }

    /**
     * Inflates a fresh header view on each call; callers swap it into the type-2 item rather than
     * editing text in place. The like count opens the user list only when it is above 0.
     */
    private View createCountHeaderView(int commentCount, int zanCount) {
        View view = LayoutInflater.from(TravelRemoteDetailActivity.this).inflate(R.layout.comments_header_delegate, null);
        TextView cmText = (TextView) view.findViewById(R.id.comment_count_text);
        cmText.setText("评论 " + commentCount);
        TextView zanText = (TextView) view.findViewById(R.id.zan_count_text);
        zanText.setText("赞 " + zanCount);

        if (zanCount > 0) {
            view.findViewById(R.id.zan_count_text).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showUserIntent = new Intent();
                    showUserIntent.setClass(TravelRemoteDetailActivity.this, UserListActivity.class);
                    showUserIntent.putExtra("what", "travel");
                    showUserIntent.putExtra("id", "" + travelId);
                    startActivity(showUserIntent);
                }
            }));
        }

        return view;

    }

    /**
     * Swaps the footer bar for the input row. When showing, focus is requested before the keyboard
     * is toggled so that it targets commentInput. When hiding, the keyboard is dismissed before
     * the row disappears.
     */
    private void setInputVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.comment_footer).setVisibility(View.GONE);
            findViewById(R.id.comment_input).setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            PedoUtils.toggleKeyboard(commentInput, true);

        } else {
            PedoUtils.toggleKeyboard(commentInput, false);
            findViewById(R.id.comment_footer).setVisibility(View.VISIBLE);
            findViewById(R.id.comment_input).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_remote_detail);

        // Registered before any request starts, so events posted from the network callbacks reach
        // the handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        errorView = (WbError) findViewById(R.id.errorView);

        // The trip handed over by the caller; its id becomes travelId, and its path is used for
        // image URLs and the replay screen.
        uploadData = (TravelUploadDataStruct) getIntent().getParcelableExtra("uploadDataStruct");


        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();


        //滚动部分
        recordExpandedHeight();
        distanceText = (TextView) findViewById(android.support.v4.R.id.title);
        locationText = (TextView) findViewById(R.id.sub_title);
        pvText = (TextView) findViewById(R.id.time_text);
        pvText.setTypeface(PedoUtils.getIconTypeface());

        // The detail request starts only when an upload was passed in.
        if (uploadData != null) {
            locationText.setText(uploadData.getLocation()
                    + "   " + DateUtils.format(DateUtils.toDate(uploadData.getStartTime()), "M月d日"));
            travelId = uploadData.getId();
            loadTravelDetail();
        }


        hiddenEditText = (EditText) findViewById(R.id.moment_text);
        hiddenEditText.setVisibility(View.INVISIBLE);
        hiddenText = (TextView) findViewById(R.id.share_comment);
        hiddenText.setVisibility(View.INVISIBLE);
        replayButton = (TextView) findViewById(R.id.replay_travel);
        replayButton.setTypeface(PedoUtils.getIconTypeface());
        replayButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(TravelRemoteDetailActivity.this, ReplayTrackActivity.class);

                // Both lists are cast to ArrayList for the Parcelable extras; photoUrls goes along
                // so the replay screen can show the same images.
                intent.putParcelableArrayListExtra("latlngs", (ArrayList<? extends Parcelable>) gpsRecords);
                intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) photos);
                intent.putStringArrayListExtra("photoUrls", photoUrls);
                intent.putExtra("steps", steps);
                intent.putExtra("distance", distance);
                intent.putExtra("calorie", calorie);
                intent.putExtra("activedTime", activeTime);
                intent.putExtra("local", false);
                intent.putExtra("remotePath", uploadData.getPath());
                startActivity(intent);
            }
        }));

        // Hidden until loadTravelDetail finds GPS data.
        replayButton.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.list_comments);


        hiddenLabel = (TextView) findViewById(R.id.tag_select);
        hiddenLabel.setVisibility(View.GONE);


        // Tracks vertical drag distance between down and up. A drag of more than 25 px downward
        // expands the header and one upward collapses it, each only while the first visible item
        // is position 0. For example, down at y=400 and up at y=360 give -40, which collapses.
        // Returning false leaves normal scrolling to the ListView.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        touchCurrentY = touchDownY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchCurrentY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (touchCurrentY - touchDownY > 0 && Math.abs(touchCurrentY - touchDownY) > 25) {
                            if (listView.getFirstVisiblePosition() == 0)
                                expandHeader();
                        } else if (touchCurrentY - touchDownY < 0 && Math.abs(touchCurrentY - touchDownY) > 25) {
                            if (listView.getFirstVisiblePosition() == 0)
                                collapseHeader();
                        }
                        break;
                }
                return false;
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean userScrolling = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //加载更多评论
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && userScrolling) {
                    // Fires when the last item is visible during a user touch scroll; the loading
                    // flag drops repeats while a request is in flight.
                    loadComments(currentPage + 1);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                switch (scrollState) {
                    // A fling leaves userScrolling unchanged, so momentum after a touch scroll can
                    // still trigger paging.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        userScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        userScrolling = true;
                        break;
                }
            }
        });

        hiddenTimeText = (TextView) findViewById(R.id.time_text_selected);
        hiddenTimeText.setTypeface(PedoUtils.getIconTypeface());
        hiddenTimeText.setVisibility(View.GONE);

        TextView backBtn = (TextView) findViewById(R.id.btn_back);

        backBtn.setTypeface(PedoUtils.getIconTypeface());
        backBtn.setText(R.string.back);

        View.OnClickListener backOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TravelRemoteDetailActivity.this.finish();
            }
        };
        findViewById(R.id.btn_back_area).setOnClickListener(new ScaleClickListener(backOnClickListener));
        // The adapter shares list by reference, so every later add, insert or remove must be
        // followed by notifyDataSetChanged.
        adapter = new CommentListAdapter(this, uploadData.getId(), list, uploadData.getPath());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long elementId) {

                setInputVisible(false);
                //1: 评论, 0: 照片
                if (list.get(position).getType() == 1) {
                    // Tapping a comment posts a reply event carrying its list position; the
                    // subscriber below chooses between an inline reply and opening the thread.
                    EventBus.getDefault().post(new CommentFireReplyEvent(position, list.get(position).getComment().getFromUser().getName(),
                            list.get(position).getComment().getId(),
                            list.get(position).getComment().getReplyCount()));

                } else if (list.get(position).getType() == 0) {
                    // Photo items occupy the first list positions in photoUrls order, so position
                    // serves directly as the viewer start index.
                    com.stfalcon.frescoimageviewer.ImageViewer.Builder<String> viewerBuilder =
                            new com.stfalcon.frescoimageviewer.ImageViewer.Builder<>(TravelRemoteDetailActivity.this, photoUrls);
                    viewerBuilder.setStartPosition(position);
                    viewerBuilder.hideStatusBar(true);
                    viewerBuilder.show();
                }
            }
        });

        // Wires the bottom bar, the comment input and the report dialog.
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases cached images when the screen goes away; onTrimMemory does the same under
        // memory pressure.
        PedoUtils.clearImageCache();

    }


    /**
     * Updates both bottom-bar counts and shows the placeholder word instead of a like count of 0.
     * It then replaces the view of the first type-2 item with a newly built header; when no header
     * exists yet, only the bar changes.
     */
    @Subscribe
    public void onMessageEvent(CmZanCountEvent cmZanCountEvent) {
        commentCountText.setText(getResources().getString(R.string.message) + " " + cmZanCountEvent.comment);
        zanText.setText(getResources().getString(R.string.voice) + " " + (cmZanCountEvent.zan > 0 ? cmZanCountEvent.zan : "赞"));
        View countHeader = createCountHeaderView(cmZanCountEvent.comment, cmZanCountEvent.zan);
        for (CommentItem item : list) {
            //2: 评论数头部
            if (item.getType() == 2) {
                item.setAdView(countHeader, null);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Saves the first visible position and its pixel offset, re-sets the adapter, which
        // rebinds every row, then restores the same scroll point. For example, position 4 scrolled
        // 30 px past the top gives firstTop -30 and is restored there.
        int firstPosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(firstPosition, firstTop);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PedoUtils.clearImageCache();
    }


    private void showGuideTooltip() {

        // Closes on a touch inside or outside, or after 3000 ms, and appears 100 ms after show.
        Tooltip.Builder builder = new Tooltip.Builder(101);
        builder.anchor(replayButton, Tooltip.Gravity.BOTTOM);
        Tooltip.ClosePolicy config = new Tooltip.ClosePolicy();
        config.insidePolicy(true, false);
        config.outsidePolicy(true, false);
        builder.closePolicy(config, 3000);
        builder.activateDelay(1500);
        builder.showDelay(100);
        builder.text(getResources().getString(R.string.highlight_replay));
        builder.maxWidth(500);
        builder.withArrow(true);
        builder.withOverlay(true);
        builder.withStyleId(R.style.ToolTipLayoutDefaultStyle);
        builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
        builder.build();
        Tooltip.make(this, builder).show();
    }


    /**
     * Inserts directly after the first type-2 item, so new top-level comments appear above earlier
     * pages. For example, with the header at index 5 in a 20-item list, the item lands at 6. With
     * no header, position stays 0 and the item goes to index 1.
     */
    private void insertItemAfterCountHeader(CommentItem item) {

        int i = 0;
        int position = 0;
        for (CommentItem cmt : list) {
            //2: 评论数头部
            if (cmt.getType() == 2) {
                position = i;
                break;
            }
            i++;
        }

        if (position == list.size() - 1) {
            list.add(item);
        } else {
            list.add(position + 1, item);
        }

    }

    @Subscribe
    public void onMessageEvent(CommentAfterAddEvent commentAfterAddEvent) {
        final CommentBean bean = commentAfterAddEvent.bean;
        if (bean == null) return;
        // A non-negative reply id marks a reply. The parent's reply count and first-reply preview
        // (sender name plus the text cut to 16 characters) are updated in place, and no row is
        // added.
        if (bean.getReplyId() >= 0) {
            for (CommentItem item : list) {
                //1: 评论
                if (item.getType() == 1 && item.getComment().getId() == commentAfterAddEvent.bean.getReplyId()) {
                    item.getComment().setReplyCount(item.getComment().getReplyCount() + 1);
                    item.getComment().setFirstReply("@" + commentAfterAddEvent.bean.getFromUser().getName() + "：" + FormatUtils.truncate(commentAfterAddEvent.bean.getComments(), 16));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {

            // Top-level comment: inserted under the header, then the list scrolls to the header so
            // the new row is in view.
            insertItemAfterCountHeader(new CommentItem(commentAfterAddEvent.bean));
            adapter.notifyDataSetChanged();
            scrollToCountHeader();
            PedoUtils.showToast(TravelRemoteDetailActivity.this, "评论成功", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Finds the first type-2 item and scrolls to it; with no header it scrolls to position 0.
     */
    private void scrollToCountHeader() {
        int i = 0;
        int position = 0;
        for (CommentItem cmt : list) {
            //2: 评论数头部
            if (cmt.getType() == 2) {
                position = i;
                break;
            }
            i++;
        }
        listView.smoothScrollToPosition(position);
    }

    @Subscribe
    public void onMessageEvent(CommentFireReplyEvent commentFireReplyEvent) {


        //如果不处于当前页面不处理
        String topName = PedoUtils.getTopActivityName();

        // The event goes to every subscriber, so this check limits the response to when this
        // screen is the top activity.
        if (!topName.equals(TravelRemoteDetailActivity.class.getName())) return;

        // A comment with no replies is answered inline through the input. One with replies opens
        // the thread screen, which receives the comment, the trip and its list index.
        if (commentFireReplyEvent.replyCount == 0) {
            //判断是否已登录
            if (!PedoUtils.requireLogin(TravelRemoteDetailActivity.this)) {
                commentInput.setHint("回复：" + commentFireReplyEvent.toNickName);
                replyToId = commentFireReplyEvent.replyTo;

                setInputVisible(true);
            }
        } else {
            Intent showCommentDetailIntent = new Intent();
            showCommentDetailIntent.setClass(TravelRemoteDetailActivity.this, TravelCommentDetailActivity.class);
            showCommentDetailIntent.putExtra("comment", list.get(commentFireReplyEvent.index).getComment());
            showCommentDetailIntent.putExtra("uploadDataStruct", uploadData);
            showCommentDetailIntent.putExtra("index", commentFireReplyEvent.index);
            startActivity(showCommentDetailIntent);
        }


    }

    @Subscribe
    public void onMessageEvent(CommentAfterDelEvent delEvent) {
        // The index is a position in list; out-of-range values are ignored.
        if (delEvent.index >= 0 && delEvent.index < list.size()) {
            list.remove(delEvent.index);
            adapter.notifyDataSetChanged();
            PedoUtils.showToast(TravelRemoteDetailActivity.this, "已删除", Toast.LENGTH_SHORT);
        }
    }

    @Subscribe
    public void onMessageEvent(FavorEvent favorEvent) {
        // "0" means failure, "1" means favored, and any other reply is shown as removed; the heart
        // icon is used only for "1".
        String msg = "0".equals(favorEvent.result) ? "收藏相册失败" : ("1".equals(favorEvent.result) ? "已收藏" : "取消收藏");
        int icon = "1".equals(favorEvent.result) ? R.string.heart : R.string.add;
        PedoUtils.showToast(TravelRemoteDetailActivity.this, msg, Toast.LENGTH_SHORT);
        favorButton.setText(getResources().getString(icon) + " 收藏");

    }

    @Subscribe
    public void onMessageEvent(NetworkInvalidEvent networkInvalidEvent) {
        PedoUtils.showToast(TravelRemoteDetailActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(DownloadServerErrorEvent serverErrorEvent) {
        PedoUtils.showToast(TravelRemoteDetailActivity.this, "后台错误", Toast.LENGTH_SHORT);
    }

}
