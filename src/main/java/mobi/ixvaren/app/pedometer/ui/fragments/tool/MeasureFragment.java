/*
 * Entry screen for the three camera tools. Each button starts ToolMeasureActivity with a "type"
 * extra of 0, 1 or 2, but only when hasCameraPermission is true. Without the camera permission,
 * onCreateView shows a dialog whose OK button asks for it. Request code 6 ties requestPermissions
 * to onRequestPermissionsResult, which either sets the flag or calls showPermissionDialog. The
 * flag is only ever set to true, never cleared.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.ui.ToolMeasureActivity;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

import solid.ren.skinlibrary.base.SkinBaseFragment;

public class MeasureFragment extends SkinBaseFragment {
    boolean permissionChecked = false;
    /**
     * One intent serves all three buttons; each click overwrites its "type" extra before starting
     * the activity.
     */
    private Intent measureIntent;
    private int selectedType = 0;
    /**
     * False until the check in onCreateView, requestCameraPermission or a granted request sets it.
     */
    private boolean hasCameraPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_measure, container, false);
        measureIntent = new Intent();
        measureIntent.setClass(getActivity(), ToolMeasureActivity.class);
        ((Button) view.findViewById(R.id.heartRateBtn)).setOnClickListener(
                new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap without the permission only starts the request. The activity opens
                        // only on a later tap, after the grant.
                        if (hasCameraPermission) {
                            measureIntent.putExtra("type", 0);
                            startActivity(measureIntent);
                        } else {
                            requestCameraPermission();
                        }
                    }
                })
        );
        ((Button) view.findViewById(R.id.bloodOxgenBtn)).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCameraPermission) {
                    measureIntent.putExtra("type", 1);
                    startActivity(measureIntent);
                } else {
                    requestCameraPermission();
                }
            }
        }));
        ((Button) view.findViewById(R.id.huxiBtn)).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCameraPermission) {
                    measureIntent.putExtra("type", 2);
                    startActivity(measureIntent);
                } else {
                    requestCameraPermission();
                }
            }
        }));
        // The dialog's cancel button is hidden (GONE), and its OK handler calls
        // requestCameraPermission.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            DialogVariable dialogVariable = new DialogVariable();
            dialogVariable.cancelBtnVisible = View.GONE;
            dialogVariable.msgRes = R.string.request_camera_failed;
            dialogVariable.okTxt = R.string.str_isee;
            PedoHelper.showCustomDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestCameraPermission();
                }
            }, null, dialogVariable);
        } else {
            hasCameraPermission = true;
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 6 is the code that requestCameraPermission passes. Results for any other code get only
        // the super call.
        if (requestCode == 6) {
            // Only the first entry is checked, since one permission was requested. An empty result
            // array, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasCameraPermission = true;
            } else {
                showPermissionDialog();
            }
            return;
        }
    }

    private void requestCameraPermission() {
        // Checks again first, so a permission granted meanwhile sets the flag without another
        // system prompt.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = true;
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
        }
    }

    private void showPermissionDialog() {
        // When getMiuiVersion returns above 0, a dialog offers to open that system's permission
        // editor for this package, and its cancel button finishes the host activity. Otherwise
        // only a long toast is shown.
        if (PedoHelper.getMiuiVersion() > 0) {
            DialogVariable dialogVariable = new DialogVariable();
            dialogVariable.cancelTxt = R.string.action_exit;
            dialogVariable.msgStr = "请求相机拍照权限未正确返回，请进入系统设置确定微计步相机权限选项被打开，然后再试一次，要去吗？";
            PedoHelper.showCustomDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent localIntent = new Intent();
                    localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("extra_pkgname", "mobi.ixvaren.app.pedometer");
                    startActivity(localIntent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }, dialogVariable);
        } else {
            PedometerUtils.showToast(getActivity(), "请求拍照权限未获得返回，请检查系统应用权限中微计步是否打开相机权限", Toast.LENGTH_LONG);
        }

    }
}
