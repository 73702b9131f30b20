package mobi.ixvaren.app.pedometer.ui.about;

import android.content.DialogInterface;
import android.os.Bundle;

import mobi.ixvaren.app.pedometer.utils.AppUtils;

class UploadConfirmListener implements android.content.DialogInterface.OnClickListener {
    final BackupClickListener clickListener;
    final String zipPath;
    final int steps;

    UploadConfirmListener(BackupClickListener clickListener, String zipPath, int steps) {
        this.clickListener = clickListener;
        this.zipPath = zipPath;
        this.steps = steps;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle meta = AppUtils.getMetaData();
        String version = "" + meta.getInt("AA_DB_VERSION");
        BackupClickListener listener = UploadConfirmListener.this.clickListener;
        listener.fragment.uploadBackup(zipPath, listener.account.getOpenId(), steps, AppUtils.getVersionName(listener.fragment.getContext()), version);
    }
}
