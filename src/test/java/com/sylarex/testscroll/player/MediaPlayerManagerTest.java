package com.sylarex.testscroll.player;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/** The shared player and the events it hands to its listener. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {
    /**
     * A 10 s video with no preparation delay, so prepared arrives on the first idle.
     */
    private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);
    private final MediaPlayerManager manager = MediaPlayerManager.getInstance();
    private final List<String> events = new ArrayList<>();
    private MediaPlayer made;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        // made always holds the MediaPlayer created most recently, which is the one inside the
        // manager's current player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> made = mediaPlayer);
        manager.release();
        // Set after release, so setUp's own release is not recorded; a test's events begin with
        // its own calls.
        manager.setMediaPlayerListener(new Recorder(events));
    }

    /**
     * The URI is never fetched, because the provider answers for every source. The idle delivers
     * onPrepared.
     */
    private void prepare() throws IOException {
        manager.getMediaPlayer().setDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://localhost/video.mp4"));
        manager.getMediaPlayer().prepareAsync();
        idleFor(0);
    }

    private void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void oneManagerDrivesTheSharedPlayer() throws IOException {
        assertSame(manager, MediaPlayerManager.getInstance());
        prepare();
        manager.start();
        idleFor(2000);
        assertTrue(manager.isPlaying());
        // Two simulated seconds of playback give position 2000.
        assertEquals(2000, manager.getCurrentPosition());
        assertEquals(10000, manager.getDuration());
        manager.pause();
        assertFalse(manager.isPlaying());
        manager.stop();
        assertEquals(State.STOPPED, shadowOf(made).getState());
        manager.reset();
        assertEquals(State.IDLE, shadowOf(made).getState());
        // The strings follow the listener's method names, stoped and reseted included.
        assertEquals(asList("prepared", "started", "paused", "stoped", "reseted"), events);
    }

    @Test
    public void releaseGivesAFreshPlayerWithTheSameOptionsAndListeners() throws IOException {
        // The wrapper and its MediaPlayer are taken before release, so both the replacement and
        // the END state of the old one can be checked.
        IMediaPlayer old = manager.getMediaPlayer();
        MediaPlayer oldMade = made;
        manager.release();
        assertNotSame(old, manager.getMediaPlayer());
        assertEquals(State.END, shadowOf(oldMade).getState());
        prepare();
        // No automatic start means the manager applied its options again to the new player.
        assertFalse(manager.isPlaying()); // "start-on-prepared" 0
        // A volume of 1 on each side is also set again on the new player.
        assertEquals(1f, shadowOf(made).getLeftVolume(), 0);
        assertEquals(1f, shadowOf(made).getRightVolume(), 0);
        assertEquals(asList("released", "prepared"), events);
    }

    @Test
    public void playerEventsReachTheListener() throws IOException {
        // Info 3 at 1000 ms, and an IO error at 9500 ms of playback.
        media.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        media.scheduleErrorAtOffset(9500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        prepare();
        manager.start();
        idleFor(1500);
        manager.seekTo(9000);
        idleFor(2000);
        // Android's player under Robolectric has no buffering, video size or subtitles of its own.
        IMediaPlayer mp = manager.getMediaPlayer();
        manager.onBufferingUpdate(mp, 40);
        manager.onVideoSizeChanged(mp, 1280, 720, 1, 1);
        manager.onTimedText(mp, new IjkTimedText(new Rect(), "subtitle"));
        assertEquals(asList("prepared", "started", "info 3 0", "seekComplete", "info 10008 0",
                "error 1 -1004", "completion", // an error left unhandled ends playback
                "buffering 40", "size 1280x720 1:1", "text subtitle"), events);
    }

    @Test
    public void eventsGoToTheLatestListenerOrAreDropped() {
        List<String> latest = new ArrayList<>();
        // Replacing the listener sends later events only to the new one; events stays empty.
        manager.setMediaPlayerListener(new Recorder(latest));
        manager.onCompletion(manager.getMediaPlayer());
        assertEquals(asList(), events);
        assertEquals(asList("completion"), latest);

        // With no listener, every callback is dropped without throwing, including timed text with
        // null.
        manager.setMediaPlayerListener(null);
        IMediaPlayer mp = manager.getMediaPlayer();
        manager.onPrepared(mp);
        manager.onError(mp, 1, 0);
        manager.onCompletion(mp);
        manager.onBufferingUpdate(mp, 40);
        manager.onVideoSizeChanged(mp, 1280, 720, 1, 1);
        manager.onInfo(mp, 3, 0);
        manager.onSeekComplete(mp);
        manager.onTimedText(mp, null);
        assertEquals(asList("completion"), latest);
    }

    /**
     * Each override appends one string, so the order of events is the order of the calls.
     */
    private static class Recorder extends MediaPlayerListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        /**
         * Returns nothing, so whether an error counts as handled is settled by the manager, not by
         * this listener.
         */
        @Override public void onError(int what, int extra) { events.add("error " + what + " " + extra); }
        @Override public void onTimeText(IjkTimedText text) { events.add("text " + text.getText()); }
        @Override public void onPrepared() { events.add("prepared"); }
        @Override public void onBufferingUpdate(int percent) { events.add("buffering " + percent); }
        @Override public void onCompletion() { events.add("completion"); }
        @Override public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
            events.add("size " + width + "x" + height + " " + sarNum + ":" + sarDen);
        }
        @Override public void onStarted() { events.add("started"); }
        @Override public void onReleased() { events.add("released"); }
        @Override public void onPaused() { events.add("paused"); }
        @Override public void onStoped() { events.add("stoped"); }
        @Override public void onReseted() { events.add("reseted"); }
        @Override public void onInfo(int what, int extra) { events.add("info " + what + " " + extra); }
        @Override public void onSeekComplete() { events.add("seekComplete"); }
    }
}
