package mobi.ixvaren.app.pedometer.ui.about;

import android.view.View;
import android.widget.Toast;

import java.io.File;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ZipUtils;

class BackupClickListener implements android.view.View.OnClickListener {
    final BackupFragment fragment;
    final com.tencent.tauth.Tencent account;

    BackupClickListener(BackupFragment fragment, com.tencent.tauth.Tencent account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        fragment.backupButton.setEnabled(false);
        if (fragment.backupTo(AppUtils.getCloudDir())) {
            try {
                String zipPath = AppUtils.getCloudDir() + File.separator + "cloud.zip";
                String backupPath = AppUtils.getCloudDir() + File.separator + "backup";

                ZipUtils.zip(backupPath, zipPath);
                DialogVariable variable = new DialogVariable();
                //检测当前的运动数据是否低于云备份数据
                int steps = PedoUtils.getTotalSteps();
                boolean lowerSteps = false;
                if (fragment.cloudParams.get("steps") != null) {
                    int cloudSteps = Integer.parseInt(fragment.cloudParams.get("steps"));
                    lowerSteps = cloudSteps > steps;
                }
                String warning = (lowerSteps ? "当前运动数据比云端数据少，" : "") + fragment.getResources().getString(R.string.msg_confirm_cloud_backup);

                variable.msgStr = warning;

                AppUtils.buildDialog(fragment.getActivity(), new UploadConfirmListener(this, zipPath, steps), null, variable);
            } catch (Exception e) {
                e.printStackTrace();
                PedoUtils.showToast(fragment.getContext(), fragment.getString(R.string.backup_failed), Toast.LENGTH_SHORT);
            }
        }
        fragment.backupButton.setEnabled(true);
    }
}
