/*
 * Shows one recorded trip. It loads the TrackLog row whose id comes in the trackid extra, fills
 * the header with its title and location text, and lists the trip's photos. Two lists, photoDatas
 * and photoUrls, are filled in the same order, so one index picks the same photo in the adapter,
 * the full-screen viewer and the replay screen. The header is measured once at its natural height
 * and then animated between zero and that height by vertical swipes on the list. Title edits are
 * saved to the track and reported to the caller through the activity result, and so is a photo
 * list that becomes empty.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.stfalcon.frescoimageviewer.ImageViewer;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.PhotoAdapter2;
import mobi.ixvaren.app.pedometer.ui.adapters.ItemClickListener;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;

public class TravelDetailActivity extends BaseModeActivity {

    /**
     * Stays -1 when the intent carries no trackid, and the lookup then finds no row.
     */
    private long trackId = -1;
    private TextView editToggle;
    /**
     * True while the EditText stands in for the title TextView; the edit toggle flips it.
     */
    private boolean editing = false;
    private TextView titleView;
    private TextView dateView;
    private EditText titleEdit;
    private TextView replayButton;
    private TextView statusLabel;
    private TextView photosButton;
    /**
     * Null when no row matches trackId. Most uses check for that, and showTooltip hides the replay
     * button in that case.
     */
    private TrackLog trackLog;
    private List<PhotoData> photoDatas = new ArrayList<PhotoData>();

    /**
     * File URIs of the photos, kept index-aligned with photoDatas; passed to the image viewer and
     * the replay screen.
     */
    private ArrayList<String> photoUrls = new ArrayList<String>();

    private ListView listView;

    private PhotoAdapter2 adapter;
    private Handler handler = new Handler();
    /**
     * Y of the last ACTION_DOWN and of the latest move on the list, in pixels; their difference
     * decides the swipe direction.
     */
    private float touchDownY;
    private float touchY;
    /**
     * The header starts expanded. collapseHeader and expandHeader each return at once when the
     * state already matches.
     */
    private boolean expanded = true;
    /**
     * Natural header height recorded by measureHeader; it is 0 until the first layout pass after
     * that call.
     */
    private int expandedHeight;

    /**
     * Resets the header to wrap its content and records the height it gets on the next layout
     * pass.
     */
    private void measureHeader() {
        final View header = findViewById(R.id.lay_info_travel);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        header.setLayoutParams(headerParams);
        ViewTreeObserver vto = header.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove immediately, we only want to handle this event once.
                ViewTreeObserver obs = header.getViewTreeObserver();
                // Without this removal, later layouts during a collapse would overwrite
                // expandedHeight with the shrinking height.
                obs.removeGlobalOnLayoutListener(this);
                expandedHeight = header.getHeight();
            }
        });
    }

    private void collapseHeader() {
        if (!expanded) return;
        expanded = false;
        final View header = findViewById(R.id.lay_info_travel);
        // The animated value runs from 0 up to expandedHeight over 250 ms, and subtracting it
        // shrinks the header. For example, with a 400 px header, a value of 100 gives 300 px, and
        // the animation ends at 0.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(expandedHeight);
        heightAnimator.setDuration(250);
        heightAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header
                                .getLayoutParams();
                        headerParams.height = expandedHeight - value;
                        header.setLayoutParams(headerParams);
                    }
                });
        heightAnimator.start();
    }

    private void expandHeader() {
        if (expanded) return;
        expanded = true;
        final View header = findViewById(R.id.lay_info_travel);
        // Same 0-to-expandedHeight ramp as in collapseHeader, but used directly, so the header
        // grows back to its measured height.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(expandedHeight);
        heightAnimator.setDuration(250);
        heightAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header
                                .getLayoutParams();
                        headerParams.height = value;
                        header.setLayoutParams(headerParams);
                    }
                });
        heightAnimator.start();
    }

    /**
     * Replay needs GPS data, so with no track or no gpsLocation the button is hidden and no
     * tooltip is shown.
     */
    private void showTooltip() {
        if (trackLog == null || trackLog.gpsLocation == null) {
            replayButton.setVisibility(View.GONE);
        } else {
            Tooltip.Builder builder = new Tooltip.Builder(101);
            builder.anchor(replayButton, Tooltip.Gravity.BOTTOM);
            Tooltip.ClosePolicy config = new Tooltip.ClosePolicy();
            config.insidePolicy(true, false);
            config.outsidePolicy(true, false);
            // The tooltip closes on a touch inside or outside it, or by itself after 3000 ms.
            builder.closePolicy(config, 3000);
            builder.activateDelay(800L);
            builder.showDelay(100L);
            builder.text(getResources().getString(R.string.tips_click_map));
            builder.maxWidth(500);
            builder.withArrow(true);
            builder.withStyleId(R.style.ToolTipLayoutDefaultStyle);
            builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
            builder.build();
            Tooltip.make(this, builder).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);

        // executeSingle returns null when no row has this id, for example for the -1 default.
        trackId = getIntent().getLongExtra("trackid", -1);
        trackLog = new Select().from(TrackLog.class).where("id=?", trackId)
                .executeSingle();

        // Called before the rest of the setup so that the first layout pass records the header's
        // natural height.
        measureHeader();

        titleView = (TextView) findViewById(android.support.v4.R.id.title);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        replayButton = (TextView) findViewById(R.id.tv_replay);
        replayButton.setTypeface(PedoUtils.getIconTypeface());
        // The button is visible only when showTooltip found a track with gpsLocation, so this
        // handler reads trackLog without a null check.
        replayButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TravelDetailActivity.this, ReplayTrackActivity.class);
                // These extras need ArrayList instances; photoDatas is created as one.
                intent.putParcelableArrayListExtra("latlngs", (ArrayList<? extends Parcelable>) trackLog.gpsList);
                intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) photoDatas);
                intent.putStringArrayListExtra("photoUrls", photoUrls);
                intent.putExtra("steps", trackLog.steps);
                intent.putExtra("distance", trackLog.distance);
                intent.putExtra("calorie", trackLog.calorie);
                intent.putExtra("activedTime", trackLog.activedTime);
                intent.putExtra("local", true);
                startActivity(intent);
            }
        }));
        editToggle = (TextView) findViewById(R.id.tv_edit);
        editToggle.setTypeface(PedoUtils.getIconTypeface());
        dateView = (TextView) findViewById(R.id.tv_loc_time_value);
        statusLabel = (TextView) findViewById(R.id.tv_sync_status);
        statusLabel.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        photosButton = (TextView) findViewById(R.id.tv_photos);
        photosButton.setTypeface(PedoUtils.getIconTypeface());
        // Opens the photo switcher for this track in read-only mode.
        photosButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("trackid", trackId);
                intent.putExtra("readonly", true);
                intent.setClass(TravelDetailActivity.this, PhotoSwitchActivity.class);
                startActivity(intent);
            }
        }));

        // a vertical swipe while the list is at its top expands or collapses the header
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        touchY = touchDownY;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touchY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // The move must exceed 25 px. Down at 300 and up at 340 gives +40, a
                        // downward swipe that expands; up at 270 gives -30, which collapses. Both
                        // happen only when the first row is showing.
                        if (touchY - touchDownY > 0 && Math.abs(touchY - touchDownY) > 25) {
                            if (listView.getFirstVisiblePosition() == 0) {
                                expandHeader();
                            }
                        } else if (touchY - touchDownY < 0 && Math.abs(touchY - touchDownY) > 25) {
                            if (listView.getFirstVisiblePosition() == 0) {
                                collapseHeader();
                            }
                        }
                        break;
                }
                // Returning false leaves scrolling and item clicks to the ListView itself.
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets photoUrls and opens at the tapped row, which works because that
                // list is index-aligned with the adapter's photoDatas.
                ImageViewer.Builder<String> builder =
                        new ImageViewer.Builder<>(TravelDetailActivity.this, photoUrls);
                builder.setStartPosition(position);
                builder.hideStatusBar(true);
                builder.show();
            }
        });

        TextView photosTable = (TextView) findViewById(R.id.tv_top);
        photosTable.setTypeface(PedoUtils.getIconTypeface());
        photosTable.setText(R.string.menu_photo_title);

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // A tap anywhere on the top bar closes the screen.
        findViewById(R.id.lay_top_bar).setOnClickListener(new ScaleClickListener(backListener));

        if (trackLog != null) {
            String title = trackLog.getTrackSummary();
            // An empty summary shows the placeholder. The EditText is prefilled only with a real
            // title, so editing never starts with the placeholder text.
            titleView.setText(title.length() > 0 ? title : "请输入标题");
            if (!"请输入标题".equals(titleView.getText())) {
                titleEdit.setText(titleView.getText());
            }
            dateView.setText(PedoUtils.trackLocationText(trackLog));
        }
        editToggle.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = !editing;
                editToggle.setText(editing ? R.string.done : R.string.edit);
                titleView.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
                titleEdit.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
                if (!editing) {
                    // Leaving edit mode re-measures, because the new title may change the header's
                    // natural height.
                    measureHeader();
                    String title = titleEdit.getText().toString();
                    if (trackLog != null) {
                        TrackData data = trackLog.getTrackData();
                        data.setTravelTitle(title);
                        // The title is stored inside the track's TrackData, which is written back
                        // before the row is saved.
                        trackLog.setTrackData(data);
                        SqlColumnMigrator.saveWithRetry(trackLog, 0);
                    }
                    // An empty title falls back to the placeholder, and the result's title extra
                    // below then carries that placeholder.
                    titleView.setText(title.length() == 0 ? "请输入标题" : title);
                    Intent intent = new Intent();
                    intent.putExtra("act", "edit");
                    intent.putExtra("trackid", trackId);
                    intent.putExtra("title", titleView.getText());
                    // act=edit with trackid and title lets the calling screen update its entry
                    // when this one closes.
                    setResult(RESULT_OK, intent);
                    PedoUtils.toggleKeyboard(titleEdit, false);
                } else {
                    // Posted so that focus and the keyboard are requested after the visibility
                    // change has been handled.
                    titleEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleEdit.requestFocus();
                            PedoUtils.toggleKeyboard(titleEdit, true);
                        }
                    }, 0);
                }
            }
        }));

        // With no track there are no photos, so both lists and the adapter stay empty.
        List<Photo> photos = trackLog != null ?
                trackLog.photoes() : new ArrayList<Photo>();
        for (Photo photo : photos) {
            String date = DateUtils.format(DateUtils.toDate(photo.createAt), "M月d日 HH:mm");
            photoDatas.add(new PhotoData(photo.getId(), photo.description,
                    date, photo.photoFile, photo.latitude, photo.longitude));
            // Appended in step with photoDatas to keep the two lists index-aligned.
            photoUrls.add("file:" + AppUtils.getPhotoDir() + File.separator + photo.photoFile);
        }
        adapter = new PhotoAdapter2(this, photoDatas, trackId);
        listView.setAdapter(adapter);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object obj, int position) {
                // The viewer and replay pair photoUrls with photoDatas by index.
                photoUrls.remove(position);
                // Once photoDatas holds nothing, the result reports act=delete for this trackid.
                if (photoDatas.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("act", "delete");
                    intent.putExtra("trackid", trackId);
                    setResult(RESULT_OK, intent);
                }
            }
        });

        showTooltip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(null);
        // Cached images are dropped both when the screen is destroyed and whenever the system asks
        // to trim memory.
        PedoUtils.clearImageCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PedoUtils.clearImageCache();
    }
}
