/*
 * Hook run when a voice sequence ends; NONE is null and NO_OP does nothing.
 */
package mobi.ixvaren.app.pedometer.audio;

/**
 * 表示音频播放结束时要做某些事件，如暂停音乐
 */
public interface PlaybackCallback {
    /**
     * 不做任何事件
     */
    PlaybackCallback NONE=null;
    /**
     * 啥也不做
     */
    PlaybackCallback NO_OP=new PlaybackCallback() {
        @Override
        public void onPlaybackDone() {

        }
    };

    void onPlaybackDone();
}
