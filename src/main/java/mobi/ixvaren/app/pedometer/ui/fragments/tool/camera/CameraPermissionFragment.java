/*
 * Gates the camera heart-rate measurement behind the CAMERA runtime permission. onCreateView
 * builds the launch screen and checks the permission at once, either setting
 * cameraPermissionGranted or showing an explanatory dialog whose OK button asks for it. The launch
 * button then either opens ToolMeasureActivity with type 0 or asks for the permission again. The
 * system answer arrives in onRequestPermissionsResult under request code 6, which records a grant
 * or shows a denial dialog or toast. cameraPermissionGranted is the only shared state, and the
 * code here only ever sets it to true.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool.camera;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.ui.ToolMeasureActivity;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CameraPermissionFragment extends BaseFragment {


    /**
     * Starts false, and each of the three grant paths sets it true; nothing in this fragment sets
     * it back to false.
     */
    private boolean cameraPermissionGranted;
    /**
     * Built once per view creation and aimed at ToolMeasureActivity; the button adds the "type"
     * extra just before each launch.
     */
    private Intent measureIntent;

    /**
     * If the permission is already held, the flag is set synchronously; otherwise the answer comes
     * later through onRequestPermissionsResult, so the flag is still false when this returns.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true;
        } else {
            // Calls the fragment's own requestPermissions so the result is delivered to this
            // fragment; request code 6 must match the case in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
        }
    }

    private void showPermissionDeniedDialog() {
        float miuiVersion = AppUtils.getMiuiVersion();
        // A positive value from AppUtils.getMiuiVersion selects a dialog that offers to open a
        // system permission screen; zero or a negative value falls back to a long toast.
        if (miuiVersion > 0) {
            DialogVariable dialogVariable = new DialogVariable();
            dialogVariable.cancelTxt = R.string.bt_cancel;
            dialogVariable.msgStr = "请求相机拍照权限未正确返回，请进入系统设置确定微计步相机权限选项被打开，然后再试一次，要去吗？";
            AppUtils.buildDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the screen named by this action string, passing this app's package
                    // name as the extra so that screen targets this app.
                    Intent intent = new Intent();
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", "mobi.ixvaren.app.pedometer");
                    startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining closes the host activity, because measurement cannot go ahead
                    // without the camera.
                    getActivity().finish();
                }
            }, dialogVariable);
        } else {
            PedoUtils.showToast(getActivity(), "请求拍照权限未获得返回，请检查系统应用权限中微计步是否打开相机权限", Toast.LENGTH_LONG);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.health_test_launch, container, false);
        measureIntent = new Intent();
        measureIntent.setClass(getActivity(), ToolMeasureActivity.class);

        Button button = view.findViewById(R.id.bt_heart_rate);

        button.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the first tap only requests it; after granting, the user
                // must tap again to launch the measurement.
                if (cameraPermissionGranted) {
                    measureIntent.putExtra("type", 0);
                    startActivity(measureIntent);
                } else {
                    requestCameraPermission();
                }

            }
        }));

        // Runs on every view creation; when the permission is missing, the hint dialog has only an
        // OK button, and that button starts the system request.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            DialogVariable alertVariable = new DialogVariable();
            alertVariable.cancelBtnVisible = View.GONE;
            alertVariable.msgRes = R.string.camera_measure_hint;
            alertVariable.okTxt = R.string.bt_ok;
            AppUtils.buildDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestCameraPermission();
                }
            }, null, alertVariable);
        } else {
            cameraPermissionGranted = true;
        }

        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 6: {
                // An empty grantResults array, which a cancelled request can produce, falls into
                // the denial branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionGranted = true;
                } else {
                    showPermissionDeniedDialog();
                }
            }
            break;
        }
    }
}
