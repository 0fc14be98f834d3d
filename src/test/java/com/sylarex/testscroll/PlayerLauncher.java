package com.sylarex.testscroll;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.sylarex.testscroll.player.MediaPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: does the plug-in host's part under Robolectric and prints what TestActivity's screen
 * holds. Not in the default test run (its name is no test's); README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncher {
    @Test
    public void start() throws InterruptedException {
        // The video at TestActivity's URL, described to Robolectric's player; no network is used.
        int duration = Integer.getInteger("video.duration", 60000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 500));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // BaseTVPlayer's Timer ticks on real time, the player on the simulated clock: each second of
        // one is followed by more than a second of the other, so the last tick follows the clock.
        for (int second = 0; second < 5; second++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1500);
        }
        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        SeekBar seekBar = (SeekBar) ((FrameLayout) activity.findViewById(R.id.player)).getChildAt(1);
        System.out.println("requested orientation: " + activity.getRequestedOrientation() + " (landscape is 0)");
        System.out.println("playing: " + manager.isPlaying());
        System.out.println("position: " + manager.getCurrentPosition() + " ms of " + manager.getDuration() + " ms");
        System.out.println("seek bar progress: " + seekBar.getProgress() + " of " + seekBar.getMax());
    }
}
