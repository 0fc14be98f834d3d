/*
 * Runs TestActivity's player screen under Robolectric, with the shadowed Android player doing the
 * playing, and checks the shared MediaPlayerManager, the seek bar, the buffering dialog and the
 * full-screen moves. Each test opens the activity, advances the main looper's simulated clock and
 * then inspects the state. setUp resets the singleton manager, so every test starts on a fresh
 * underlying player, which the create listener captures in shared. tearDown stops the progress
 * timer of the player opened last, because that timer runs on real time outside the looper.
 */
package com.sylarex.testscroll.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sylarex.testscroll.R;
import com.sylarex.testscroll.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The player screen as TestActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaseTVPlayerTest {
    /**
     * 100 s, so one percent of the seek bar is 1000 ms; for example, progress 30 matches 30000 ms.
     */
    private static final int DURATION = 100000;
    /**
     * JUnit builds a new test instance for each test method, so an underrun scheduled on this
     * MediaInfo affects only that test.
     */
    private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
    /**
     * A singleton that outlives each test, which is why setUp releases it.
     */
    private final MediaPlayerManager manager = MediaPlayerManager.getInstance();
    private MediaPlayer shared;
    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private BaseTVPlayer player;

    @Before
    public void setUp() {
        // Every source gets the same MediaInfo, so TestActivity's URL is never fetched.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shared = mediaPlayer;
            // A call in the wrong state fails as on a device.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Released after the create listener is in place, so the player that replaces the old one
        // is captured and gets EMULATE.
        manager.release();
    }

    @After
    public void tearDown() {
        player.stopProgressTimer();
    }

    /**
     * setup() takes the activity through create, start and resume. A second call opens another
     * activity, and the earlier one stays open.
     */
    private void open() {
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        player = activity.findViewById(R.id.player);
    }

    /**
     * Runs the main-looper tasks that fall due in the span; that is where the shadow player moves
     * its position and fires its callbacks.
     */
    private void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Child 1 is the seek bar; child 0 is the TextureView.
     */
    private SeekBar seekBar() {
        return (SeekBar) player.getChildAt(1);
    }

    @Test
    public void openingTheScreenLoadsAndPlaysTheVideo() {
        open();
        // Zero runs only the work already posted, such as the prepared callback that starts
        // playback.
        idleFor(0);
        assertEquals(Uri.parse("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4"), shadowOf(shared).getSourceUri());
        assertTrue(manager.isPlaying());
        assertNotNull(player.timer);
        // Opened again, the screen plays on the same shared player; closed, it lets go of it.
        BaseTVPlayer first = player;
        open();
        idleFor(0);
        assertTrue(manager.isPlaying());
        controller.destroy();
        assertFalse(manager.isPlaying());
        assertNull(player.timer);
        // tearDown sees only the last player opened, so the first one's timer is stopped here.
        first.stopProgressTimer();
    }

    @Test
    public void resumingAsksForLandscape() {
        open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void availableTextureBecomesTheSharedPlayersSurface() {
        open();
        TextureView textureView = (TextureView) player.getChildAt(0);
        // The listener is called directly, since nothing renders a texture under Robolectric.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Android's player says so when it is given a Surface while set to keep the screen on.
        assertTrue(ShadowLog.getLogsForTag("MediaPlayer").stream()
                .anyMatch(log -> log.msg.equals("setScreenOnWhilePlaying(true) is ineffective for Surface")));
    }

    @Test
    public void seekBarFollowsPlayback() throws InterruptedException {
        open();
        idleFor(30000);
        Thread.sleep(2000); // the progress timer ticks on real time
        // 30000 ms of 100000 ms gives 30 percent.
        assertEquals(30, seekBar().getProgress());
    }

    @Test
    public void dragHeldForASecondSeeksToItsPercentage() {
        open();
        idleFor(1000);
        SeekBar seekBar = seekBar();
        // The first touch sets a progress near a quarter of the bar; dropped records it.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4);
        int dropped = seekBar.getProgress();
        // A touch stops the timer, so the timer cannot overwrite the bar while it is being
        // dragged.
        assertNull(player.timer);
        idleFor(500);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2);
        // 1100 ms after the first touch, which was replaced after only 500 ms, so no seek to its
        // percentage has happened.
        idleFor(600);
        // The first position was not held for 1 s, so it was dropped.
        assertTrue(manager.getCurrentPosition() < dropped * DURATION / 100);
        idleFor(500);
        // 1100 ms after the move, the seek has landed: progress near 50 means about 50000 ms, and
        // the 100 ms delta allows for playback after the seek.
        assertEquals(seekBar.getProgress() * DURATION / 100, manager.getCurrentPosition(), 100);
        assertNotNull(player.timer);
    }

    private void touch(SeekBar seekBar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        seekBar.onTouchEvent(MotionEvent.obtain(now, now, action, x, seekBar.getHeight() / 2f, 0));
    }

    @Test
    public void bufferingShowsTheDialogUntilItEnds() {
        // A one-second stall at 2000 ms of playback: at 2500 ms it is under way, and by 3500 ms it
        // has ended.
        media.scheduleBufferUnderrunAtOffset(2000, 1000);
        open();
        idleFor(2500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void remoteKeysMoveThePlayerIntoAndOutOfFullScreen() {
        open();
        // Kept so the test can check the player returns to the same parent with the very same
        // LayoutParams object.
        ViewGroup container = (ViewGroup) player.getParent();
        ViewGroup.LayoutParams params = player.getLayoutParams();
        ViewGroup content = activity.findViewById(android.R.id.content);
        player.requestFocus();
        // Not full screen: the player leaves back to the activity.
        assertFalse(activity.getWindow().superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Lets posted work run before the sizes are compared.
        idleFor(0);
        assertSame(content, player.getParent());
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(content.getHeight(), player.getHeight());
        assertTrue(player.hasFocus());
        // ENTER in full screen keeps the player there rather than toggling it back.
        press(KeyEvent.KEYCODE_ENTER);
        assertSame(content, player.getParent());

        press(KeyEvent.KEYCODE_BACK);
        assertSame(container, player.getParent());
        assertSame(params, player.getLayoutParams());
        assertFalse(activity.isFinishing());
        press(KeyEvent.KEYCODE_ENTER);
        assertSame(content, player.getParent());
        press(KeyEvent.KEYCODE_BACK);
        // Back after returning is left to the activity too, which closes.
        press(KeyEvent.KEYCODE_BACK);
        assertSame(container, player.getParent());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends down and then up, as a remote key does.
     */
    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
