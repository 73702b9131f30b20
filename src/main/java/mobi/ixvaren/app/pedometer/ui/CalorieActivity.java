/*
 * Shows a month calendar that marks each day by its calorie balance, a breakdown list for the
 * selected day, quick-add tags for the most used favorite foods, and a photo upload that
 * identifies food. Selecting a date in the calendar calls loadDayLog, which rebuilds the shared
 * rows list shown by the SummaryAdapter, while a month change calls onMonthChange to color days
 * from dayMarkCache. A picked photo is cropped with UCrop, then handed to CalorieUploadController,
 * whose progress comes back as UploadEvent on EventBus and is shown in a dialog until a parsed
 * result opens CalorieImgResultActivity. A DailyCalorieChangeEvent drops the cached mark for its
 * day and refreshes the month and day on screen when they are the ones being viewed; EventBus
 * registration in onCreate is matched by unregistration in onDestroy.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.activeandroid.query.Select;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.yalantis.ucrop.UCrop;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CalorieItem;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.FoodIntakeDialog;
import mobi.ixvaren.app.pedometer.core.MealConstants;
import mobi.ixvaren.app.pedometer.events.DailyCalorieChangeEvent;
import mobi.ixvaren.app.pedometer.events.FavoriteFoodChangeEvent;
import mobi.ixvaren.app.pedometer.events.UploadEvent;
import mobi.ixvaren.app.pedometer.skin.SkinSetup;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.ui.adapters.SummaryAdapter;
import mobi.ixvaren.app.pedometer.ui.controllers.CalorieUploadController;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives date, year and month callbacks from the CalendarView; initViews registers this activity
 * for all three.
 */
public class CalorieActivity extends BaseModeActivity implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {


    private TextView photoButton, textButton,favoriteButton,expandButton;
    private TagContainerLayout tagLayout;
    private TextView dateText;
    private TextView yearText;
    private TextView todayText;
    private TextView dayText;
    CalendarView calendarView;
    private int selectedYear;
    private int selectedMonth, selectedDay;
    CalendarLayout calendarLayout;
    private RecyclerView recyclerView;

    /**
     * smallColor and bigColor color both the calendar marks and the legend swatches in
     * applyBackgrounds, so changing one value keeps the two in step.
     */
    private int smallColor=0xcc006633;
    private int bigColor=0xccee3d11;
    private SummaryAdapter calorieAdapter;
    /**
     * This same list instance is handed to the SummaryAdapter in onCreate; loadDayLog clears and
     * refills it in place, so it must not be reassigned.
     */
    private List<SummaryAdapter.SummaryItem> rows=new ArrayList<>();
    private Gson gson;
    /**
     * Maps a yyyyMMdd date key to that day's net calorie; onMonthChange fills it lazily and a
     * DailyCalorieChangeEvent removes the changed day so it is recomputed.
     */
    private Map<String, Integer> dayMarkCache = new ArrayMap<>();

    private AlertDialog dialog;
    private CalorieUploadController uploadController;

    private Uri imageUri;
    /**
     * Fallback base metabolism computed in onCreate, used by loadDayLog when a day's log has none
     * stored.
     */
    private int baseCalorie=0;
    /**
     * Written on the main thread and read by the spinner loop on a background thread; setting it
     * false is what ends that loop.
     */
    private volatile boolean uploading=false;

    /**
     * Builds one calendar mark; month is the 1-based value that onMonthChange passes in.
     */
    private Calendar createDate(int year, int month, int day, int color, String text){
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }

    /**
     * Pads to two digits so date keys have a fixed yyyyMMdd form, e.g. 2019, 3, 7 becomes
     * "20190307" and 12 stays "12".
     */
    private String twoDigits(int number) {
        return number < 10 ? "0" + number : number + "";
    }

