/*
 * Settings screen for the pedometer: daily target, sensor choice, weather switch, walk start and
 * end times and altitude display, plus links to the help and heart tool screens. Each control's
 * listener re-reads Setting.getInstance(true), changes one field and saves at once. As a result,
 * the fragment holds no setting state of its own, only view references. Walk times and the
 * pressure flag live in the extra-data object, which is serialized back into s.extraData as JSON
 * before each save. Choosing a walk time also starts PedoService with an "alarm" extra.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.about;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.qqtheme.framework.c.f_2;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SettingExtraData;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.controls.WbSpiner;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.HeartToolActivity;
import mobi.ixvaren.app.pedometer.ui.HelpActivity;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.TimeOfDay;

public class PedometerSettingFragment extends BaseFragment {

    /**
     * Kept as fields so that bindValueListeners and the time-picker callback can reach the views
     * after onCreateView.
     */
    private WbRadioGroup sensorGroup, weatherGroup;
    private WbSpiner targetSpinner;
    private TextView startTimeView, endTimeView;
    private View startEditButton, endEditButton;
    private WbCheckbox altitudeCheckBox;
    private View altitudeArea;

    public PedometerSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_pedometer, container, false);

        PedometerUtils.setIconTextRes(view, R.id.iconSys, R.string.iconfont_sys_setting);
        PedometerUtils.setIconTextRes(view, R.id.iconTarget, R.string.iconfont_target);
        PedometerUtils.setIconTextRes(view, R.id.iconSensor, R.string.iconfont_sensor);
        PedometerUtils.setIconTextRes(view, R.id.iconWeather, R.string.iconfont_weather);
        PedometerUtils.setIconTextRes(view, R.id.iconStartTime, R.string.iconfont_time);
        PedometerUtils.setIconTextRes(view, R.id.iconEndTime, R.string.iconfont_time);

        PedometerUtils.setIconTextRes(view, R.id.startTimeEditBtn, R.string.iconfont_action_edit);
        PedometerUtils.setIconTextRes(view, R.id.endTimeEditBtn, R.string.iconfont_action_edit);
        PedometerUtils.setIconTextRes(view, R.id.iconHeart, R.string.iconfont_heart);

        startTimeView = view.findViewById(R.id.startTimeTv);
        endTimeView = view.findViewById(R.id.endTimeTv);

        startEditButton = view.findViewById(R.id.startTimeEditBtn);
        endEditButton = view.findViewById(R.id.endTimeEditBtn);

        // Loaded once to fill the initial values. Each listener loads its own fresh copy when a
        // change happens.
        Setting s = Setting.getInstance(true);
        SettingExtraData ed = s.getExtraData2();

        startTimeView.setText(ed.getStrStartWalkTime());
        endTimeView.setText(ed.getStrEndWalkTime());

        // The time text and its edit icon share one listener per side. showTimePicker gets 0 for
        // the start time and 1 for the end time.
        View.OnClickListener startViewListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(0);
            }
        };

        View.OnClickListener endViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(1);
            }
        };

        startTimeView.setOnClickListener(new ScaleClickListener(startViewListner));
        startEditButton.setOnClickListener(new ScaleClickListener(startViewListner));
        endTimeView.setOnClickListener(new ScaleClickListener(endViewListener));
        endEditButton.setOnClickListener(new ScaleClickListener(endViewListener));


        sensorGroup = view.findViewById(R.id.sensorRadios);
        // The stored sensor value is converted to a radio index by sensorToIndex, and changes are
        // converted back by indexToSensor.
        sensorGroup.setValue(sensorToIndex(s.sensor));
        sensorGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int index) {
                Setting s = Setting.getInstance(true);
                s.sensor = indexToSensor(index);
                Setting.save(s);
            }
        });

        weatherGroup = view.findViewById(R.id.weatherRadios);
        // Index 1 means weather on; any other index saves false.
        weatherGroup.setValue(s.weather ? 1 : 0);
        weatherGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int index) {
                Setting s = Setting.getInstance(true);
                s.weather = index == 1;
                Setting.save(s);
            }
        });

        targetSpinner = view.findViewById(R.id.targetSpiner);
        targetSpinner.setValue(s.target);
        targetSpinner.setOnValueChangeListener(new WbSpiner.OnValueChangeListener() {
            @Override
            public void onScrollChanged(WbSpiner spinner, float start, float end) {

            }

            @Override
            public void onValueChanged(WbSpiner spinner, int start, int end) {
                try {
                    Setting s = Setting.getInstance(true);
                    s.target = end;
                    Setting.save(s);

                    DailyLog log = PedometerUtils.getOrCreateTodayLog();
                    log.target = s.target;
                    ModelSaver.saveWithRetry(log, 0);
                } catch (Exception ex) {
                }
            }
        });

        altitudeArea = view.findViewById(R.id.altitudeArea);
        altitudeCheckBox = view.findViewById(R.id.altitudeCheck);

        TextView altitudeIcon = view.findViewById(R.id.iconAltitude);
        altitudeIcon.setTypeface(PedometerUtils.getIconTypeface());

        // The altitude row is shown, and the checkbox set from the stored flag, only when the
        // "hasPressure" preference is true. The change listener below is attached either way.
        if (PedoHelper.getPrefBoolean("hasPressure", false)) {
            altitudeArea.setVisibility(View.VISIBLE);
            altitudeCheckBox.setChecked(ed.isShowPressure());
        }

        altitudeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Setting s = Setting.getInstance(true);
                SettingExtraData ed = s.getExtraData2();
                // The flag is written into s.extraData as JSON before Setting.save, the same
                // pattern used for the walk times.
                ed.setShowPressure(b);
                s.extraData = ed.toJson();
                Setting.save(s);
            }
        });

        // Calls applySkin on the spinner, both radio groups and the checkbox, passing this
        // fragment.
        bindValueListeners();

        view.findViewById(R.id.helpTitle).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent investIntent = new Intent();
                investIntent.setClass(getContext(), HelpActivity.class);
                getActivity().startActivity(investIntent);
            }
        }));

        // The heart tool link works only on API levels above 17; on older systems its title is
        // hidden.
        if(Build.VERSION.SDK_INT > 17) {
            view.findViewById(R.id.heartTitle).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), HeartToolActivity.class);
                    getActivity().startActivity(intent);
                }
            }));
        }
        else
        {
            view.findViewById(R.id.heartTitle).setVisibility(View.GONE);
        }

        return view;
    }

    private void bindValueListeners() {
        targetSpinner.applySkin(this);
        weatherGroup.applySkin(this);
        sensorGroup.applySkin(this);
        altitudeCheckBox.applySkin(this);
    }

    /**
     * 选择时间
     *
     * @param type 0 表示开始时间 1表示结束时间
     */
    public void showTimePicker(int type) {
        // The type is captured by the callback below. Values other than 0 or 1 preload the end
        // time, update neither time, but still send the service intent.
        final int which = type;

        f_2 picker = new f_2(getActivity(), 3);
        picker.a(false);

        picker.c(0, 0);
        picker.d(23, 59);

        // The stored time for the chosen side is parsed by TimeOfDay, and its hours and minutes
        // are handed to the picker.
        SettingExtraData ed = Setting.getInstance(true).getExtraData2();
        if (type == 0) {
            TimeOfDay tod = new TimeOfDay(ed.getStrStartWalkTime());
            picker.e(tod.getHours(), tod.getMinutes());

        } else {
            TimeOfDay tod = new TimeOfDay(ed.getStrEndWalkTime());
            picker.e(tod.getHours(), tod.getMinutes());
        }

        picker.c(false);
        picker.a(new f_2.a_2() {
            @Override
            public void a(String hour, String minute) {
                Setting s = Setting.getInstance(true);
                SettingExtraData ed = s.getExtraData2();
                // The callback strings are joined as given, so "07" and "30" become "07:30".
                String t = hour + ":" + minute;

                if (which == 0) {
                    startTimeView.setText(t);
                    ed.setStrStartWalkTime(t);
                    s.extraData = ed.toJson();
                    Setting.save(s);
                } else if (which == 1) {
                    endTimeView.setText(t);
                    ed.setStrEndWalkTime(t);
                    s.extraData = ed.toJson();
                    Setting.save(s);
                }

                //manage service
                Intent notificationIntent = new Intent();
                // PedoService receives "alarm" true after each time change. From API 26 (O) it
                // must be started with startForegroundService, which requires the service to call
                // startForeground soon after.
                notificationIntent.putExtra("alarm",true);
                notificationIntent.setClass(PedoApp.getInstance(), PedoService.class);
                if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                    getContext().startForegroundService(notificationIntent);
                } else {
                    getContext().startService(notificationIntent);
                }
            }
        });
        picker.m();
    }

    /**
     * 传感器对照表
     */
    private int sensorToIndex(int s) {
        // Stored value to radio position: 50 → 0, 80 or 170 → 1, any other value → 2.
        if (s == 50) {
            return 0;
        } else if (s == 80) {
            return 1;
        } else if (s == 110) {
            // 110 maps to 2, the same result as the final else.
            return 2;
        } else if (s == 170) {
            return 1;
        } else
            return 2;
    }

    private int indexToSensor(int n) {
        // Inverse mapping: 0 gives 50, 2 gives 110, and any other index, including 1, gives 80. It
        // never yields 170, so a stored 170 becomes 80 once the radio selection changes.
        if (n == 0) {
            return 50;
        } else if (n == 2) {
            return 110;
        } else
            return 80;
    }
}
