package mobi.ixvaren.app.pedometer.audio;

import android.content.Context;

import java.util.List;

/**
 * Voice prompts during exercise. Each part of a prompt is a text token or a number: text is split
 * at commas, full stops and spaces and each piece is looked up as a recorded clip, numbers are read
 * as Chinese numerals. The clip ids go to a SoundManager, which plays them in order. Pieces that
 * have no clip are skipped.
 */
public class SpeechManager {
    private final SoundManager soundManager;

    public SpeechManager(Context context) {
        soundManager = new SoundManager(context);
    }

    /**
     * Plays the parts in order, e.g. speak("您已经走了", 3, "公里"). Does nothing while disabled or
     * when no part has a clip.
     */
    public void speak(Object... parts) {
        if (parts == null || !soundManager.isEnabled())
            return;
        VoiceSequenceBuilder builder = new VoiceSequenceBuilder();
        for (Object part : parts) {
            if (part instanceof Number) {
                builder.addNumber(((Number) part).intValue());
            } else if (part != null) {
                for (String piece : part.toString().split("[,，、。;；\\s]+")) {
                    if (!piece.isEmpty())
                        builder.addSoundByText(piece);
                }
            }
        }
        List<Integer> soundIds = builder.getSoundIds();
        if (!soundIds.isEmpty())
            soundManager.playSequence(soundIds, PlaybackCallback.NO_OP);
    }

    public boolean isEnabled() {
        return soundManager.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        soundManager.setEnabled(enabled);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
