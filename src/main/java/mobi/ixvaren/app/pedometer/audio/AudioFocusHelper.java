/*
 * Requests temporary audio focus on the music stream and forwards focus changes to a callback. The
 * AudioManager and the listener are created lazily on the first request and then reused.
 * abandonFocus therefore releases the same listener that requestFocus registered, and it does
 * nothing before any request.
 */
package mobi.ixvaren.app.pedometer.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import mobi.ixvaren.app.pedometer.PedoApp;

public class AudioFocusHelper {
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private FocusCallback focusCallback;

    /**
     * Returns the AudioManager request result, where 0 means refused; SDK levels below 8 also
     * return 0, so callers treat 0 as no focus. callback may be null.
     */
    public int requestFocus(FocusCallback callback) {
        if (Build.VERSION.SDK_INT < 8) {
            return 0;
        } else {
            if (this.audioManager == null) {
                this.audioManager = (AudioManager) PedoApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
            }

            // The listener is created once and passes changes to the callback of the latest call.
            this.focusCallback = callback;
            if (this.focusListener == null) {
                this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Transient and duck-able gains count as gains, and all three kinds of
                        // loss count as losses; any other value is ignored.
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_GAIN:
                            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                                if (focusCallback != null)
                                    focusCallback.onFocusGained();
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                if (focusCallback != null)
                                    focusCallback.onFocusLost();
                                break;
                        }
                    }
                };
            }
            return this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void abandonFocus() {
        if (audioManager != null && focusListener != null) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
    }

    public interface FocusCallback {
        void onFocusLost();

        void onFocusGained();
    }
}
