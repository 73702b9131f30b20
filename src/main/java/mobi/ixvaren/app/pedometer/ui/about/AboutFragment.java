/*
 * Shows the about screen. It has a rating bar whose value is saved in Setting and that may open a
 * dialog two seconds after the last change, plus buttons for copying a contact ID, feedback,
 * update checks and the agreement page, and an image in the qr view that is rebuilt whenever the
 * fragment becomes visible. Update checks go to the app-wide ReminderController, and results
 * arrive as an AppUpdateEvent on the default EventBus, so the fragment registers in onCreate and
 * unregisters in onDestroy. The handler, the prompt runnable and the rating listener share one
 * pending prompt, which onDestroy cancels.
 */
package mobi.ixvaren.app.pedometer.ui.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import mobi.ixvaren.app.pedometer.events.AppUpdateEvent;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.AgreementActivity;
import mobi.ixvaren.app.pedometer.ui.FeedActivity;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.controllers.ReminderController;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.listeners.TextRevealAnimator;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.MarketUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class AboutFragment extends BaseFragment {
    private boolean promptEnabled = true;
    private Handler handler = new Handler();
    /**
     * Posted with a two-second delay by the rating listener; because each post is preceded by
     * removeCallbacks, at most one run is pending at a time.
     */
    private Runnable promptTask = new Runnable() {
        @Override
        public void run() {
            showRatingPrompt();
        }
    };

    private WbMessageBox messageBox;
    private View rootView;

    public AboutFragment() {
    }

    /**
     * Picks the dialog from the saved rating rather than the bar's value, which is safe because
     * the listener saves before scheduling. A rating of 3.5 or above offers the rating flow, below
     * 3 offers the feedback screen, and values from 3 up to but not including 3.5 (e.g. 3.0) show
     * nothing. Neither dialog has a cancel listener.
     */
    private void showRatingPrompt() {
        if (!promptEnabled) return;
        float r = Setting.getInstance(true).rating;
        if (r >= 3.5) {
            DialogVariable dv = new DialogVariable();
            dv.msgRes = R.string.rating_prompt_5star;
            dv.cancelTxt = R.string.next_time;
            dv.okTxt = R.string.rate_app;

            AppUtils.buildDialog(AboutFragment.this.getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PedoUtils.rateApp(AboutFragment.this.getActivity());
                }
            }, null, dv);
        } else if (r < 3) {
            DialogVariable dv = new DialogVariable();
            dv.msgRes = R.string.rating_prompt_lt4;
            dv.cancelTxt = R.string.next_time;
            dv.okTxt = R.string.rate_app;

            AppUtils.buildDialog(AboutFragment.this.getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FeedActivity.class);
                    getActivity().startActivity(intent);
                }
            }, null, dv);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // rootView is null until onCreateView runs, so a visibility callback that arrives before
        // the view exists skips the image.
        if (rootView != null) {
            ImageView iv = rootView.findViewById(R.id.qr);
            // The bitmap is built from a fixed string and the app icon at 120 dp square, converted
            // to pixels for the current density, and it is rebuilt on every onVisible.
            Bitmap bitmap = AppUtils.blurImage(getContext(), "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer", R.mipmap.icon, AppUtils.dpToPx(getContext(), 120.0F), AppUtils.dpToPx(getContext(), 120.0F));
            iv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without this registration onMessageEvent would
        // never receive AppUpdateEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_about, container, false);
        messageBox = rootView.findViewById(R.id.msg_box);
        messageBox.applySkin(this);

        final Setting config = Setting.getInstance(true);
        RatingBar bar = rootView.findViewById(R.id.rating);
        bar.setRating(config.rating);
        final TextView ratingLabel = rootView.findViewById(R.id.rating_text);
        // A rating of 0 leaves the label's layout text in place; any positive value goes through
        // ratingText, e.g. 4.5 gives the top label.
        if (config.rating > 0) {
            float ratingValue = config.rating;
            ratingLabel.setText(ratingText(ratingValue));
        }

        TextView version = rootView.findViewById(R.id.about_version);
        // Release builds append R; debuggable builds append D, a newline and the device
        // identifier.
        version.setText("1.8.4.2720.Wed.167." + (AppUtils.isDebuggable(getContext())?("D\n" + DeviceIdentifier.getInstance(getContext()).getId()):"R"));
        PedoUtils.setIconText(rootView, R.id.weixin, R.string.weixin_title);

        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Cancelling before reposting debounces the prompt. Dragging through 1, 2, 3 and 4
                // stars resets the 2000 ms timer each time, so only the value held for two seconds
                // decides the dialog.
                handler.removeCallbacks(promptTask);
                // The captured Setting instance is updated and saved before the prompt runs, which
                // is why showRatingPrompt can read the new rating back from Setting.
                config.rating = v;
                Setting.save(config);
                ratingLabel.setText(ratingText(v));
                handler.postDelayed(promptTask, 2000);
            }
        });

        final TextView wechatText = rootView.findViewById(R.id.wechat);
        // Clicking the phone view copies the ID through PedoUtils, then starts a reveal animation
        // on the text view found just above.
        rootView.findViewById(R.id.phone).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedoUtils.copyWechatId(AboutFragment.this.getActivity());
                TextRevealAnimator load = new TextRevealAnimator(wechatText, true);
                load.start();
            }
        }));

        rootView.findViewById(R.id.feedback).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), FeedActivity.class);
                getActivity().startActivity(intent);
            }
        }));

        rootView.findViewById(R.id.check_update).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When there is no connection, only a toast appears and no update request is made.
                if (AppUtils.isOnline()) {
                    PedoApp.getInstance().getReminderController().checkUpdate(1);
                } else {
                    PedoUtils.showToast(AboutFragment.this.getContext(), AboutFragment.this.getString(R.string.connect_error), Toast.LENGTH_SHORT);
                }
            }
        }));

        rootView.findViewById(R.id.fineprint).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AgreementActivity.class);
                getActivity().startActivity(intent);
            }
        }));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing a pending prompt stops it from firing after the fragment is destroyed, when
        // getActivity() could return null.
        handler.removeCallbacks(promptTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(AppUpdateEvent event) {
        // Every queued reminder is polled and discarded before the handler decides whether to show
        // the update box.
        ReminderController controller = PedoApp.getInstance().getReminderController();
        // drain everything still queued in the controller
        while (controller.pollReminder() != null) {
        }
        // If the box is already showing, the event is dropped, so a second result does not rebuild
        // the box while it is on screen.
        if (messageBox.getVisibility() == View.VISIBLE) {
            return;
        }

        final JsonObject update = event.updateData;
        // A null updateData is reported with a short toast instead of the box.
        if (update != null) {
            messageBox.setTitle("更新提示");
            messageBox.setGoVisible(View.VISIBLE);
            messageBox.setCheckboxVisible(View.INVISIBLE);
            messageBox.showSubtitle(R.string.update_downlaod, R.string.update_download_hint);
            // A missing ver field is formatted as an empty string rather than causing a failure.
            String ver = "";
            if (update.get("ver") != null) {
                ver = update.get("ver").getAsString();
            }
            messageBox.setText(String.format(getResources().getString(R.string.update_message), ver));
            messageBox.showSubtitle(R.string.go, R.string.goto_update);

            messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                @Override
                public void onClose(boolean b) {

                }
            });

            messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pkg takes precedence over url; if neither field is present, the click only
                    // dismisses the box.
                    if (update.get("pkg") != null) {
                        MarketUtils.openMarketPage(AboutFragment.this.getActivity(), AboutFragment.this.getContext().getPackageName(), update.get("pkg").getAsString(), "details");
                    } else if (update.get("url") != null) {
                        PedoUtils.openUrl(AboutFragment.this.getActivity(), update.get("url").getAsString());
                    }
                    messageBox.dismiss();
                }
            }));
            messageBox.show();
        } else {
            PedoUtils.showToast(getContext(), "目前是最新版本", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Maps a rating to one of four labels using inclusive upper bounds: 2.0 gives the first, 2.5
     * and 3.0 the second, 3.5 and 4.0 the third, and 4.5 or 5.0 the last.
     */
    private String ratingText(float value) {
        if (value <= 2) {
            return "还需努力";
        } else if (value <= 3) {
            return "一般";
        } else if (value <= 4) {
            return "良好";
        } else {
            return "优秀";
        }
    }
}