    /**
     * Must run after setContentView; seeds selectedYear, selectedMonth and selectedDay from the
     * calendar's current date, which the DailyCalorieChangeEvent handler compares against.
     */
    private void initViews() {

        dateText = (TextView) findViewById(R.id.tv_month_day);
        yearText = (TextView) findViewById(R.id.tv_year);
        todayText = (TextView) findViewById(R.id.tv_current_day);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        dayText = (TextView) findViewById(R.id.tv_day);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches pass selectedYear to calendarView.showYearSelectLayout. When calendarLayout.isExpand() is
                // true, the header also collapses to show only the year.
                if (!calendarLayout.isExpand()) {
                    calendarView.showYearSelectLayout(selectedYear);
                } else {
                    calendarView.showYearSelectLayout(selectedYear);
                    todayText.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                    dateText.setText(String.valueOf(selectedYear));
                }
            }
        });

        findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToCurrent();
            }
        });

        // Assigned here, before any header click can reach the isExpand checks in the listeners
        // above.
        calendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        yearText.setText(String.valueOf(calendarView.getCurYear()));
        selectedYear = calendarView.getCurYear();
        selectedMonth = calendarView.getCurMonth();
        selectedDay = calendarView.getCurDay();
        dateText.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        todayText.setText("今日");
        dayText.setText(String.valueOf(calendarView.getCurDay()));
        SkinSetup.applyCalendarColors(calendarView);

    }

    /**
     * Shows the year and lunar views again, since the year-select click hides them, records the
     * new selection, then rebuilds the day list.
     */
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {

        todayText.setVisibility(View.VISIBLE);
        yearText.setVisibility(View.VISIBLE);
        dateText.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");

        yearText.setText(String.valueOf(calendar.getYear()));
        todayText.setText(calendar.getLunar());
        this.selectedYear = calendar.getYear();
        this.selectedMonth = calendar.getMonth();
        this.selectedDay = calendar.getDay();

        loadDayLog(calendar.getYear(),calendar.getMonth(),calendar.getDay());
    }

    /**
     * Each food row carries sign 1 and adds to the total; the exercise and base metabolism rows
     * carry sign -1 and subtract. Example: foods of 800 and 400, exercise 200 and base 1300 give
     * 1200 - 200 - 1300 = -300, so the total row gets sign -1 and shows 300.
     */
    private void loadDayLog(final int year,final int month, final int day){
        rows.clear();
        // Leading row of type 0 with no text; the size check before the total row relies on this
        // row always being present.
        rows.add(new SummaryAdapter.SummaryItem(0, 1, "", 0));
        final String logDate=year+twoDigits(month)+twoDigits(day);
        List<DailyFood> foods=PedoUtils.queryFoodByType(logDate);
        String grams=getResources().getString(R.string.gram);
        int dailyTotal=0;
        for(final DailyFood food:foods){
            // Tapping a food row opens DailyFoodActivity for that date and meal type; food.type
            // must be a valid index into MealConstants.mealNames for the title.
            rows.add(new SummaryAdapter.SummaryItem(1,1,food.name+grams,food.calorie,new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(CalorieActivity.this, DailyFoodActivity.class);
                    intent.putExtra("logDate", logDate);
                    intent.putExtra("type",food.type);
                    intent.putExtra("title",year+"年"+month+"月"+day+"日 "+ MealConstants.mealNames[food.type]);
                    startActivity(intent);
                }
            }));
            dailyTotal+=food.calorie;
        }

        // With no log for the date, neither the exercise nor the base row is added, and the total
        // is the food sum alone.
        DailyLog log=PedoUtils.queryDailyLog(logDate);
        if(log!=null) {
            rows.add(new SummaryAdapter.SummaryItem(1,-1, "运动"+log.steps+"步", (int) log.calorie));
            dailyTotal=(int)(dailyTotal-log.calorie);
            int rawGotCal=log.dailyExtra().bm;
            // A base value stored on the day's log wins; zero falls back to baseCalorie.
            int baseCal=rawGotCal==0?baseCalorie:rawGotCal;
            dailyTotal-=baseCal;
            // A zero base here means both sources are empty, so the row offers a dialog whose
            // confirm button opens SettingActivity.
            if(baseCal==0) {
                rows.add(new SummaryAdapter.SummaryItem(1,-1, "基础代谢 ?", baseCal, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogVariable dd=new DialogVariable();
                        dd.msgRes=R.string.noBaseInfo;
                        AppUtils.buildDialog(CalorieActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setClass(CalorieActivity.this, SettingActivity.class);
                                startActivity(intent);
                            }
                        },null,dd);
                    }
                }));
            } else {
                rows.add(new SummaryAdapter.SummaryItem(1,-1, "基础代谢", baseCal));
            }
        }
        // Adds a total only when some row exists beyond the leading one; a total of exactly 0
        // takes sign -1, and the shown value is always the absolute amount.
        if(rows.size()>1) {
            rows.add(new SummaryAdapter.SummaryItem(2, dailyTotal > 0 ? 1 : -1, "总计", Math.abs(dailyTotal)));
        }
        // The whole list was rebuilt, so the adapter is refreshed in full.
        calorieAdapter.notifyDataSetChanged();
    }



    /**
     * For every day of the month, takes the net calorie from the cache or from
     * PedoUtils.getNetCalorie. Negative days get the smallColor mark, positive days the bigColor
     * mark, and zero days get none. Example: year 2019, month 3 gives the prefix "201903", and day
     * 5 gives the key "20190305".
     */
    @Override
    public void onMonthChange(int year, int month) {
        List<Calendar> dates=new ArrayList<>();
        int dayNum=PedoUtils.getDaysInMonth(year,month);
        String currentDay=year+"" + (month<10?"0"+month:month);

        String currentDate;
        Calendar calendar=new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        int netCalorie;
        for(int i=1;i<=dayNum;i++) {
            currentDate=currentDay+(i<10?"0"+i:i);
            // A cache miss queries once; later visits to the same month reuse the stored value
            // until an event removes it.
            if(!dayMarkCache.containsKey(currentDate)) {
                netCalorie=PedoUtils.getNetCalorie(currentDate);
                dayMarkCache.put(currentDate, netCalorie);
            } else {
                netCalorie=dayMarkCache.get(currentDate);
            }
            if(netCalorie<0) {
                dates.add(createDate(year, month, i, smallColor, "小"));
            } else if(netCalorie>0) {
                dates.add(createDate(year, month, i, bigColor, "大"));
            }
        }
        // Replaces the calendar's marks with those built for this month only.
        calendarView.setSchemeDate(dates);


    }

    /**
     * While the year picker is open, the header shows only the year, matching the dateText click
     * handler.
     */
    @Override
    public void onYearChange(int year) {
        dateText.setText(String.valueOf(year));
    }


    /**
     * Clears the tags, then adds the names of up to four favorites ordered by use count, highest
     * first; a tag click later looks the food up again by this name.
     */
    private void loadFavorites(){
        tagLayout.removeAllTags();
        List<FavoriteFood> favorites=new Select().from(FavoriteFood.class).orderBy("counter desc").limit(4).execute();
        for(FavoriteFood favorite:favorites){
           tagLayout.addTag(favorite.name);
        }
    }

    /**
     * Runs a two-step flow. A picker result with request code 1 sends the first chosen photo to
     * UCrop, which writes a square crop of at most 600x600 into the photo cache dir under the same
     * file name. The crop result then sets imageUri and starts the upload, and a cancelled crop
     * only shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("picker_result");
                if (selectedPhotos.size() > 0) {
                    File picFile = new File(selectedPhotos.get(0));
                    UCrop.of(Uri.fromFile(picFile),
                            Uri.fromFile(new File(AppUtils.getPhotoCacheDir() + File.separator + picFile.getName())))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(600, 600)
                            .start(this);
                }
            }
        } else if(requestCode==UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                imageUri = resultUri;
                startUpload();
            } else {
                PedoUtils.showToast(this, "需要裁剪图片才能继续", Toast.LENGTH_LONG);
            }
        }
    }
    /**
     * Stops the spinner and leaves only the OK button visible, with no right margin so it stands
     * alone; the dialog stays open so its message can be read.
     */
    private void resetUploadDialog(){
        uploading=false;
        dialog.findViewById(R.id.approveDialogBtnClose).setVisibility(View.GONE);
        View okBtn=dialog.findViewById(R.id.approveDialogBtnOK);
        okBtn.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.approveDialogBtnCancel).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)okBtn.getLayoutParams();
        params.rightMargin=0;
        okBtn.setLayoutParams(params);
    }

    /**
     * Every event updates the dialog text. error 1 resets the dialog, and proc 4 carries the JSON
     * list of CalorieItem. A single item whose name equals the literal checked below gets a hint
     * and a reset; any other list closes the dialog and opens the results.
     */
    private void handleUploadEvent(String msg,int proc,int error,String json){
        if(dialog!=null) {
            TextView procText = (TextView) dialog.getWindow().findViewById(R.id.approveDialogText);
            procText.setText(msg);

            if (error==1) {
                resetUploadDialog();
            } else if(proc==4) {
                ArrayList<CalorieItem> bb = gson.fromJson(json, new TypeToken<List<CalorieItem>>() {
                }.getType());
                // If the JSON parses to null, the dialog is reset and the ring stops.
                if (bb != null) {
                    if (bb.size() == 1 && "非菜".equals(bb.get(0).getName())) {
                        procText.setText("无法识别该照片,一次只能识别一个美食，美食图像需占照片面积三分之二以上");
                        resetUploadDialog();
                    } else {
                        // Cleared before dismiss, though the dismiss listener also clears it, so
                        // the spinner stops either way.
                        uploading = false;
                        dialog.dismiss();
                        openResult(bb);
                    }

                } else {
                    resetUploadDialog();
                }
            }
        }
    }


    /**
     * The extra keys set here must match what CalorieImgResultActivity reads: title, img, result,
     * showRecepesBtn and showProbality.
     */
    private void openResult(ArrayList<CalorieItem> bb) {
        Intent intent = new Intent();
        intent.putExtra("title", "识别结果");
        intent.putExtra("showRecepesBtn", true);
        intent.putExtra("showProbality", true);
        intent.setClass(CalorieActivity.this, CalorieImgResultActivity.class);
        intent.putExtra("img", imageUri.getPath());
        intent.putParcelableArrayListExtra("result", bb);
        startActivity(intent);

    }

    /**
     * Requires imageUri to be set. The crop reuses the source file name in the cache dir, so the
     * same path can hold new content; evicting it from Fresco's cache makes the dialog load the
     * new crop.
     */
    private void startUpload() {
        final DialogVariable dd=new DialogVariable();
        dd.cancelBtnVisible= View.INVISIBLE;
        dd.okBtnVisible= View.INVISIBLE;
        dd.showWait=false;
        dd.titleVisible=false;
        dd.cancelTxt=R.string.butClip;

        Fresco.getImagePipeline().evictFromCache(imageUri);
        // The dialog shows no buttons during the upload; the dismiss listener clears uploading so
        // the spinner thread ends whenever the dialog closes.
        dialog=AppUtils.buildDialog(CalorieActivity.this,null,null,dd);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                uploading=false;
            }
        });

        final CircularMusicProgressBar progressBar=(CircularMusicProgressBar)dialog.findViewById(R.id.approveDialogImage);
        TextView procText = (TextView) dialog.findViewById(R.id.approveDialogText);
        procText.setGravity(Gravity.CENTER);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setImageURI(imageUri);
        // Set before the task starts so its loop does not exit at once.
        uploading=true;
        // Spin the progress ring until the upload result arrives
        new AsyncTask() {
            float mCounter = 0;
            @Override
            protected Object doInBackground(Object[] params) {
                // Advances the ring by 1 every 50 ms and wraps after 100, so one sweep takes about
                // 5 seconds; once the loop stops, it publishes 100 to leave the ring full.
                while (uploading) {
                    mCounter += 1.0;
                    if (mCounter > 100) {
                        mCounter = 0;
                    }
                    publishProgress(mCounter);
                    SystemClock.sleep(50);
                }
                publishProgress(100f);
                return null;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // onProgressUpdate runs on the main thread, so the view can be touched here.
                progressBar.setValueWithNoAnimation((float) values[0]);
            }
        }.execute();
        // Starts only after the dialog and spinner are up, since progress arrives as UploadEvent
        // and updates that dialog.
        uploadController.uploadCalories(imageUri.getPath());
    }


    /* Begin EventBus Listerner */
    @Subscribe
    public void onMessageEvent(FavoriteFoodChangeEvent event) {
        // A change to the favorites may change the top four, so the tags are rebuilt.
        loadFavorites();
    }

    @Subscribe
    public void onMessageEvent(final UploadEvent event){
        // The data payload is cast to String; handleUploadEvent parses it only when proc is 4.
        handleUploadEvent(event.msg,event.proc,event.error,(String)event.data);
    }

    @Subscribe
    public void onMessageEvent(DailyCalorieChangeEvent event){
        // Dropping the key makes the next onMonthChange query that day again.
        dayMarkCache.remove(event.year+twoDigits(event.month)+twoDigits(event.day));
        // Recomputes the marks only when the changed day falls in the month being viewed.
        if(event.year==selectedYear&&event.month==selectedMonth) {
            onMonthChange(event.year, event.month);
        }
        // Reloads only when the event names the day being viewed.
        // The event month is 1-based, since the poster sends MONTH + 1.
        if(event.year==selectedYear&&event.month==selectedMonth&&event.day==selectedDay) {
            loadDayLog(event.year, event.month, event.day);
        }
    }
    /* End EventBus Listerner */

    public void applyBackgrounds() {
        // Legend swatches in the same colors as the calendar marks.
        findViewById(R.id.viewSwatch).setBackground(PedoUtils.solidDrawable(smallColor));
        findViewById(R.id.viewSwatch2).setBackground(PedoUtils.solidDrawable(bigColor));
    }

    /**
     * Order matters here: calorieAdapter and baseCalorie are set at the end, and loadDayLog needs
     * both before it runs on a date selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host starts this screen directly, so MainActivity may not have set Fresco up; the
        // upload and the result screen show the photo through it.
        if (!Fresco.hasBeenInitialized()) {
            PedoApp.getInstance().initFresco();
        }
        setContentView(R.layout.panel_calorie);
        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();
        // Registered early; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        uploadController=new CalorieUploadController(this);
        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();



        TextView indicator=(TextView)findViewById(R.id.homeIndicator);
        indicator.setTypeface(PedoUtils.getIconTypeface());
        indicator.setText(getString(R.string.home));

        findViewById(R.id.backIndicator).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalorieActivity.this.finish();
            }
        }));

        photoButton=(TextView)findViewById(R.id.cameraBut);
        textButton=(TextView)findViewById(R.id.textBut);
        favoriteButton=(TextView)findViewById(R.id.myFavBut);
        tagLayout=(TagContainerLayout)findViewById(R.id.favTags);
        tagLayout.setTagTextSize(AppUtils.dpToPx(this,12));

        PedoUtils.applyTagTheme(tagLayout);
        photoButton.setTypeface(PedoUtils.getIconTypeface());
        textButton.setTypeface(PedoUtils.getIconTypeface());

        tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Confirming the dialog adds the amount to today's log under the meal whose name
                // matches dateType in MealConstants.mealNames.
                final FavoriteFood favorite=FavoriteFood.findByName(text);
                if(favorite!=null) {
                    new FoodIntakeDialog(CalorieActivity.this, favorite.name, ""+favorite.calorie, new DialogVariable(), new FoodIntakeDialog.FoodConfirmListener() {
                        @Override
                        public void onFoodConfirmed(String amount, String dateType) {
                            int type= AppUtils.indexOf(MealConstants.mealNames,dateType);
                            DailyLog log= PedoUtils.getOrCreateTodayLog();

                             // An entry with the same date, name and meal is reused so amounts add
                             // up, e.g. 120 per 100 g with 100 g stored plus 50 gives weight 150
                             // and foodCalorie 120 * 1.5 = 180.
                             DailyFood dailyFood=DailyFood.findDailyFood(log.logDate,favorite.name,type);
                             if(dailyFood==null) {
                                 dailyFood=new DailyFood();
                             }
                            dailyFood.calorie=favorite.calorie;
                            dailyFood.atHour=java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
                            dailyFood.logDate=log.logDate;
                            dailyFood.name=favorite.name;
                            dailyFood.type=type;
                            // amount must be an integer string; Integer.parseInt throws otherwise.
                            dailyFood.weight+=Integer.parseInt(amount);
                            dailyFood.foodCalorie=(int)(dailyFood.calorie*((double)dailyFood.weight/100d));
                            dailyFood.save();
                            // Raising the counter affects the order loadFavorites uses.
                            favorite.counter+=1;
                            favorite.save();
                            java.util.Calendar calendar=java.util.Calendar.getInstance();

                            // Calendar.MONTH is 0-based, hence the + 1; this activity receives its
                            // own event and refreshes today's mark and list.
                            EventBus.getDefault().post(new DailyCalorieChangeEvent(calendar.get(java.util.Calendar.YEAR),calendar.get(java.util.Calendar.MONTH)+1,calendar.get(java.util.Calendar.DATE)));
                            PedoUtils.showToast(CalorieActivity.this,amount+"克 "+dailyFood.name+" 已经添加到今天的"+MealConstants.mealNames[type]+"记录",Toast.LENGTH_LONG);
                        }
                    });
                }
            }

            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
        photoButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for JPEG, PNG and GIF; the choice comes back through
                // onActivityResult.
                PedoUtils.openPhotoPicker(CalorieActivity.this,true,0,1,new String[]{"image/jpeg","image/png","image/gif"});
            }
        }));

        //申明监听事件
        textButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CalorieActivity.this, CalorieTextResultActivity.class);
                startActivity(intent);
            }
        }));

        favoriteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CalorieActivity.this, FavoriteFoodActivity.class);
                startActivity(intent);
            }
        }));

        loadFavorites();
        initViews();

        recyclerView = (RecyclerView) findViewById(R.id.calendar_list);
        LinearLayoutManager listManager = new LinearLayoutManager(this);
        listManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(listManager);
        recyclerView.setHasFixedSize(true);
        calorieAdapter = new SummaryAdapter(this, rows);
        recyclerView.setAdapter(calorieAdapter);
        // Fallback base value that loadDayLog uses when a day's log stores none.
        baseCalorie=PedoUtils.calculateCalories(1.15f);

        expandButton=(TextView)findViewById(R.id.showTotalBut);
        expandButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the calendar between its shrunk and expanded layout and swaps the button
                // label to match.
                if (calendarLayout.isExpand()) {
                    calendarLayout.shrink();
                    expandButton.setText("更多>");
                } else {
                    calendarLayout.expand();
                    expandButton.setText("收起<");
                }
            }
        }));

        applyBackgrounds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the spinner loop in case an upload is still running when the screen closes.
        uploading=false;
        EventBus.getDefault().unregister(this);
    }
}
