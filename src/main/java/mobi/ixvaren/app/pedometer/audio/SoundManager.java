/*
 * Plays spoken sequences of raw clips through one SoundPool. The constructor starts LoadTask,
 * which loads every clip in soundTable in the background and caches each SoundPool id in its
 * entry. Each sequence runs on a PlayTask that starts clip after clip, sleeping between them.
 * While a sequence plays, playbackIdle is false, new requests wait in pendingQueue, and the
 * finished task starts one waiting sequence. Focus comes from the app's AudioFocusHelper, and
 * musicResumer releases it after every sequence unless interrupted is set.
 */
package mobi.ixvaren.app.pedometer.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;

/**
 * 语音播报的播放管理类
 * @see PlayTask
 */
public class SoundManager {
    /**
     * 语音资源表,键为raw资源id
     */
    protected static Map<Integer, ProgressRange> soundTable = new ArrayMap<>();
    static {
        // PlayTask loads getStart() as the raw resource and sleeps getEnd() milliseconds after
        // starting each clip, so that value sets the gap before the next clip. The entries are
        // static and shared by every SoundManager.
        soundTable.put(R.raw.zero, new ProgressRange(R.raw.zero, 500));
        soundTable.put(R.raw.one, new ProgressRange(R.raw.one, 500));
        soundTable.put(R.raw.two, new ProgressRange(R.raw.two, 500));
        soundTable.put(R.raw.three, new ProgressRange(R.raw.three, 500));
        soundTable.put(R.raw.four, new ProgressRange(R.raw.four, 500));
        soundTable.put(R.raw.five, new ProgressRange(R.raw.five, 500));
        soundTable.put(R.raw.six, new ProgressRange(R.raw.six, 500));
        soundTable.put(R.raw.seven, new ProgressRange(R.raw.seven, 500));
        soundTable.put(R.raw.eight, new ProgressRange(R.raw.eight, 500));
        soundTable.put(R.raw.nine, new ProgressRange(R.raw.nine, 500));
        soundTable.put(R.raw.ten, new ProgressRange(R.raw.ten, 500));
        soundTable.put(R.raw.bai, new ProgressRange(R.raw.bai, 500));
        soundTable.put(R.raw.qian, new ProgressRange(R.raw.qian, 500));
        soundTable.put(R.raw.wan, new ProgressRange(R.raw.wan, 500));
        soundTable.put(R.raw.yii, new ProgressRange(R.raw.yii, 500));
        soundTable.put(R.raw.dian, new ProgressRange(R.raw.dian, 500));

        soundTable.put(R.raw.cal, new ProgressRange(R.raw.cal, 1000));
        soundTable.put(R.raw.kcal, new ProgressRange(R.raw.kcal, 1000));
        soundTable.put(R.raw.gongli, new ProgressRange(R.raw.gongli, 1000));
        soundTable.put(R.raw.bu, new ProgressRange(R.raw.bu, 500));
        soundTable.put(R.raw.meter, new ProgressRange(R.raw.meter, 500));

        soundTable.put(R.raw.ninyijingpaole, new ProgressRange(R.raw.ninyijingpaole, 1500));
        soundTable.put(R.raw.ninyijingzoule, new ProgressRange(R.raw.ninyijingzoule, 1500));

        soundTable.put(R.raw.open_sound, new ProgressRange(R.raw.open_sound, 3000));
        soundTable.put(R.raw.close_sound, new ProgressRange(R.raw.close_sound, 3000));
        soundTable.put(R.raw.comeon, new ProgressRange(R.raw.comeon, 2000));
        soundTable.put(R.raw.walkstart, new ProgressRange(R.raw.walkstart, 2000));
        soundTable.put(R.raw.private_on, new ProgressRange(R.raw.private_on, 2800));
        soundTable.put(R.raw.private_off, new ProgressRange(R.raw.private_off, 2800));
        soundTable.put(R.raw.lap, new ProgressRange(R.raw.lap, 500));
        soundTable.put(R.raw.autolap, new ProgressRange(R.raw.autolap, 2800));
        soundTable.put(R.raw.closelap, new ProgressRange(R.raw.closelap, 2800));
        soundTable.put(R.raw.gps_low, new ProgressRange(R.raw.gps_low, 3000));
        soundTable.put(R.raw.gps_high, new ProgressRange(R.raw.gps_high, 3000));
        soundTable.put(R.raw.accented, new ProgressRange(R.raw.accented, 0));
        soundTable.put(R.raw.unaccented, new ProgressRange(R.raw.unaccented, 0));
        soundTable.put(R.raw.shebeiweilianjiexinlvdai, new ProgressRange(R.raw.shebeiweilianjiexinlvdai, 4000));
        soundTable.put(R.raw.dangqianbuping, new ProgressRange(R.raw.dangqianbuping, 2200));
        soundTable.put(R.raw.diyumubiaobupin, new ProgressRange(R.raw.diyumubiaobupin, 2800));
        soundTable.put(R.raw.modeout, new ProgressRange(R.raw.modeout, 2800));
        soundTable.put(R.raw.modefree, new ProgressRange(R.raw.modefree, 2800));
        soundTable.put(R.raw.modetempo, new ProgressRange(R.raw.modetempo, 2800));
        soundTable.put(R.raw.modemaf, new ProgressRange(R.raw.modemaf, 2800));
        soundTable.put(R.raw.jiakuaibufa, new ProgressRange(R.raw.jiakuaibufa, 1500));
        soundTable.put(R.raw.jianmanbufa, new ProgressRange(R.raw.jianmanbufa, 1500));
        soundTable.put(R.raw.upper, new ProgressRange(R.raw.upper, 2100));
        soundTable.put(R.raw.low, new ProgressRange(R.raw.low, 2100));
        soundTable.put(R.raw.xinlvmeifenzhong, new ProgressRange(R.raw.xinlvmeifenzhong, 2000));
    }
    private Context appContext;
    SoundPool soundPool ;
    private AudioManager audioManager;

