/*
 * Builds the about screen: it shows the saved rating, a version label, a QR bitmap and the follow,
 * agreement and update buttons. Each rating change is saved at once, and showRatePrompt runs only
 * after a 2000 ms pause through the shared handler and rateRunnable. The update button calls the
 * app controller's refresh when online. AppUpdateEvent messages are handled in onMessageEvent,
 * which either slides in messageBox with update details or shows a toast. The EventBus calls in
 * onCreate and onDestroy form a pair, and onDestroy also cancels any pending prompt.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import mobi.ixvaren.app.pedometer.events.AppUpdateEvent;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.FeedActivity;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.animation.TypewriterAnimator;
import mobi.ixvaren.app.pedometer.ui.controllers.TipManager;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.AppStoreUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AboutFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and read by onMessageEvent, so events are handled on the assumption
     * that the view has already been created.
     */
    private WbMessageBox messageBox;

    /**
     * Checked first in showRatePrompt: while false, no dialog is shown for any rating.
     */
    private boolean autoRateEnabled = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * rateRunnable runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * A single shared instance, so removeCallbacks can cancel a pending post by identity before a
     * new one is queued.
     */
    private Runnable rateRunnable = new Runnable() {
        @Override
        public void run() {
            showRatePrompt();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.a().b(this) in onDestroy; onMessageEvent is this class's @Subscribe
        // method.
        EventBus.a().a(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_about, container,
                false);
        messageBox = (WbMessageBox) view.findViewById(R.id.wbMessageBox);
        messageBox.applySkin(this);
        // The rating listener below captures this same instance, changes its rating field and
        // saves it on every change.
        final Setting setting = Setting.getInstance(true);

        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setRating(setting.rating);
        final TextView ratingLabel = view.findViewById(R.id.ratingLabel);
        // A rating of 0 leaves the label's layout text as it is; any positive rating gets a text
        // from ratingText.
        if (setting.rating > 0) {
            ratingLabel.setText(ratingText(setting.rating));
        }

        TextView about_value = view
                .findViewById(R.id.p_about_value);
        // Release builds show the fixed prefix followed by "R". Debuggable builds show "D", a
        // newline and the device UUID instead.
        about_value.setText("1.8.2.2619.151."
                + (PedoHelper.isDebuggable(getContext())?
                "D\n" + DeviceIdHelper.getInstance(getContext()).getDeviceUuid():"R"));

        PedometerUtils.setIconTextRes(view, R.id.folowIcon,
                R.string.iconfont_backup);

        // Attached after the setRating call above, so restoring the saved rating does not itself
        // schedule a prompt.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // debounce: ask for feedback only after the rating settles
                handler.removeCallbacks(rateRunnable);
                setting.rating = rating;
                Setting.save(setting);
                ratingLabel.setText(ratingText(rating));
                // A quick drag from 2 to 4 stars leaves only the last post queued, so the prompt
                // is shown 2000 ms after the final change and reads the rating saved at that
                // point.
                handler.postDelayed(rateRunnable, 2000);
            }
        });

        final TextView wechatNameView = view.findViewById(R.id.wechatName);

        View followBtn = view.findViewById(R.id.follow_btn);
        followBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedometerUtils.copyWechatAccount(getActivity());
                // The name view is animated after the copy call returns.
                new TypewriterAnimator(wechatNameView, true).start();

            }
        }));

        view.findViewById(R.id.agreement_label).setOnClickListener(new
               ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(getContext(), FeedActivity.class);
                getActivity().startActivity(intent);
            }
        }));

        View updateBtn = view.findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown and no refresh is requested.
                if (PedoHelper.isOnline()) {
                    PedoApp.getInstance().getAppController().refresh(1);
                } else {
                    PedometerUtils.showToast(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            }
        }));
        ImageView qrcodeImageView = view.findViewById(R.id.qrCode);
        // The QR code encodes a fixed link with the launcher icon overlaid, drawn as a 120 dp
        // square converted to pixels for this device.
        qrcodeImageView.setImageBitmap(PedoHelper.makeBitmapWithOverlay(getContext(),
                "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer",
                R.drawable.ic_launcher, PedoHelper.dpToPx(getContext(), 120),
                PedoHelper.dpToPx(getContext(), 120)));
        return view;
    }

    @Subscribe
    public void onMessageEvent(AppUpdateEvent updateEvent) {
        TipManager controller = PedoApp.getInstance().getAppController();
        // drain all pending tips
        while (controller.pollTip() != null) ;

        // An already visible box is left untouched, so a prompt that is open is not overwritten by
        // a later event.
        if (messageBox.getVisibility() == View.VISIBLE) {
            return;
        }
        final JsonObject updateData = updateEvent.updateData;
        // A null payload means there is nothing newer, and a short toast is shown instead of the
        // box.
        if (null != updateData) {
            messageBox.setTitle("更新提示");
            messageBox.setGoVisible(View.VISIBLE);
            messageBox.setCheckboxVisible(View.INVISIBLE);
            messageBox.setActionIconAndLabel(R.string.iconfont_setting, R.string.string_go_set);

            // If the payload has no "ver" key, the empty string is formatted into the message.
            String ver = "";
            if (updateData.get("ver") != null) {
                ver = updateData.get("ver").getAsString();
            }
            messageBox.setText(String.format(getResources().getString(R.string.str_update), ver));
            messageBox.setActionIconAndLabel(R.string.iconfont_newest, R.string.str_btn_update);

            // Closing the box triggers no further action.
            messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                @Override
                public void onClosed(boolean checked) {
                }
            });
            messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A "pkg" entry takes precedence and opens the store page. Otherwise a "url"
                    // entry is opened. With neither entry the box only slides out.
                    if (updateData.get("pkg") != null) {
                        AppStoreUtils.openAppStore(
                                getActivity(), getContext().getPackageName(), updateData.get("pkg").getAsString(), "details");
                    } else if (updateData.get("url") != null) {
                        PedometerUtils.openUrl(getActivity(), updateData.get("url").getAsString());
                    }
                    messageBox.slideOut();
                }
            }));
            messageBox.slideIn();
        } else {
            PedometerUtils.showToast(getContext(), "目前是最新版本", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reads the saved rating again when the delayed post fires. A rating of 3.5 or more offers the
     * market-rating dialog, and a rating below 3.0 offers the feedback activity. A rating from 3.0
     * up to but not including 3.5 (for example 3.0) shows nothing.
     */
    private void showRatePrompt() {
        if (!autoRateEnabled) return;
        Setting setting = Setting.getInstance(true);
        if (setting.rating >= 3.5f) {
            DialogVariable dialogVariable = new DialogVariable();
            dialogVariable.msgRes = R.string.raing_on_market;
            dialogVariable.cancelTxt = R.string.string_no;
            dialogVariable.okTxt = R.string.string_right;
            PedoHelper.showCustomDialog(getActivity(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    PedometerUtils.rateApp(getActivity());
                }
            }, null, dialogVariable);

        } else if (setting.rating < 3.0f) {
            DialogVariable dialogVariable = new DialogVariable();
            dialogVariable.msgRes = R.string.rate_to_advise;
            dialogVariable.cancelTxt = R.string.string_no;
            dialogVariable.okTxt = R.string.string_right;
            PedoHelper.showCustomDialog(getActivity(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), FeedActivity.class);
                    getActivity().startActivity(intent);
                }
            }, null, dialogVariable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a prompt still queued, so it cannot fire on a destroyed fragment.
        handler.removeCallbacks(rateRunnable);
        EventBus.a().b(this);
    }

    /**
     * Thresholds are inclusive upper bounds: 2.0 or less gives the first label, up to 3.0 the
     * second, up to 4.0 the third, and anything above gives the last. For example, 3.5 gets the
     * third label.
     */
    private String ratingText(float rating) {
        if (rating <= 2.0f) return "还需努力";
        if (rating <= 3.0f) return "一般";
        if (rating <= 4.0f) return "良好";
        return "优秀";
    }
}
