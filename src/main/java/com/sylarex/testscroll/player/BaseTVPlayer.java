/*
 * A frame layout that stacks a TextureView for video under a SeekBar and drives the shared
 * MediaPlayerManager player. load resets the singleton player, points it at videoPath and installs
 * a listener. When the player is prepared, the listener starts playback, and the start callback
 * runs a Timer that maps the play position to a 0–100 bar value each second. Dragging the bar
 * stops that timer and posts a delayed seek, and the seek-rendering info event restarts the timer.
 * Key events move the view between its original parent and the activity content frame; viewGroup
 * and params record where it returns.
 */
package com.sylarex.testscroll.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BaseTVPlayer extends FrameLayout {
    private TextureView textureView;
    /**
     * Original parent while the view is detached for full screen. It is null until the first
     * startFullScreen and is kept afterwards, so both full-screen methods compare getParent()
     * against it.
     */
    private ViewGroup viewGroup;
    /**
     * Layout params taken from the original parent and reused when endFullScreen re-adds the view.
     */
    private ViewGroup.LayoutParams params;
    private SeekBar progressBar;
    private String videoPath;
    /**
     * Created in onPrepared, then shown and dismissed by the buffering start and end info events.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the looper of the thread that constructs the view. It is used only to delay seeks
     * so that a run of drags collapses into one seek.
     */
    private Handler handler = new Handler();


    public BaseTVPlayer(@NonNull Context context) {
        this(context, null);
    }

    public BaseTVPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTVPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        createViews();
    }

    public void startFullScreen() {
        // 已处于全屏时不再重复保存父布局
        if (viewGroup != null && getParent() != viewGroup) {
            return;
        }
        // Parent and params are saved before removal so endFullScreen can put the view back. The
        // child index is not stored, so re-adding appends the view last.
        viewGroup = (ViewGroup) getParent();
        params = getLayoutParams();
        viewGroup.removeView(this);
        // Casts getContext() to Activity, so the view must be created with an Activity context.
        // The content frame is the root that holds the setContentView layout.
        FrameLayout frameLayout = ((Activity) getContext()).findViewById(android.R.id.content);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(this, layoutParams);
        // Focus keeps key events arriving at dispatchKeyEvent, so Back can end full screen.
        requestFocus();
    }

    public void endFullScreen() {
        // 未进入全屏时无需恢复
        if (viewGroup == null || getParent() == viewGroup) {
            return;
        }
        FrameLayout frameLayout = ((Activity) getContext()).findViewById(android.R.id.content);
        frameLayout.removeView(this);
        // viewGroup is kept after the restore, so startFullScreen then sees getParent() ==
        // viewGroup and can enter full screen again.
        viewGroup.addView(this, params);
        requestFocus();
    }

    /**
     * 确认键或回车键进入全屏，返回键退出全屏。
     */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled; key-up falls through to super. Back is consumed only while full
        // screen; otherwise it reaches the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Center or Enter pressed while already in full screen reach here too; startFullScreen
            // returns early, yet the event is still consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                startFullScreen();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && viewGroup != null && getParent() != viewGroup) {
                endFullScreen();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void createViews() {

        textureView = new TextureView(getContext());
        // The player is fetched when the texture becomes available, so a player recreated by
        // release still receives the new surface.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {//画面纹理监听
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                MediaPlayerManager.getInstance().getMediaPlayer().setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself on
                // destruction.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        LayoutParams textureLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Index 0 places the video beneath the bar, which is added at index 1.
        addView(textureView, 0, textureLayout);//添加播放画面到父布局
        progressBar = new SeekBar(getContext());
        LayoutParams seekLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(progressBar, 1, seekLayout);//添加进度条到父布局
        // A maximum of 100 makes progress a percentage, matching the ×100 in the timer task and
        // the /100 in SeekRunable.
        progressBar.setMax(100);//设置进度总长度
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {//判断是否是手动拖拽，如果不是手动拖拽则退出(true == 手动拖拽，false==播放更新拖拽)
                    // Stopping the timer keeps it from overwriting the dragged value. Only the
                    // seek-rendering info event restarts it.
                    stopProgressTimer();
                    handler.removeCallbacksAndMessages(null);
                    // Clearing pending callbacks first debounces drags, so only a value left
                    // unchanged for one second is sought. Example: drags to 30 and then 45 within
                    // a second give a single seek to 45%.
                    handler.postDelayed(new SeekRunable(progress), 1000);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("start", "start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("stop", "stop");
            }

        });
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }


    /**
     * Requires setVideoPath first. Playback starts in onPrepared, because the player is set not to
     * start on its own. This listener replaces any earlier one on the singleton, and the shared
     * player is reset first, as an earlier screen may have loaded it.
     */
    public void load() throws IOException {
        MediaPlayerManager.getInstance().getMediaPlayer().reset();
        MediaPlayerManager.getInstance().getMediaPlayer().setDataSource(getContext(), Uri.parse(videoPath));
        MediaPlayerManager.getInstance().getMediaPlayer().prepareAsync();
        MediaPlayerManager.getInstance().setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared() {
                MediaPlayerManager.getInstance().start();
                // Built here so the buffering info events that follow preparation have a dialog to
                // show.
                progressDialog = new ProgressDialog(BaseTVPlayer.this.getContext());
            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onStarted() {
                // onStarted comes from MediaPlayerManager.start right after its start call, not
                // from the player library.
                startProgressTimer();
            }

            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressDialog.show();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        progressDialog.dismiss();
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START://跳转后视频开始渲染
                        // Resumes the progress refresh that a user drag stopped, once the sought
                        // frame renders.
                        startProgressTimer();
                        break;
                }

                Log.e("onInfo", "i:" + what + "   i1:" + extra);
            }
        });
    }

    Timer timer;
    TimerTask timerTask;

    /**
     * 开启指定事件间隔刷新进度条
     */
    public void startProgressTimer() {
        // Each call cancels the earlier Timer and creates a new one. The task runs on the Timer's
        // own thread.
        stopProgressTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // No update is made while the player is paused or not yet started.
                if (MediaPlayerManager.getInstance().isPlaying()) {
                    long total = MediaPlayerManager.getInstance().getDuration();
                    long currentPosition = MediaPlayerManager.getInstance().getCurrentPosition();
                    // Example: position 30000 of 120000 ms gives 0.25 × 100 = 25. A zero duration
                    // with position 0 gives NaN, which the cast turns into 0.
                    int progress = (int) ((((float) currentPosition) / total) * 100);
                    progressBar.setProgress(progress);
                }
            }
        };
        timer = new Timer();
        // The first refresh comes one second after the start, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Posted by the seek bar listener. It converts a 0–100 bar value back to milliseconds on the
     * handler's thread.
     */
    public class SeekRunable implements Runnable {
        private int progress;

        public SeekRunable(int progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            long total = MediaPlayerManager.getInstance().getDuration();
            long currentPosition = MediaPlayerManager.getInstance().getCurrentPosition();
            // Example: progress 25 with a total of 120000 ms gives 0.25 × 120000 = 30000 ms.
            // currentPosition above is only logged.
            long seekTo = (long) ((((float) progress) / 100) * total);

            Log.e("total", "" + total);
            Log.e("progress", "" + progress);
            Log.e("currentPosition", "" + currentPosition);
            Log.e("seeK", "" + seekTo);
            MediaPlayerManager.getInstance().seekTo(seekTo);
        }
    }

    /**
     * 停止进度条刷新
     */
    public void stopProgressTimer() {
        if (timer != null) {
            // Nulling after cancel lets repeated stops, and the stop inside startProgressTimer,
            // skip a timer that is already cancelled.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