    /**
     * Written by PlayTask around each sequence; while false, playSequence and queueSequence park
     * requests in pendingQueue.
     */
    private boolean playbackIdle = true;

    /**
     * Keyed by the id list itself, so a request equal to one already waiting only replaces its
     * callback. ConcurrentHashMap's iteration, not arrival order, picks which one runs next.
     */
    private Map<List<Integer>, PlaybackCallback> pendingQueue = new ConcurrentHashMap<>();
    private int currentVolume = -1;
    private int maxVolume = -1;
    private boolean enabled = true;

    /**
     * While true, musicResumer keeps audio focus after playback.
     */
    private boolean interrupted = false;


    /**
     * 播放完成后,释放音频焦点以便继续播放音乐
     */
    private PlaybackCallback musicResumer = new PlaybackCallback() {
        @Override
        public void onPlaybackDone() {
            Log.w("xxx",interrupted+"");
            if (!interrupted) {
                PedoApp.getInstance().getAudioFocusHelper().abandonFocus();
            }
        }
    };

    public SoundManager(Context context) {
        appContext = context.getApplicationContext();

        // One stream per clip in soundTable; the clips load later in LoadTask, off the calling
        // thread.
        soundPool = new SoundPool(soundTable.size(),
                AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        new LoadTask(this).execute();
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * Plays without requesting audio focus and with NO_OP as callback. A sentence that is not
     * exactly one soundMap key gives an empty sequence.
     */
    public void playSound(String sentence) {
        if (!enabled)
            return;
        queueSequence(new VoiceSequenceBuilder().addSoundByText(sentence).getSoundIds(), PlaybackCallback.NO_OP);
    }

    /**
     * Asks for focus first and gives up if it is refused (0); playSequence asks again before
     * starting.
     */
    public void playSoundChecked(String sentence) {
        if (!enabled)
            return;
        if(PedoApp.getInstance().getAudioFocusHelper().requestFocus(null)==0)
            return;
        playSequence(new VoiceSequenceBuilder().addSoundByText(sentence).getSoundIds(), musicResumer);
    }

    /**
     * Plays even while speech is disabled by lifting the flag only around the call. If a sequence
     * is already playing, the request is only queued, and it is dropped later if speech is still
     * disabled, because playNextQueued goes back through playSequence.
     */
    public void playSoundForced(String sentence) {
        boolean oldEnabled=enabled;
        enabled=true;
        playSoundChecked(sentence);
        enabled=oldEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Unlike queueSequence, this requests audio focus before starting and drops the sequence if
     * focus is refused.
     */
    public void playSequence(List<Integer> soundIds, PlaybackCallback callback) {
        if (!enabled)
            return;
        if (!playbackIdle) {
            pendingQueue.put(soundIds, callback);
            return;
        }
        if(PedoApp.getInstance().getAudioFocusHelper().requestFocus(null)==0) {
            return;
        }
        new PlayTask(this, soundIds, callback).execute();
    }

    public void queueSequence(List<Integer> soundIds, PlaybackCallback callback) {
        if (!enabled)
            return;
        if (!playbackIdle) {
            pendingQueue.put(soundIds, callback);
            return;
        }
        new PlayTask(this, soundIds, callback).execute();
    }

    /**
     * Runs on a PlayTask's background thread. The entry is removed after being handed to
     * playSequence whether or not it started, so a sequence refused for being disabled or for
     * lacking focus is not retried.
     */
    private synchronized void playNextQueued(){
        if (pendingQueue.size() > 0) {
            List<Integer> soundIds = (List<Integer>) (pendingQueue
                    .keySet().toArray())[0];
            playSequence(soundIds, pendingQueue.get(soundIds));
            pendingQueue.remove(soundIds);
        }
    }

    /**
     * Uses the SoundPool id cached by LoadTask. If none is set yet (0 or less), the clip is loaded
     * now and the id is kept when positive. The clip plays at full left and right volume, priority
     * 1, with no loop and at normal rate.
     */
    private void playSoundItem(ProgressRange pr) {
        int soundID = pr.getProgress();
        if (soundID <= 0) {
            soundID = soundPool.load(appContext, pr.getStart(), 1);
            Log.w("xxx","soundid:"+soundID);
            if (soundID > 0)
                pr.setProgress(soundID);
        }
        if (soundID > 0) {
            soundPool.play(soundID, 1F, 1F, 1, 0,
                    1F);
        }

    }

    /**
     * Holds the manager weakly so a pending load does not keep it alive; if the manager has been
     * collected, nothing is loaded.
     */
    private static class LoadTask extends AsyncTask<Object, Void, Object> {
        private WeakReference<SoundManager> managerRef;

        public LoadTask(SoundManager manager) {
            managerRef = new WeakReference<SoundManager>(manager);

        }

        @Override
        protected Object doInBackground(Object... params) {

            SoundManager manager = managerRef.get();

            if (manager != null) {
                ProgressRange pr;
                for (Integer k : soundTable.keySet()) {
                    pr = soundTable.get(k);
                    // The returned id goes into the static table, so a later SoundManager's
                    // LoadTask overwrites the ids of an earlier SoundPool.
                    pr.setProgress(manager.soundPool.load(manager.appContext, pr.getStart(), 1));
                }
            }
            return null;
        }
    }

    private static class PlayTask extends AsyncTask<Object, Void, Object> {

        private WeakReference<SoundManager> managerRef;
        /**
         * Held weakly, so a callback that nobody else references may be gone by onPostExecute and
         * is then skipped; NO_OP and musicResumer stay reachable.
         */
        private WeakReference<PlaybackCallback> callback;
        private List<Integer> sounds;

        public PlayTask(SoundManager manager, List<Integer> sounds, PlaybackCallback callback) {
            managerRef = new WeakReference<SoundManager>(manager);

            this.sounds = sounds;
            this.callback = new WeakReference<>(callback);
        }

        /**
         * Each id must be a soundTable key, as the ids from VoiceSequenceBuilder are. playbackIdle
         * is set again before one queued request is drained, so that request starts rather than
         * being queued again.
         */
        @Override
        protected Object doInBackground(Object... params) {

            SoundManager manager = managerRef.get();

            if (manager == null)
                return null;

            manager.playbackIdle = false;
            ProgressRange pr;
            for (Integer k : sounds) {
                pr = soundTable.get(k);
                manager.playSoundItem(pr);
                SystemClock.sleep(pr.getEnd());
            }
            manager.playbackIdle = true;
            if (manager.pendingQueue.size() > 0) {
                manager.playNextQueued();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // musicResumer runs after the given callback every time, so focus is released even
            // after playSound, unless interrupted is set.
            if (callback.get() != null)
                callback.get().onPlaybackDone();
            if(managerRef.get()!=null)
                managerRef.get().musicResumer.onPlaybackDone();
        }
    }

}
