/*
 * Plays one video from a Uri into a TextureView and scales the picture either to fit inside the
 * view or to fill it with cropping. Playback can only begin once the view's SurfaceTexture exists:
 * openVideo stores the Uri until then, and the first onSurfaceTextureAvailable reopens it.
 * openVideo wraps the texture in a Surface, prepares asynchronously and sets mCurrentState to
 * preparing. The internal prepared listener then either starts playback or notifies the caller,
 * depending on mTargetState. Every control method checks mCurrentState before touching the
 * MediaPlayer, and a failed pause, start or stop re-opens the same Uri.
 */
package com.prironor.photopicker.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.prironor.photopicker.R;

import java.io.IOException;

/**
 * 简单封装一个自定义视频播放器
 *
 */
public class CustVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Message code for the handler loop that keeps seeking back to one position while the video
     * plays.
     */
    private static final int MSG_PROGRESS_UPDATE = 1;

    /**
     * Receives true after start() succeeds and false after pause() or stop(); playback completion
     * does not call it.
     */
    public interface PlayStateListener {
        void onPlayStateChanged(boolean start);
    }

    /**
     * Receives mScaleRate each time fitInside or cropToFill recomputes the transform.
     */
    public interface ScaleChangedListener {
        void onScaleChanged(float rate);
    }

    /**
     * Caller-supplied listeners; the internal listeners below forward to them after updating
     * mCurrentState.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    private PlayStateListener mPlayStateListener; // 播放器状态监听
    private ScaleChangedListener mScaleChangedListener; // 视频显示缩放监听

    private Uri mUri;
    /**
     * Created lazily by openVideo, and set back to null by release() so the next openVideo builds
     * a fresh player.
     */
    private MediaPlayer mMediaPlayer = null;
    private int mVideoWidth, mVideoHeight;
    private int mScaleVideoWidth, mScaleVideoHeight; // 视频显示的宽高
    /**
     * Null until the view's texture is available and again after it is destroyed; openVideo only
     * prepares while it is non-null.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    /**
     * Milliseconds; reset to 0 by openVideo and filled in only once preparation completes.
     */
    private int mDuration;

    /**
     * STATE_* values for the player's actual state; mTargetState holds where it should end up once
     * preparation finishes.
     */
    private int mCurrentState = 0; //当前状态
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARIG = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPED = 5;

    private int mTargetState = STATE_IDLE; // 完成准备后要跳转的状态
    private float mVolume = -1; // 初始音量
    private float mScaleRate = 1f; // 视频显示控件缩放比例（屏幕缩放后的宽度/视频实际宽度）
    private boolean mAutoFitSize = true; // true--按照视频长宽比放大缩小；false--裁剪居中显示

    public CustVideoView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Only this constructor reads the autoFitSize attribute (default true); the other two keep the
     * field's default of true.
     */
    public CustVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustVideoView);
        mAutoFitSize = a.getBoolean(R.styleable.CustVideoView_autoFitSize, true);
        a.recycle();
        initialize();
    }

    public CustVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Letterboxes the video by undoing the TextureView's default stretch and then scaling
     * uniformly by the smaller ratio. Example: a 1080x1920 view with 1920x1080 video gives scaleX
     * 0.5625 and scaleY about 1.78, so the else branch scales by 0.5625 to 1080x608 (round of
     * 607.5) with mScaleRate 0.5625.
     */
    private void fitInside() {
        final float scaleX = (float) getWidth() / mVideoWidth;
        final float scaleY = (float) getHeight() / mVideoHeight;
        Matrix matrix = new Matrix();
        // 先把视频中心点移到控件中心，使其与控件中心重合
        matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);
        // 还原缩放
        matrix.preScale((float) mVideoWidth / getWidth(), (float) mVideoHeight / getHeight());

        // The smaller of the two factors keeps the whole frame inside the view; equal ratios take
        // this branch and fill the view exactly.
        if (scaleX >= scaleY) {
            matrix.postScale(scaleY, scaleY, getWidth() / 2, getHeight() / 2);
            mScaleVideoHeight = getHeight();
            mScaleVideoWidth = Math.round(mVideoWidth * scaleY);
            mScaleRate = getHeight() * 1f / mVideoHeight;
        } else {
            matrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);
            mScaleVideoHeight = Math.round(mVideoHeight * scaleX);
            mScaleVideoWidth = getWidth();
            mScaleRate = getWidth() * 1f / mVideoWidth;
        }
        setTransform(matrix);
        postInvalidate();
        if (mScaleChangedListener != null) {
            mScaleChangedListener.onScaleChanged(mScaleRate);
        }
    }

    /**
     * Fills the view by scaling uniformly with the larger ratio, centred so both sides are cropped
     * equally. Using the same 1080x1920 view and 1920x1080 video, the else branch scales by about
     * 1.78 to 3413x1920, so about 1166 pixels are cut from each side horizontally.
     */
    private void cropToFill() {
        final float scaleX = (float) getWidth() / mVideoWidth;
        final float scaleY = (float) getHeight() / mVideoHeight;
        Matrix matrix = new Matrix();
        // 先把视频中心点移到控件中心，使其与控件中心重合
        matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);
        // 还原缩放
        matrix.preScale((float) mVideoWidth / getWidth(), (float) mVideoHeight / getHeight());

        if (scaleX >= scaleY) {
            matrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);
            mScaleVideoHeight = Math.round(mVideoHeight * scaleX);
            mScaleVideoWidth = getWidth();
            mScaleRate = getWidth() * 1f / mVideoWidth;
        } else {
            matrix.postScale(scaleY, scaleY, getWidth() / 2, getHeight() / 2);
            mScaleVideoHeight = getHeight();
            mScaleVideoWidth = Math.round(mVideoWidth * scaleY);
            mScaleRate = getHeight() * 1f / mVideoHeight;
        }
        setTransform(matrix);
        postInvalidate();
        if (mScaleChangedListener != null) {
            mScaleChangedListener.onScaleChanged(mScaleRate);
        }
    }

    /**
     * Marks the error and then re-opens the same Uri; mTargetState is left as it was, so a failed
     * start() with target PLAYING starts again automatically after the new preparation.
     */
    private void handleError(Exception e) {
        mCurrentState = STATE_ERROR;
        openVideo(mUri);
    }

    /**
     * 获取视频当前播放进度
     *
     * @return 毫秒；播放器未创建或未开始播放 返回0
     */
    public int getCurrentPosition() {
        // Falls through to 0 for idle, preparing, prepared, error or a null player.
        int playPos = 0;
        if (mMediaPlayer != null && (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED)) {
            try {
                playPos = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mMediaPlayer != null && mCurrentState == STATE_STOPED) {
            // STOPED is also set by completion, so a finished video reports its full duration
            // here; after release() the player is null and this returns 0.
            playPos = getDuration();
        }
        return playPos;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * 获取对应的MediaPlayer，便于监听其他事件
     *
     * @return 未创建时返回null
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public float getScaleRate() {
        return mScaleRate;
    }

    public int getScaleVideoHeight() {
        return mScaleVideoHeight;
    }

    public int getScaleVideoWidth() {
        return mScaleVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Only a change from no texture to a texture triggers a reopen, which picks up any Uri
        // stored by openVideo before the surface existed.
        boolean needReopenVideo = mSurfaceTexture == null;
        mSurfaceTexture = surfaceTexture;
        if (needReopenVideo) {
            reopen();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Cleared first so openVideo called meanwhile just stores the Uri instead of building a
        // player without a surface.
        mSurfaceTexture = null;
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // 该方法会一致回调，待处理
    }

    /**
     * Shared by all constructors; registers this view as its own texture listener and builds the
     * size listener that drives the scaling.
     */
    protected void initialize() {
        try {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // The volume applied to each newly created player; if getSystemService throws
            // UnsupportedOperationException the field keeps its initial -1.
            mVolume = 1f;
        } catch (UnsupportedOperationException e) {
        }

        mVideoWidth = 0;
        mVideoHeight = 0;

        setSurfaceTextureListener(this);
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Reads the size from mMediaPlayer rather than the callback's arguments, then
                // re-scales with the mode chosen by mAutoFitSize.
                mVideoHeight = mMediaPlayer.getVideoHeight();
                mVideoWidth = mMediaPlayer.getVideoWidth();

                if (mAutoFitSize) {
                    fitInside();
                } else {
                    cropToFill();
                }
            }
        };
    }

    public boolean isPlaying() {
        // The state check avoids querying the player in states where the call could throw; any
        // exception also yields false.
        if (mMediaPlayer != null && mCurrentState == STATE_PLAYING) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void openVideo(Uri uri) {
        // Both a Uri and a ready texture are needed; with only a Uri, the else branch stores it
        // for onSurfaceTextureAvailable.
        if (uri != null && mSurfaceTexture != null && getContext() != null) {
            mUri = uri;
            mDuration = 0;
            Exception e = null;
            try {
                // A new player is wired to all internal listeners and gets a fresh Surface; an
                // existing one is reset and keeps its Surface and listeners.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(internalPreparedListener);
                    mMediaPlayer.setOnCompletionListener(internalCompletionListener);
                    mMediaPlayer.setOnErrorListener(internalErrorListener);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
                    mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
                    mMediaPlayer.setVolume(mVolume, mVolume);
                    if (mSurface != null) {
                        mSurface.release();
                    }
                    mSurface = new Surface(mSurfaceTexture);
                    mMediaPlayer.setSurface(mSurface);
                } else {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.setDataSource(getContext(), uri);
                // Asynchronous: the result arrives in internalPreparedListener, which only acts
                // while the state is still STATE_PREPARIG.
                mMediaPlayer.prepareAsync();
                mCurrentState = STATE_PREPARIG;
            } catch (IOException ex) {
                e = ex;
            } catch (IllegalArgumentException ex) {
                e = ex;
            } catch (Exception ex) {
                e = ex;
            }

            // Any failure while setting up is reported as MEDIA_ERROR_UNKNOWN with extra 0 through
            // the same path as player errors.
            if (e != null) {
                e.printStackTrace();
                mCurrentState = STATE_ERROR;
                if (internalErrorListener != null) {
                    internalErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } else if (mSurfaceTexture == null && uri != null) {
            mUri = uri;
        }
    }

    /**
     * The target is updated even when the player cannot pause yet; onPrepared has no case for
     * STATE_PAUSED, so a pending preparation then neither starts nor notifies.
     */
    public void pause() {
        mTargetState = STATE_PAUSED;
        if (mMediaPlayer != null && (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED)) {
            try {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
                if (mPlayStateListener != null) {
                    mPlayStateListener.onPlayStateChanged(false);
                }
            } catch (IllegalStateException e) {
                handleError(e);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    /**
     * Ignored silently before preparation completes or when no player exists, so call it from the
     * prepared callback or later.
     */
    public void setLooping(boolean looping) {
        if (mMediaPlayer != null && (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PLAYING
                || mCurrentState == STATE_PAUSED || mCurrentState == STATE_STOPED)) {
            try {
                mMediaPlayer.setLooping(looping);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        this.mPlayStateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnScaleChangedListener(ScaleChangedListener mScaleChangedListener) {
        this.mScaleChangedListener = mScaleChangedListener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mSeekCompleteListener = l;
    }

    /**
     * The target PREPARED means the caller's prepared listener fires and playback does not start
     * by itself.
     */
    public void setVideoPath(String path) {
        mTargetState = STATE_PREPARED;
        openVideo(Uri.parse(path));
    }

    /**
     * Unlike mVolume, the value is not stored, so a player created by a later openVideo starts at
     * mVolume again.
     */
    public void setVolume(float volume) {
        if (mMediaPlayer != null && (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PLAYING
                || mCurrentState == STATE_PAUSED || mCurrentState == STATE_STOPED)) {
            try {
                mMediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-prepares the last Uri, forcing the target to PREPARED, so any earlier start() request is
     * replaced by a prepared notification.
     */
    public void reopen() {
        mTargetState = STATE_PREPARED;
        openVideo(mUri);
    }

    /**
     * Leaves mSurface alone; it is released in onSurfaceTextureDestroyed or replaced when
     * openVideo creates the next player.
     */
    public void release() {
        mTargetState = mCurrentState = STATE_STOPED;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
    }

    /**
     * Clears five listeners but keeps mScaleChangedListener, then stops playback if it is playing
     * or paused.
     */
    public void clearListeners() {
        mCompletionListener = null;
        mPreparedListener = null;
        mErrorListener = null;
        mSeekCompleteListener = null;
        mPlayStateListener = null;
        stop();
    }

    /**
     * 跳转到指定时间位置
     *
     * @param msec 毫秒
     */
    public void seekTo(int msec) {
        // Negative positions are clamped to 0; calls before preparation or without a player are
        // ignored.
        if (mMediaPlayer != null && (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PLAYING
                || mCurrentState == STATE_PAUSED || mCurrentState == STATE_STOPED)) {
            try {
                mMediaPlayer.seekTo(msec < 0 ? 0 : msec);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * STOPED is accepted so playback can be started again after completion; an exception here goes
     * to handleError, which re-prepares with the target still PLAYING.
     */
    public void start() {
        mTargetState = STATE_PLAYING;
        if (mMediaPlayer != null && (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PAUSED
                || mCurrentState == STATE_PLAYING || mCurrentState == STATE_STOPED)) {
            try {
                // Skips the player call when it already reports playing, but the state and the
                // listener are still updated.
                if (!isPlaying()) {
                    mMediaPlayer.start();
                }
                mCurrentState = STATE_PLAYING;
                if (mPlayStateListener != null) {
                    mPlayStateListener.onPlayStateChanged(true);
                }
            } catch (IllegalStateException e) {
                handleError(e);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    public void stop() {
        mTargetState = STATE_STOPED;
        // Only playing or paused players are stopped; in any other state just the target changes.
        if (mMediaPlayer != null && (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED)) {
            try {
                mMediaPlayer.stop();
                mCurrentState = STATE_STOPED;
                if (mPlayStateListener != null) {
                    mPlayStateListener.onPlayStateChanged(false);
                }
            } catch (IllegalStateException e) {
                handleError(e);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    /**
     * Sets STOPED so getCurrentPosition reports the duration and start() may restart playback.
     */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mCurrentState = STATE_STOPED;
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * Package-visible unlike the other internal listeners; it is set on every player openVideo
     * creates.
     */
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Callbacks arriving in any other state, for example after an error has been recorded,
            // are ignored.
            if (mCurrentState == STATE_PREPARIG) {
                mCurrentState = STATE_PREPARED;
                try {
                    mDuration = mediaPlayer.getDuration();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                try {
                    mVideoWidth = mediaPlayer.getVideoWidth();
                    mVideoHeight = mediaPlayer.getVideoHeight();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Target PLAYING starts without notifying the caller's prepared listener; target
                // PREPARED notifies without starting; other targets do nothing.
                switch (mTargetState) {
                    case STATE_PLAYING:
                        start();
                        break;
                    case STATE_PREPARED:
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mMediaPlayer);
                        }
                        break;
                }

            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            if (mSeekCompleteListener != null) {
                mSeekCompleteListener.onSeekComplete(mediaPlayer);
            }
        }
    };

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            mCurrentState = STATE_ERROR;
            if (mErrorListener != null) {
                mErrorListener.onError(mediaPlayer, what, extra);
            }
            return true;
        }
    };

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 0 pauses playback.
                case 0:
                    pause();
                    break;
                case MSG_PROGRESS_UPDATE:
                    // 播放中时反复跳回 arg1 位置，间隔 arg2 毫秒
                    if (isPlaying()) {
                        seekTo(msg.arg1);
                        // The loop re-posts itself with the same arguments and ends as soon as
                        // isPlaying() returns false.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS_UPDATE, msg.arg1, msg.arg2), msg.arg2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
