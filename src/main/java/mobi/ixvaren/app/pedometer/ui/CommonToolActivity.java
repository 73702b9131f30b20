/*
 * Shows a two-column grid of tool tiles and routes each tap either to another activity or, for
 * calorie recognition by image, through a photo picker, a square crop and an upload.
 * onActivityResult takes the picked path into UCrop, and the crop result stores imageUri and calls
 * uploadImage. uploadImage opens a progress dialog whose ring is driven by a background loop while
 * CalorieUploadController uploads the file. UploadEvent messages arriving through EventBus go to
 * handleUploadEvent, which either puts the dialog into its error state or parses the JSON result
 * and opens the result screen. The volatile progressRunning flag is shared by the UI thread and
 * the animation loop, and clearing it ends the loop.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CalorieItem;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.ToolBean;
import mobi.ixvaren.app.pedometer.events.UploadEvent;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.GridItemDecoration;
import mobi.ixvaren.app.pedometer.ui.adapters.ToolListAdapter;
import mobi.ixvaren.app.pedometer.ui.controllers.CalorieUploadController;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import solid.ren.skinlibrary.loader.SkinManager;

public class CommonToolActivity extends BaseModeActivity {
    /**
     * Parses the upload result JSON into CalorieItem objects; built in onCreate.
     */
    private Gson gson;

    private RecyclerView recyclerView;
    /**
     * Backs the grid adapter, so a click position indexes straight into this list.
     */
    private List<ToolBean> tools = new ArrayList<>();

    /**
     * Output URI of the last successful crop; it must be set before uploadImage and
     * showRecognitionResult read it.
     */
    private Uri imageUri;
    private CalorieUploadController calorieUploadController;
    /**
     * Written on the UI thread and read by the background loop in uploadImage, hence volatile;
     * setting it false ends that loop.
     */
    private volatile boolean progressRunning = false;//进度条是否运行
    /**
     * Created by uploadImage and null until the first upload, so handleUploadEvent ignores events
     * that arrive before then.
     */
    private AlertDialog dialog;//进度指示对话框

    /**
     * Clears first so a repeated call does not duplicate tiles; the add order is the grid order,
     * and the NONE tile has no case in the click switch, so tapping it does nothing.
     */
    private void loadTools() {
        tools.clear();
        tools.add(new ToolBean(ToolBean.CALORIE_BY_IMAGE, R.string.tool_calorie_img, R.string.tool_cauorie_img_desc));
        tools.add(new ToolBean(ToolBean.CALORIE_BY_NAME, R.string.tool_calorie_text, R.string.tool_cauorie_text_desc));
        tools.add(new ToolBean(ToolBean.HEART, R.string.tool_heart, R.string.tool_fun_desc));

        tools.add(new ToolBean(ToolBean.CAMERA_HEART, R.string.tool_heart_camera, R.string.tool_heart_camera_desc));
        tools.add(new ToolBean(ToolBean.BMI, R.string.tool_bmi, R.string.tool_bmi_desc));
        tools.add(new ToolBean(ToolBean.BFR, R.string.tool_bfr, R.string.tool_bfr_desc));
        tools.add(new ToolBean(ToolBean.BMR, R.string.tool_bmr, R.string.tool_bmr_desc));
        tools.add(new ToolBean(ToolBean.SPORT_ROPE, R.string.tool_rope, R.string.tool_rope_desc));
        tools.add(new ToolBean(ToolBean.NONE, R.string.tool_coming, R.string.tool_coming));
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutmanager = new GridLayoutManager(this, 2);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(this);
        builder.setHorizontalSpacing(R.dimen.common_grid_horizontal_span);
        builder.setSpacing(R.dimen.common_grid_vertical_span);
        // The divider color comes from SkinManager, so it follows the active skin rather than a
        // fixed color.
        builder.setColor(SkinManager.getInstance().getColor(R.color.common_background));
        builder.setIncludeEdge(true);
        GridItemDecoration dividerItemDecoration = builder.build();

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutmanager);

        //设置适配器
        loadTools();
        // loadTools has already run, so the adapter is built over a filled list.
        ToolListAdapter adapter = new ToolListAdapter(this, tools);
        adapter.setOnItemClickListener(new ToolListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToolBean tool = tools.get(position);
                Intent intent = new Intent();
                // Ids without a case, such as NONE, fall through and do nothing.
                switch (tool.id) {
                    // Opens the picker; the chosen path is read back in the request code 1 branch
                    // of onActivityResult.
                    case ToolBean.CALORIE_BY_IMAGE:
                        //照片识别
                        PedoUtils.openPhotoPicker(CommonToolActivity.this, true, 0, 1, new String[]{"image/jpeg", "image/png", "image/gif"});
                        break;
                    case ToolBean.CALORIE_BY_NAME:
                        //文字识别
                        intent.setClass(CommonToolActivity.this, CalorieTextResultActivity.class);
                        startActivity(intent);
                        break;
                    case ToolBean.SPORT_ROPE:
                        //跳绳
                        intent.setClass(CommonToolActivity.this, RopeActivity.class);
                        startActivity(intent);

                        break;
                    case ToolBean.HEART:
                        //Heart
                        intent.setClass(CommonToolActivity.this, HeartToolActivity.class);
                        startActivity(intent);
                        break;
                    case ToolBean.BMI:
                        intent.setClass(CommonToolActivity.this, BmiActivity.class);
                        startActivity(intent);
                        break;
                    case ToolBean.BFR:
                        intent.setClass(CommonToolActivity.this, BfrActivity.class);
                        startActivity(intent);
                        break;
                    case ToolBean.BMR:
                        intent.setClass(CommonToolActivity.this, BmrActivity.class);
                        startActivity(intent);
                        break;
                    case ToolBean.CAMERA_HEART:
                        intent.setClass(CommonToolActivity.this, CameraHeartActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Passes the cropped file's path along with the parsed items; imageUri is always set by the
     * crop result before an upload can produce this call.
     */
    private void showRecognitionResult(ArrayList<CalorieItem> list) {
        Intent intent = new Intent();
        intent.putExtra("title", "识别结果");
        intent.putExtra("showRecepesBtn", true);
        intent.putExtra("showProbality", true);
        intent.setClass(this, CalorieImgResultActivity.class);
        intent.putExtra("img", imageUri.getPath());
        intent.putParcelableArrayListExtra("result", list);
        startActivity(intent);
    }

    /**
     * Puts the dialog into its terminal error state: it stops the ring loop, hides the progress
     * view, shows only the cancel button and clears that button's right margin.
     */
    private void resetDialogLayout() {
        progressRunning = false;
        dialog.findViewById(R.id.show_progress).setVisibility(View.GONE);

        View cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.okBtn).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
        params.rightMargin = 0;
        cancelBtn.setLayoutParams(params);
    }

    /**
     * Every event first replaces the dialog text with msg. error == 1 ends in the error state, and
     * proc == 4 parses data. Any other proc value only updates the text. A null list resets the
     * dialog, which covers null data, since Gson returns null for a null string. A single item
     * named "非菜" gets a replacement message and a reset instead of the result screen.
     */
    private void handleUploadEvent(String msg, int proc, int error, String data) {
        if (dialog != null) {
            TextView progressTxt = (TextView) dialog.getWindow().findViewById(R.id.progress_txt);
            progressTxt.setText(msg);

            if (error == 1) {
                resetDialogLayout();
            } else {
                if (proc == 4) {
                    // TypeToken keeps the generic element type, so Gson builds CalorieItem
                    // instances instead of maps.
                    Type type = new TypeToken<List<CalorieItem>>() {
                    }.getType();
                    ArrayList<CalorieItem> list = gson.fromJson(data, type);

                    if (list != null) {
                        if (list.size() == 1 && "非菜".equals(list.get(0).getName())) {
                            progressTxt.setText("无法识别该照片,一次只能识别一个美食，美食图像需占照片面积三分之二以上");
                            resetDialogLayout();
                        } else {
                            // The flag is cleared before dismissing so the background loop stops
                            // with the dialog.
                            progressRunning = false;
                            dialog.dismiss();

                            showRecognitionResult(list);
                        }
                    } else {
                        resetDialogLayout();
                    }
                }
            }
        }
    }

    private void uploadImage() {
        DialogVariable dv = new DialogVariable();
        // Both buttons stay hidden while uploading; cancelTxt takes effect when resetDialogLayout
        // later shows the cancel button.
        dv.cancelBtnVisible = View.INVISIBLE;
        dv.okBtnVisible = View.INVISIBLE;
        dv.showWait = false;
        dv.titleVisible = false;
        dv.cancelTxt = R.string.msg_progress_exit;

        Uri uri = imageUri;
        // The crop target is the cache dir plus the source file name, so cropping the same photo
        // again yields the same URI; evicting it keeps Fresco from showing the previous bitmap.
        Fresco.getImagePipeline().evictFromCache(uri);

        // Kept in the field so handleUploadEvent can update and close it.
        dialog = AppUtils.buildDialog(this, null, null, dv);
        final CircularMusicProgressBar progressBar = (CircularMusicProgressBar) dialog.findViewById(R.id.mp3_progress);
        ((TextView) dialog.findViewById(R.id.progress_txt)).setGravity(Gravity.CENTER);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setImageURI(uri);
        // Must be true before the task starts, or the loop would exit at once.
        progressRunning = true;

        new AsyncTask() {
            float progress = 0;

            @Override
            protected Object doInBackground(Object[] params) {
                // Each pass adds 1 and sleeps 50 ms. Going from 100 to 101 wraps the value to 0,
                // so one cycle covers 101 steps and lasts about 5 seconds, repeating until
                // progressRunning is cleared.
                while (progressRunning) {
                    progress += 1.0f;
                    if (progress > 100.0f) {
                        progress = 0;
                    }
                    publishProgress(progress);
                    SystemClock.sleep(50);
                }
                // After the loop stops, one final value of 100 leaves the ring full.
                publishProgress(100.0f);
                return null;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // publishProgress boxed the float, so the value arrives as a Float.
                progressBar.setValueWithNoAnimation((Float) values[0]);
            }
        }.execute();

        // The upload starts only after the dialog and animation are up; its progress comes back as
        // UploadEvent.
        calorieUploadController.uploadCalories(uri.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the first picked path is used; an empty list does nothing.
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                if (result.size() > 0) {
                    File sourceFile = new File(result.get(0));
                    // The destination is named after the source in the photo cache dir, so
                    // re-cropping the same photo overwrites the earlier crop.
                    File destFile = new File(AppUtils.getPhotoCacheDir() + File.separator + sourceFile.getName());
                    // Forces a 1:1 crop capped at 600 by 600 pixels; the result returns under
                    // UCrop.REQUEST_CROP.
                    UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destFile)).withAspectRatio(1, 1).withMaxResultSize(600, 600)
                            .start(CommonToolActivity.this);
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);

                // Stored before uploadImage, which reads the field rather than taking a parameter.
                imageUri = resultUri;

                uploadImage();

            } else {
                // A cancelled or failed crop only shows a toast, and nothing is uploaded.
                PedoUtils.showToast(this, "需要裁剪图片才能继续", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        // Registered here and unregistered in onDestroy, so UploadEvent reaches this activity only
        // while it exists.
        EventBus.getDefault().register(this);

        calorieUploadController = new CalorieUploadController(this);

        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        TextView headerIcon = (TextView) findViewById(R.id.img_header_icon);
        headerIcon.setTypeface(PedoUtils.getIconTypeface());
        headerIcon.setText(getString(R.string.icon_toolbox));

        findViewById(R.id.img_back_btn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        //菜单项
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // recyclerView must be assigned first, because setupRecyclerView uses it directly.
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any running ring loop so it does not keep posting to a destroyed dialog.
        progressRunning = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(UploadEvent event) {
        // data is cast to String, so for proc 4 it must carry the JSON text or null.
        handleUploadEvent(event.msg, event.proc, event.error, (String) event.data);
    }
}
