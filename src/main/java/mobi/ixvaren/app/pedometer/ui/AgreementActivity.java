/*
 * Shows the privacy text read from the bundled asset privacy.txt, with a back control that closes
 * the screen. The title view uses the icon typeface, so its text is the return icon glyph rather
 * than a word.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class AgreementActivity extends BaseModeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);

        TextView titleView = findViewById(R.id.talk_title);

        titleView.setTypeface(PedoUtils.getIconTypeface());
        titleView.setText(getString(R.string.icon_mode_return));

        View backButton = findViewById(R.id.talk_back_button);

        View.OnClickListener backButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        backButton.setOnClickListener(new ScaleClickListener(backButtonClickListener));

        TextView contentView = findViewById(R.id.confirm_content);

        // Any read failure is swallowed, so the screen still opens and the content view keeps
        // whatever text the layout gave it.
        try {
            contentView.setText(AppUtils.readAssetText(getAssets(), "privacy.txt"));
        } catch (Exception ignored) {
        }
    }
}
