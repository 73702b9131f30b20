/*
 * Lets the user copy the app's database, preferences and photo files to a folder on external
 * storage, and restore them from it. Each button records which action is pending, then goes
 * through the storage-permission check. Once the permissions are held, either at once or after the
 * result callback, a confirmation dialog appears. Its positive button makes sure the backup folder
 * exists before running the backup or the restore. pendingAction is the only state carried across
 * the permission request. The modification time of the preferences JSON file is shown as the
 * backup time, and that file must exist before a restore can run.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.about;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.BackupConfigBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.phone.PhoneActions;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.animation.TypewriterAnimator;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class BackupFragment extends BaseFragment {
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Root backup folder "wewalk" under the external storage root, with the backup files in its
     * "backup" subfolder. It is set in onCreate, which runs before onCreateView calls
     * ensureBackupDirectory.
     */
    private String backupDir;
    /**
     * App's private data directory, passed with the database name "wb.db" to the database backup
     * and restore helpers.
     */
    private String dataDir;
    private TextView backupPathView, backupTimeView;
    /**
     * Read by requestStoragePermissions and onRequestPermissionsResult, where 0 leads to
     * confirmBackup and any other value leads to confirmRestore.
     */
    private int pendingAction = 0; // 待处理的操作, 0 表示备份， 1表示恢复

    public BackupFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupDir = Environment.getExternalStorageDirectory().getPath() + "/wewalk";
        dataDir = this.getContext().getApplicationInfo().dataDir;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_backup, container, false);

        PedometerUtils.setIconTextRes(view, R.id.backup_path_icon, R.string.iconfont_directory);
        PedometerUtils.setIconTextRes(view, R.id.backup_time_icon, R.string.iconfont_time);
        PedometerUtils.setIconTextRes(view, R.id.backupIcon, R.string.iconfont_backup);
        PedometerUtils.setIconTextRes(view, R.id.restoreIcon, R.string.iconfont_restore);
        backupPathView = view.findViewById(R.id.p_backup_path_value);
        backupTimeView = view.findViewById(R.id.p_backup_time_value);

        // Must come after backupPathView is found, because ensureBackupDirectory writes the path
        // or the no-permission text into that view.
        ensureBackupDirectory();
        String time = getBackupFileTime();

        // getBackupFileTime returns null when no backup JSON exists, so the label keeps its layout
        // default.
        if (time != null) {
            backupTimeView.setText(time);
        }
        View backupButton = view.findViewById(R.id.backupButton);
        backupButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is stored rather than run directly because the permission request may
                // finish later, in onRequestPermissionsResult.
                pendingAction = 0;
                requestStoragePermissions();
            }
        }));

        View restoreButton = view.findViewById(R.id.restoreButton);
        restoreButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 1;
                requestStoragePermissions();
            }
        }));

        return view;
    }

    /**
     * After the user confirms, the restore runs only if the backup folder exists. Exceptions from
     * the restore are shown to the user as a short toast.
     */
    private void   confirmRestore(){
        // Only a positive listener is given; the negative listener is null, so cancelling does
        // nothing.
        DialogVariable dv = new DialogVariable();
        dv.msgRes = R.string.restore_confirm;

        PedoHelper.showCustomDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        try {
                            // ensureBackupDirectory returns false when the folder still doesn't
                            // exist after the attempt to create it; then a long toast is shown
                            // instead of a restore.
                            if (ensureBackupDirectory())
                                performRestore();
                            else {
                                PedometerUtils.showToast(getContext(), getResources().getString(R.string.no_sd_permission), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            PedometerUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }, null, dv
        );
    }

    /**
     * Like confirmRestore, an exception here is shown to the user as a short toast.
     */
    private void confirmBackup() {
        DialogVariable dv = new DialogVariable();
        dv.msgRes = R.string.backup_confirm;

        PedoHelper.showCustomDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            if (ensureBackupDirectory())
                                performBackup();
                            else {
                                PedometerUtils.showToast(getContext(), getResources().getString(R.string.no_sd_permission), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            PedometerUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }, null, dv

        );
    }

    private void performBackup() {
        // Same JSON path that performRestore checks for and getBackupFileTime reads the timestamp
        // from.
        String backFile = backupDir + "/backup/wb_file.json";

        // The three steps run in order with short-circuit &&, so a failed database copy skips the
        // preferences and photos. Any false result gives the failure toast, and steps that already
        // succeeded are not undone.
        if (PedoHelper.backupDatabase(dataDir, "wb.db")
                && PedoHelper.backupPreferences(new File(backFile))
                && PedoHelper.backupPhotoFiles()
        ) {
            //写入配置文件
            Bundle data = PedoHelper.getAppMetaData();

            // When app metadata is null the backup still counts as successful, but no
            // backup.config is written.
            if (data != null) {
                BackupConfigBean backupConfig = new BackupConfigBean();
                // The database version stored here is what performRestore compares with the
                // running app's version.
                backupConfig.setDbversion(data.getInt("AA_DB_VERSION"));
                PedoHelper.writeBackupConfig(new File(backupDir + "/backup/backup.config"), backupConfig);
            }
            PedometerUtils.showToast(getContext(), getString(R.string.backup_succ), Toast.LENGTH_SHORT);

            // Two animators run in sequence. When the first ends, the label is set to the JSON
            // file's new modification time and the second animator starts on it.
            TypewriterAnimator an = new TypewriterAnimator(backupTimeView, false);
            an.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    backupTimeView.setText(getBackupFileTime());
                    TypewriterAnimator n = new TypewriterAnimator(backupTimeView, true);
                    n.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            an.start();
        } else {
            PedometerUtils.showToast(getContext(), getString(R.string.backup_failed), Toast.LENGTH_SHORT);
        }

        // The analytics event is logged after both success and failure.
        MobclickAgent.onEvent(PedoApp.getInstance(), "backup");
    }

    private void requestStoragePermissions() {
        // Runtime permission checks apply from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> need=new ArrayList<>();

            // Only the permissions not yet granted are requested. Request code 12 must match the
            // check in onRequestPermissionsResult.
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                need.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                need.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(need.size()>0)
                requestPermissions(need.toArray(new String[need.size()]), 12);
            else
            {
                // Both permissions are already held, so the confirmation dialog opens straight
                // away with no request.
                if (pendingAction == 0)
                    confirmBackup();
                else
                    confirmRestore();
            }
        }
        else
        {
            // 6.0 以下系统安装时已授予存储权限
            if (pendingAction == 0)
                confirmBackup();
            else
                confirmRestore();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 12) {
            boolean passed = true;
            // Every result must be granted. An empty grantResults array leaves passed true, so the
            // dialog still opens.
            for (int i = 0; i < grantResults.length; i++)
                passed = passed && grantResults[i] == PackageManager.PERMISSION_GRANTED;

            if (passed) {
                if (pendingAction == 0)
                    confirmBackup();
                else
                    confirmRestore();
            } else {
                // On denial a message dialog is shown with its cancel button hidden by default.
                DialogVariable dv = new DialogVariable();

                dv.msgStr = getString(R.string.request_file_failed);
                dv.cancelBtnVisible = View.GONE;

                final PhoneActions actions = PhoneFactory.createPhone(getContext());

                // When phone-specific actions are supported, the cancel button is reused as a
                // settings button that calls openAppSettings. The text from getTip is appended to
                // the message.
                if (actions.isSupported()) {
                    dv.cancelBtnVisible = View.VISIBLE;
                    dv.cancelTxt = R.string.string_go_set;
                    dv.cancelIcon = R.string.iconfont_setting;

                    dv.msgStr += actions.getTip("获取手机存储");

                    PedoHelper.showCustomDialog(getActivity(), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    actions.openAppSettings();
                                }
                            }, dv);
                } else {
                    // Unsupported phones get the plain message with no listeners.
                    PedoHelper.showCustomDialog(getActivity(), null, null, dv);
                }
            }
        }
    }

    private void performRestore() {
        // A restore requires this JSON file; if it is missing, the backup_notexist toast is shown.
        String backFile = backupDir + "/backup/wb_file.json";
        File bkFile = new File(backFile);

        if (bkFile.exists()) {
            Bundle data = PedoHelper.getAppMetaData();
            // The restore is refused when the recorded backup database version is lower than the
            // app's current one. For example, backup 3 with app 5 is refused, while 5 with 5
            // proceeds. The check is skipped when the metadata or the config is null.
            if (data != null) {
                BackupConfigBean backupConfig = PedoHelper.readBackupConfig(new File(backupDir + "/backup/backup.config"));

                int currentDbVersion = data.getInt("AA_DB_VERSION");
                if (backupConfig != null && backupConfig.getDbversion() < currentDbVersion) {
                    PedometerUtils.showToast(getContext(), getString(R.string.restore_failed_incompatible), Toast.LENGTH_SHORT);
                    return;
                }
            }

            // Preferences, then database, then photos, with short-circuit &&; a failure leaves
            // earlier steps in place and shows restore_failed.
            if (PedoHelper.restorePreferences(bkFile)
                    && PedoHelper.restoreDatabase(dataDir, "wb.db")
                    && PedoHelper.restorePhotoFiles()
            ) {
                // The service is stopped and the database reinitialized before the success dialog.
                // That dialog hides its cancel button, and its positive button restarts the app.
                stopPedometerService();
                PedoApp.getInstance().reinitDatabase();

                DialogVariable dv = new DialogVariable();
                dv.msgRes = R.string.restore_succ;
                dv.cancelBtnVisible = View.GONE;

                PedoHelper.showCustomDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PedometerUtils.restartApp(getContext());
                    }
                }, null, dv);
            } else {
                PedometerUtils.showToast(getContext(), getString(R.string.restore_failed), Toast.LENGTH_SHORT);
            }
        } else {
            PedometerUtils.showToast(getContext(), getString(R.string.backup_notexist), Toast.LENGTH_SHORT);
        }

        // Logged for every attempt that reaches this point. The incompatible-version return above
        // skips it.
        MobclickAgent.onEvent(PedoApp.getInstance(), "restore");
    }

    /**
     * Formats the JSON file's last-modified time as "yyyy-MM-dd HH:mm:ss" in the default time
     * zone. Returns null when the file is absent.
     */
    private String getBackupFileTime() {
        File file = new File(backupDir + "/backup/wb_file.json");
        if (file.exists()) {
            Calendar c = Calendar.getInstance();
            long time = file.lastModified();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            c.setTimeInMillis(time);
            return simpleDateFormat.format(c.getTime());
        } else
            return null;
    }

    /**
     * Stops PedoService through an explicit intent, so it doesn't keep using the database being
     * replaced.
     */
    private void stopPedometerService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getContext().getApplicationContext(), PedoService.class);
        getContext().stopService(serviceIntent);
    }

    /**
     * The "backup" subfolder is created only when the root folder had to be created in this call.
     * Each mkdir makes just one level. Exceptions are swallowed, so the result depends only on
     * whether the root folder exists afterward.
     */
    private boolean ensureBackupDirectory() {
        File dir = new File(backupDir);

        try {
            if (!dir.exists()) {
                dir.mkdir();

                if (dir.exists()) {
                    File bkDir = new File(backupDir + File.separator + "backup");

                    if (!bkDir.exists()) {
                        bkDir.mkdir();
                    }
                }
            }
        } catch (Exception ex) {
        }

        // The path label shows the folder path on success, or the no_sd_permission text otherwise.
        if (dir.exists()) {
            backupPathView.setText(backupDir);
        } else
            backupPathView.setText(R.string.no_sd_permission);

        return dir.exists();
    }


}
