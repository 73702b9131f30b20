/*
 * Lets the user pick a Bluetooth heart-rate device from two lists: devices saved in the
 * HeartEquipment table and devices found by the current scan. Scans and connections go through the
 * app-wide heart controller, but only after runWithBluetooth finds the adapter switched on;
 * otherwise enabling is requested and onActivityResult starts the scan. Controller events return
 * through a ConnectionListener registered in onCreate and removed in onDestroy. Found devices not
 * yet in the table join the scan results, and a device that connects moves from the scan results
 * into the table and the saved list. scanList and scanAdapter show savedDevices, while pairedList
 * and pairedAdapter show scanResults.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorListener;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.ui.adapters.HeartEquipmentAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class HeartSetupActivity extends BaseModeActivity {
    private ListView scanList;
    private ListView pairedList;
    RotateAnimation refreshAnimation;
    private HeartEquipmentAdapter pairedAdapter;
    private HeartEquipmentAdapter scanAdapter;
    private List<HeartEquipment> savedDevices;
    private List<HeartEquipment> scanResults;
    private BluetoothAdapter bluetoothAdapter;
    View refreshButton;
    TextView refreshLabel;
    ConnectionListener connectionCallback;

    /**
     * Receives controller callbacks through a weak reference, so the app-wide controller does not
     * hold the activity; each callback does nothing once the activity has been collected.
     */
    private static class ConnectionListener implements HeartMonitorListener {
        private WeakReference<HeartSetupActivity> activityRef;

        public ConnectionListener(HeartSetupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStatusChanged(int status, String message) {

        }

        @Override
        public void onScanFinished() {
            if (activityRef.get() != null) {
                activityRef.get().stopRefresh();
            }
        }

        @Override
        public void onDeviceFound(String name, String address) {
            if (activityRef.get() != null) {
                // Addresses already stored in the table are skipped, so saved devices do not
                // reappear among the scan results.
                int count = new Select().from(HeartEquipment.class).where("addr=?", address).count();
                if (count == 0) {
                    activityRef.get().addScannedDevice(name, address);
                }
            }
        }

        @Override
        public void onDisconnected(String address) {
            if (activityRef.get() != null) {
                // A disconnect clears the selection marker in the saved list, since scanAdapter
                // wraps savedDevices.
                activityRef.get().scanAdapter.clearSelection();
                activityRef.get().scanAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHeartRateChanged(String value) {
            if (activityRef.get() != null) {
                // Each reading marks the controller's connected address in the saved list with a
                // success message and the bpm value.
                activityRef.get().scanAdapter.selectByAddress(PedoApp.getInstance().getHeartController().getConnectedAddress(), "连接成功，" + value + "bpm");
                activityRef.get().scanAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onConnected(String address) {
            if (activityRef.get() != null) {
                // A connected device is moved out of the scan results and, if it was found there,
                // stored as a saved device. A device connected from the saved list is not in
                // scanResults, so nothing is added.
                HeartEquipment equipment = activityRef.get().removeScannedDevice(address);
                if (equipment != null) {
                    activityRef.get().addSavedDevice(equipment.name, equipment.addr);
                }
            }
        }
    }

    private void requestBluetoothEnable() {
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 10 is matched in onActivityResult, which starts scanning once the user has
        // answered.
        startActivityForResult(enabler, 10);
    }

    /**
     * Spins the refresh icon about its centre at one turn per second until stopRefresh cancels it
     * when the controller reports the scan finished.
     */
    private void startRefresh() {
        refreshAnimation = new RotateAnimation(0f, 360f, refreshLabel.getWidth() / 2, refreshLabel.getHeight() / 2);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setFillAfter(false);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshLabel.startAnimation(refreshAnimation);
    }

    private void stopRefresh() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
    }


    /**
     * Adds a device to the table and to the saved list unless savedDevices already holds one with
     * the same address.
     */
    private void addSavedDevice(String name, String addr) {
        boolean matched = false;
        for (HeartEquipment d : savedDevices) {
            if (d.addr.equals(addr)) {
                matched = true;
                break;
            }
        }
        if (!matched) {
            HeartEquipment device = new HeartEquipment();
            device.addr = addr;
            device.name = name;
            SqlColumnMigrator.saveWithRetry(device, 0);
            savedDevices.add(device);
            // scanAdapter is the adapter over savedDevices, so this refreshes the saved list.
            scanAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a found device to the scan results, keeping one entry per address. A different address
     * whose name is already listed gets "1" appended for each match in turn: with HR and HR1
     * already present, a new HR becomes HR1 and then HR11.
     */
    private void addScannedDevice(String name, String addr) {
        boolean matched = false;
        for (HeartEquipment d : scanResults) {
            if (d.addr != null && d.addr.equals(addr)) {
                //统一使用地址
                //仅保留一个
                matched = true;
                break;
            } else if (d.name != null && d.name.equals(name)) {
                name += "1";
            }
        }
        if (!matched) {
            HeartEquipment device = new HeartEquipment();
            device.name = name;
            device.addr = addr;
            device.n = 0;
            scanResults.add(device);
            // pairedAdapter wraps scanResults, so this refreshes the scan list.
            pairedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the action only if the device has a Bluetooth adapter and it is on. When it is off, an
     * enable request is sent in place of the action, and onActivityResult later starts a scan
     * whatever the action was.
     */
    private void runWithBluetooth(Runnable runnable) {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                requestBluetoothEnable();
            } else {
                runnable.run();
            }
        } else {
            PedoUtils.showToast(this, "不支持此蓝牙功能", Toast.LENGTH_LONG);
        }
    }

    /**
     * Removes the first scan result with the given address and returns it, or null if none
     * matches; the scan list is refreshed either way.
     */
    private HeartEquipment removeScannedDevice(String address) {
        Iterator<HeartEquipment> iterator = scanResults.iterator();
        HeartEquipment scanned = null;
        while (iterator.hasNext()) {
            HeartEquipment candidate = iterator.next();
            if (candidate.addr.equals(address)) {
                iterator.remove();
                scanned = candidate;
                break;
            }
        }
        pairedAdapter.notifyDataSetChanged();
        return scanned;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            // Any result other than a cancel is taken as Bluetooth being on, and a scan starts
            // with the spinner.
            if (resultCode == RESULT_CANCELED) {
                PedoUtils.showToast(this, "请允许微计步打开蓝牙", Toast.LENGTH_LONG);
            } else {
                PedoApp.getInstance().getHeartController().startScan();
                startRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_setup);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        TextView btnBack = (TextView) findViewById(R.id.icon_back);
        btnBack.setTypeface(PedoUtils.getIconTypeface());
        btnBack.setText(getString(R.string.icon_left));
        findViewById(R.id.layout_refresh).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));
        refreshButton = findViewById(R.id.btn_refresh);
        refreshLabel = (TextView) findViewById(R.id.refresh_label);
        refreshLabel.setTypeface(PedoUtils.getIconTypeface());
        refreshButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runWithBluetooth(new Runnable() {
                    @Override
                    public void run() {
                        PedoApp.getInstance().getHeartController().startScan();
                        startRefresh();
                    }
                });
            }
        }));
        connectionCallback = new ConnectionListener(this);
        PedoApp.getInstance().getHeartController().addListener(connectionCallback);
        scanList = (ListView) findViewById(R.id.list_saved_heart_devices);
        pairedList = (ListView) findViewById(R.id.list_pair_heart_devices);
        // Saved devices load in descending order of their n column; devices added from a scan get
        // n set to 0.
        savedDevices = new Select().from(HeartEquipment.class).orderBy("n desc").execute();
        scanResults = new ArrayList<>();
        this.scanAdapter = new HeartEquipmentAdapter(this, savedDevices);
        this.pairedAdapter = new HeartEquipmentAdapter(this, scanResults);
        scanList.setAdapter(scanAdapter);
        pairedList.setAdapter(pairedAdapter);
        // Tapping a scan result connects to it and marks that row as connecting; onConnected then
        // moves it into the saved list.
        pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                runWithBluetooth(new Runnable() {
                    @Override
                    public void run() {
                        PedoApp.getInstance().getHeartController().connect(scanResults.get(i).addr, scanResults.get(i).name);
                        pairedAdapter.setSelection(i, "正在连接...");
                        pairedAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Tapping a saved device connects to it, and onHeartRateChanged later replaces the
        // connecting text with the live reading.
        scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                runWithBluetooth(new Runnable() {
                    @Override
                    public void run() {
                        PedoApp.getInstance().getHeartController().connect(savedDevices.get(i).addr, savedDevices.get(i).name);
                        scanAdapter.setSelection(i, "正在连接...");
                        scanAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate, so the controller stops calling into this
        // screen.
        PedoApp.getInstance().getHeartController().removeListener(connectionCallback);
    }

}
