/*
 * Builds the settings screen, which shows the stored Setting values in radio groups, a spinner, a
 * checkbox and two time rows, and saves each edit back through Setting.save as soon as it is made.
 * onCreateView reads one Setting instance to fill the controls and then attaches listeners. Each
 * listener fetches Setting again, changes only its own field and saves it. Walk-time edits go
 * through showTimePicker, which also restarts PedoService with an alarm flag. Several rows are
 * shown or hidden depending on first run, a stored pressure flag and the platform version.
 */
package mobi.ixvaren.app.pedometer.ui.about;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.qqtheme.framework.picker.TimePicker;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.controls.WbSpiner;
import mobi.ixvaren.app.pedometer.events.RefreshSensorEvent;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.HeartToolActivity;
import mobi.ixvaren.app.pedometer.ui.HelpActivity;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.AspectRatio;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class SettingsFragment extends BaseFragment {

    public SettingsFragment() {
    }

    private WbRadioGroup weatherGroup;
    private WbRadioGroup sensorGroup;
    private WbRadioGroup sensorModeGroup;
    private WbCheckbox pressureCheckbox;
    private WbSpiner targetSpinner;

    private TextView startTimeText;
    private TextView endTimeText;

    private View startTimeRow;
    private View endTimeRow;
    private View pressureRow;
    private View sensorModeRow;
    private View sensorModeDetailRow;

    /**
     * Applies the skin to the spinner, the weather and sensor groups and the pressure checkbox. It
     * must run after onCreateView has assigned these fields, or it would hit null views.
     */
    private void bindControls() {
        targetSpinner.applySkin(this);
        weatherGroup.applySkinWith(this);
        sensorGroup.applySkinWith(this);
        pressureCheckbox.applySkin(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.setting, container, false);

        // Fills the label text of each row from string resources before any values are bound.
        PedoUtils.setPlainText(v, R.id.step, R.string.step_str);
        PedoUtils.setPlainText(v, R.id.distance, R.string.distance_str);
        PedoUtils.setPlainText(v, R.id.calories, R.string.calories_str);
        PedoUtils.setPlainText(v, R.id.duration, R.string.duration_str);
        PedoUtils.setPlainText(v, R.id.avgPace, R.string.pace_str);
        PedoUtils.setPlainText(v, R.id.currentSpeed, R.string.pace_str);
        PedoUtils.setPlainText(v, R.id.walktimeRow, R.string.title_walktime);
        PedoUtils.setPlainText(v, R.id.endWalkTimeRow, R.string.title_walktime);
        PedoUtils.setPlainText(v, R.id.endWalkLabel, R.string.title_end_walktime);
        PedoUtils.setPlainText(v, R.id.sensorMode, R.string.title_sensor_mode);

        startTimeText = v.findViewById(R.id.startWalkTime);
        endTimeText = v.findViewById(R.id.endWalkTime);
        startTimeRow = v.findViewById(R.id.walktimeRow);
        endTimeRow = v.findViewById(R.id.endWalkTimeRow);
        sensorModeRow = v.findViewById(R.id.sensorModeRow);
        sensorModeDetailRow = v.findViewById(R.id.sensorModeDetailRow);

        // This single read fills the initial control states. The listeners below do not reuse it
        // and fetch Setting again when a change happens.
        Setting setting = Setting.getInstance(true);
        final SettingExtraData settingExtraData = setting.getExtraData2();

        startTimeText.setText(settingExtraData.getStrStartWalkTime());
        endTimeText.setText(settingExtraData.getStrEndWalkTime());

        // The two listeners differ only in the index passed to showTimePicker: 0 edits the start
        // time and 1 edits the end time.
        View.OnClickListener startWalkTimeClick = new View.OnClickListener() {
            public void onClick(View v) {
                SettingsFragment.this.showTimePicker(0);
            }
        };

        View.OnClickListener endWalkTimeClick = new View.OnClickListener() {
            public void onClick(View v) {
                SettingsFragment.this.showTimePicker(1);
            }
        };

        // Both the time text and its whole row respond to taps. Each is wrapped in
        // ScaleClickListener around the same handler.
        startTimeText.setOnClickListener(new ScaleClickListener(startWalkTimeClick));
        startTimeRow.setOnClickListener(new ScaleClickListener(startWalkTimeClick));
        endTimeText.setOnClickListener(new ScaleClickListener(endWalkTimeClick));
        endTimeRow.setOnClickListener(new ScaleClickListener(endWalkTimeClick));

        // The stored sensor value is turned into a radio index before the change listener is
        // attached. Setting the initial value therefore cannot reach this listener and cause a
        // save.
        sensorGroup = v.findViewById(R.id.sensorGroup);
        sensorGroup.setValue(toRadioIndex(setting.sensor));
        sensorGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int index) {
                Setting setting = Setting.getInstance(true);
                // The radio index is mapped back to a sensor constant. For example, index 2 stores
                // MAX_SENSOR and any index other than 0–2 stores DEFAULT_SENSOR.
                int sensor = toSensorValue(index);
                setting.sensor = sensor;
                Setting.save(setting);
            }
        });

        sensorModeGroup = v.findViewById(R.id.sensorModeGroup);
        sensorModeGroup.setValue(setting.getExtraData2().getSensorMode());

        // On first run the sensor-mode choice can be edited. Otherwise the mode row is hidden and
        // only the detail row is shown, without its border and shadow.
        if (PedoUtils.isFirstRun()) {
            sensorModeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
                @Override
                public void onRadioChanged(int index) {
                    Setting setting = Setting.getInstance(true);
                    SettingExtraData extraData = setting.getExtraData2();
                    // The mode is changed on the parsed extra data, then serialised back into
                    // setting.extraData with toJson so the save stores it.
                    extraData.setSensorMode(index);

                    setting.extraData = extraData.toJson();
                    Setting.save(setting);

                    // The detail row shows only for index 1. A RefreshSensorEvent is then posted
                    // so subscribers can react to the new mode.
                    int visibility = (index == 1) ? View.VISIBLE : View.GONE;
                    sensorModeDetailRow.setVisibility(visibility);

                    EventBus.getDefault().post(new RefreshSensorEvent());
                }
            });

            // Sets the initial detail-row visibility from the stored mode, using the same rule as
            // the listener.
            boolean show = (setting.getExtraData2().getSensorMode() == SettingExtraData.SENSOR_MODE_PERFORMANCE);
            sensorModeDetailRow.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            sensorModeRow.setVisibility(View.GONE);
            sensorModeDetailRow.setVisibility(View.VISIBLE);
            v.findViewById(R.id.sensorModeDetailRowBorder).setVisibility(View.GONE);
            v.findViewById(R.id.sensorModeDetailRowShadow).setVisibility(View.GONE);
        }

        weatherGroup = v.findViewById(R.id.weatherGroup);
        // Weather is stored as a boolean, so index 1 means true and any other index means false.
        weatherGroup.setValue(setting.weather ? 1 : 0);
        weatherGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int index) {
                Setting setting = Setting.getInstance(true);
                boolean show = (index == 1);
                setting.weather = show;
                Setting.save(setting);
            }
        });

        targetSpinner = v.findViewById(R.id.target);
        targetSpinner.setValue(setting.target);
        targetSpinner.setOnValueChangeListener(new WbSpiner.OnValueChangeListener() {
            @Override
            public void onIntValueChange(WbSpiner spinner, int fromValue, int toValue) {
                // The new target is saved in Setting and also copied into today's DailyLog, which
                // is created if it does not exist. Any exception from either save is caught and
                // ignored.
                try {
                    Setting set = Setting.getInstance(true);
                    set.target = toValue;
                    Setting.save(set);

                    DailyLog log = PedoUtils.getOrCreateTodayLog();
                    log.target = set.target;
                    SqlColumnMigrator.saveWithRetry(log, 0);
                } catch (Exception ignored) {
                }
            }

            // The target spinner reports integers, so the float callback is left empty.
            @Override
            public void onFloatValueChange(WbSpiner spinner, float fromValue, float toValue) {

            }
        });

        pressureRow = v.findViewById(R.id.pressureRow);
        pressureCheckbox = v.findViewById(R.id.pressure);

        TextView pressureIcon = v.findViewById(R.id.pressureIcon);
        pressureIcon.setTypeface(PedoUtils.getIconTypeface());

        // The pressure row is made visible, and the checkbox set from the stored flag, only when
        // the "hasPressure" preference is true. The listener is attached after setChecked, so the
        // initial state is not saved again.
        boolean hasPressure = AppUtils.getBooleanPref("hasPressure", false);
        if (hasPressure) {
            pressureRow.setVisibility(View.VISIBLE);
            pressureCheckbox.setChecked(settingExtraData.isShowPressure());
        }

        pressureCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Setting setting = Setting.getInstance(true);
                SettingExtraData settingExtraData = setting.getExtraData2();
                // As with sensor mode, the flag is set on the extra data and written back as JSON
                // before saving.
                settingExtraData.setShowPressure(isChecked);
                setting.extraData = settingExtraData.toJson();

                Setting.save(setting);
            }
        });

        // Called here because every field it uses has been assigned by this point.
        bindControls();

        // helpRow
        View.OnClickListener helpRowClick = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsFragment.this.getContext(), HelpActivity.class);
                SettingsFragment.this.getActivity().startActivity(intent);
            }
        };
        v.findViewById(R.id.helpRow).setOnClickListener(new ScaleClickListener(helpRowClick));

        // heartRateToolRow
        if (Build.VERSION.SDK_INT > 17) {
            View.OnClickListener toolRowClick = new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SettingsFragment.this.getContext(), HeartToolActivity.class);
                    SettingsFragment.this.getActivity().startActivity(intent);
                }
            };
            v.findViewById(R.id.heartRateToolRow).setOnClickListener(new ScaleClickListener(toolRowClick));
        } else {
            v.findViewById(R.id.heartRateToolRow).setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Opens a 24-hour picker preset to the stored start time when index is 0, and to the end time
     * for any other index. The picked value is saved only for index 0 or 1.
     */
    public void showTimePicker(final int index) {
        TimePicker picker = new TimePicker(this.getActivity(), 3);
        picker.setCycleDisable(false);
        // The range covers the whole day, from 00:00 to 23:59.
        picker.setRangeStart(0, 0);
        picker.setRangeEnd(23, 59);

        Setting setting = Setting.getInstance(true);
        SettingExtraData extraData = setting.getExtraData2();

        if (index == 0) {
            // The stored time string is parsed through AspectRatio, and its width and height parts
            // are passed as the hour and minute.
            AspectRatio startWalkTime = new AspectRatio(extraData.getStrStartWalkTime());
            picker.setSelectedItem(startWalkTime.getWidthRatio(), startWalkTime.getHeightRatio());
        } else {
            AspectRatio endWalkTime = new AspectRatio(extraData.getStrEndWalkTime());
            picker.setSelectedItem(endWalkTime.getWidthRatio(), endWalkTime.getHeightRatio());
        }

        picker.setTopLineVisible(false);
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            public void onTimePicked(String hour, String minute) {
                Setting setting = Setting.getInstance(true);
                SettingExtraData extraData = setting.getExtraData2();
                // The picked hour and minute are joined as "hour:minute". This is the same string
                // form that is read back through AspectRatio the next time the picker opens.
                String walktime = hour + ":" + minute;

                if (index == 0) {
                    // The label is updated directly and the string is stored in the extra data,
                    // which is then serialised into setting.extraData before the save.
                    startTimeText.setText(walktime);
                    extraData.setStrStartWalkTime(walktime);
                    setting.extraData = extraData.toJson();
                    Setting.save(setting);
                } else if (index == 1) {
                    endTimeText.setText(walktime);
                    extraData.setStrEndWalkTime(walktime);
                    setting.extraData = extraData.toJson();
                    Setting.save(setting);
                }

                // After a pick, PedoService is started with the "alarm" extra set to true. This
                // happens even for an index that saved nothing.
                Intent intent = new Intent();
                intent.putExtra("alarm", true);
                intent.setClass(PedoApp.getInstance(), PedoService.class);
                // From API 26, startForegroundService is used, because that is the platform call
                // for starting a service that will run in the foreground.
                if (26 <= Build.VERSION.SDK_INT) {
                    SettingsFragment.this.getContext().startForegroundService(intent);
                } else {
                    SettingsFragment.this.getContext().startService(intent);
                }
            }
        });

        picker.show();
    }

    /**
     * Turns a radio index into a sensor constant: 0 gives MIN_SENSOR, 1 gives DEFAULT_SENSOR and 2
     * gives MAX_SENSOR.
     */
    private int toSensorValue(int index) {
        switch (index) {
            case 0:
                return Setting.MIN_SENSOR;
            case 1:
                return Setting.DEFAULT_SENSOR;
            case 2:
                return Setting.MAX_SENSOR;
            // An unexpected index falls back to DEFAULT_SENSOR, the same as index 1.
            default:
                return Setting.DEFAULT_SENSOR;
        }
    }

    /**
     * Maps a stored sensor value to a radio index: 50→0, 80→1. Every other value gives 2.
     */
    private int toRadioIndex(int value) {
        switch (value) {
            case Setting.MIN_SENSOR: return 0;
            case Setting.DEFAULT_SENSOR: return 1;
            // Because every other value also lands on index 2, a stored value outside the three
            // constants would be saved back as MAX_SENSOR if the user then reselected index 2.
            default: return 2;
        }
    }

}
