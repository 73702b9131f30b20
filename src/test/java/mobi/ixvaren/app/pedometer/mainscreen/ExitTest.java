/*
 * Checks the ways out of Main. Back shows an exit dialog with two choices: one stops PedoService
 * and clears the startFlag pref, the other leaves counting on. The drawer's quit asks once more
 * before finishing. The press helper checks the latest dialog's message before it taps a button,
 * so each test asserts which dialog appeared as well as what the choice did.
 */
package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Leaving Main with Back, and the drawer's quit. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @After
    public void closeScreens() {
        MainScreen.close();
    }

    /**
     * The dialog must be showing and carry the given string resource as its message before the
     * button is tapped.
     */
    private static Dialog press(MainActivity main, int message, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(R.id.msg_icon)).getText().toString());
        MainScreen.click(dialog.findViewById(button));
        return dialog;
    }

    @Test
    public void backThenStopEndsCountingAndTheScreen() {
        MainActivity main = MainScreen.open();
        MainScreen.startService();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With the service running, startFlag reads true.
        assertTrue(AppUtils.getBooleanPref("startFlag", false));

        main.onBackPressed();
        // In this dialog cancelBtn is the choice that stops counting.
        press(main, R.string.msg_choice_exit, R.id.cancelBtn);

        // Stopping sends a stop request for PedoService, clears startFlag and finishes Main.
        Intent stopped = app.getNextStoppedService();
        assertEquals(PedoService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(AppUtils.getBooleanPref("startFlag", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backThenKeepCountingLeavesTheServiceRunning() {
        MainActivity main = MainScreen.open();
        main.onBackPressed();
        // okBtn keeps counting: no stop request is made, yet Main still finishes.
        press(main, R.string.msg_choice_exit, R.id.okBtn);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDrawersQuitClosesTheApp() {
        MainActivity main = MainScreen.open();
        TestSupport.openDrawer(main);
        MainScreen.click(main.findViewById(R.id.panel_quit));
        // The quit dialog has its own message; okBtn confirms it and Main finishes.
        press(main, R.string.msg_quit_login, R.id.okBtn);

        assertTrue(main.isFinishing());
    }
}
