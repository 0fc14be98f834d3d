/*
 * Holds one process-wide IjkMediaPlayer, created on the first getInstance through a holder class.
 * The manager registers itself as all eight of the player's listeners and forwards each event to
 * at most one MediaPlayerListener. start, pause, stop and reset call the player first and then
 * notify that listener. release tears the player down and at once builds a newly configured one,
 * so getMediaPlayer afterwards returns a new, unprepared player; the listener field survives
 * release.
 */
package com.sylarex.testscroll.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class MediaPlayerManager implements IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener {
    private IMediaPlayer mediaPlayer;
    private MediaPlayerListener mediaPlayerListener;

    /**
     * Private, so the only instance comes from the holder class.
     */
    private MediaPlayerManager() {
        initPlayer();
    }

    private void initPlayer() {
        mediaPlayer = createIjkPlayer();
        // Listeners must be registered on every new player, which is why this runs after each
        // creation, including the one inside release.
        initListener();

    }

    private IMediaPlayer createIjkPlayer() {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);//音频优先使用opensles
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);//视频优先使用rv32，可以试着替换rv16等。
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);//是否允许丢帧
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);//准备后不自动开始播放
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);//检测http是否知道断点

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);//开启低分辨的情况下提升播放效率
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 100);//控制seek跳转的灵敏度
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);//跳转是否过滤掉之前（关键帧以前）的帧
        ijkMediaPlayer.setVolume(1, 1);//音量大小（0~1）
        ijkMediaPlayer.setScreenOnWhilePlaying(true);//开启播放时屏幕常亮
        return ijkMediaPlayer;
    }

    private void initListener() {
        mediaPlayer.setOnTimedTextListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    private static final class MediaPlayerManagerHolder {
        /**
         * The JVM runs class initialization once, even under concurrent first calls, so creation
         * is lazy and needs no lock.
         */
        private static final MediaPlayerManager mediaPlayerManager = new MediaPlayerManager();
    }

    public static MediaPlayerManager getInstance() {
        return MediaPlayerManagerHolder.mediaPlayerManager;
    }

    public IMediaPlayer getMediaPlayer() {

        return mediaPlayer;
    }

    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        // Replaces any earlier listener, because one listener receives all events. Passing null
        // stops forwarding.
        this.mediaPlayerListener = mediaPlayerListener;
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {//字幕回调
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onTimeText(text);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {//错误回调
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onError(what, extra);
        }
        // Returning false reports the error to the player library as not handled.
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {//完成回调
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onCompletion();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {//准备缓冲完成
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPrepared();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoSizeChanged(width, height, sarNum, sarDen);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onSeekComplete();
        }
    }

    /**
     * onStarted fires right after the start request, not when frames actually play. BaseTVPlayer
     * starts its progress timer from it.
     */
    public void start() {

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onStarted();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // reset before release returns the player to idle. initPlayer then swaps in a newly
            // configured player with the listeners registered again.
            mediaPlayer.reset();
            mediaPlayer.release();
            initPlayer();
        }
        if (mediaPlayerListener != null) {
            // Goes to whichever listener is currently set; that listener remains attached for the
            // new player.
            mediaPlayerListener.onReleased();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPaused();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onStoped();
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onReseted();
        }
    }

    /**
     * Duration in milliseconds, or 0 without a player. BaseTVPlayer divides by this value in its
     * progress math.
     */
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(long seek) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seek);
        }
    }

    /**
     * Gates the progress timer, so the bar stays still while playback is paused.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }
}
