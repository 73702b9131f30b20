/*
 * Base activity that puts camera and storage access behind runtime permission checks and then
 * hands off to the subclass hooks openCamera and loadMedia. requestCameraPermission and
 * requestStoragePermissions call the hook at once when access is already granted. Otherwise they
 * request it with codes 2 and 3, and onRequestPermissionsResult routes the answer back by code. A
 * camera denial only shows a toast. A storage denial opens a dialog that finishes the activity
 * whichever button is pressed. The class also holds shared show and hide animators for a folder
 * list and its dim mask, which a subclass fills by calling initAnimators before starting either
 * set.
 */
package com.prironor.photopicker;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.prironor.photopicker.util.PickerUtils;

/**
 * @description: CameraActivity封装打开相机及文件读取权限，加载媒体等的请求
 */
public abstract class CameraActivity extends Activity {

    /**
     * Both sets stay empty until initAnimators adds the list slide and the mask fade to them.
     */
    AnimatorSet showAnimator = new AnimatorSet();
    AnimatorSet hideAnimator = new AnimatorSet();
    /**
     * 检查传入的多个权限是否都获得了授权
     */
    protected static boolean hasPermissions(Context context, String[] permissions) {
        // Starts true, so an empty permissions array counts as fully granted.
        boolean hasAllGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            // Because && short-circuits, the first denied permission stops further
            // checkSelfPermission calls, and the result stays false.
            hasAllGranted = hasAllGranted && (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED);
        }
        return hasAllGranted;
    }

    /**
     * 显示权限不足的对话框提示用户去设置页面进行设置
     *
     * @param permission 权限名称字符串
     */
    protected void showNoPermissionDialog(String permission) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
        // The permission label is substituted into the format resource, so the resource must
        // contain a matching placeholder.
        dialog.setContentText(String.format(getString(R.string.no_right_to_browse_file), permission));
        dialog.setTitleText(getString(R.string.str_no_right));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                //启动到应用详情页面
                Intent intent = new Intent();
                // Opens this app's own details page in system settings, identified by a "package"
                // URI built from getPackageName().
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                sweetAlertDialog.dismiss();
                // The activity finishes even after sending the user to settings, so granting
                // access there takes effect only when the picker is opened again.
                finish();
            }
        });
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                Toast.makeText(CameraActivity.this, getString(R.string.str_no_right_file_to_exit), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // The dialog cannot be cancelled, so the user has to choose a button, and both buttons
        // finish the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 初始化动画
     *
     * @param mask 目录列表的遮罩View
     * @param conent 目录列表的内容ListView
     */
    protected void initAnimators(View mask, ListView conent) {
        // Stays zero when the theme has no actionBarSize, in which case the slide distance is the
        // full screen height.
        int initHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            initHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Slide distance is the screen height minus two action bars. For example, a 1920 px screen
        // with a 168 px bar gives 1920 - 336 = 1584 px.
        int type_height = PickerUtils.getScreenHeight(this) - initHeight * 2;
        // The mask fades between fully transparent and 0.7 alpha, never fully opaque.
        ObjectAnimator maskAlphaIn = ObjectAnimator.ofFloat(mask, "alpha", 0f, .7f);
        ObjectAnimator maskAlphaOut = ObjectAnimator.ofFloat(mask, "alpha", .7f, 0f);
        // The list starts type_height pixels below its resting place and slides up to 0 to show,
        // and does the reverse to hide.
        ObjectAnimator listViewTransInterpolator = ObjectAnimator.ofFloat(
                conent, "translationY", type_height, 0);
        ObjectAnimator listViewTransOutInterpolator = ObjectAnimator.ofFloat(
                conent, "translationY", 0, type_height);
        LinearInterpolator interpolator = new LinearInterpolator();
        // The slide and the fade run together, linear, over 300 ms in both directions.
        showAnimator.play(listViewTransInterpolator).with(maskAlphaIn);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(interpolator);
        hideAnimator.play(listViewTransOutInterpolator).with(maskAlphaOut);
        hideAnimator.setDuration(300);
        hideAnimator.setInterpolator(interpolator);
    }

    /**
     * 请求打开相机权限
     */
    protected void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is matched in onRequestPermissionsResult to call openCamera once
            // access is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            openCamera();
        }
    }

    /**
     * 请求存储访问及处理权限
     */
    protected void requestStoragePermissions() {
        if (!hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // Request code 3 is matched in onRequestPermissionsResult. Both permissions are
            // requested together, so their results come back at indexes 0 and 1.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        } else {
            loadMedia();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, as from an interrupted request, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, getString(R.string.str_not_right_to_shot), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {
                // Both the read and the write result must be granted. A partial grant or an empty
                // array shows the settings dialog.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadMedia();
                } else {
                    showNoPermissionDialog(getString(R.string.str_local_video_and_image));
                }
                break;
            }
        }
    }


    /**
     * 加载媒体文件
     */
    public abstract void loadMedia();

    /**
     * 打开相机拍摄完成视频/图片
     */
    public abstract void openCamera();
}
