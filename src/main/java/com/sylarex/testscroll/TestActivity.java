/*
 * Shows one player view in landscape and ties it to the activity lifecycle. onCreate inflates the
 * layout, gives the player view a fixed video address and starts an asynchronous load. onDestroy
 * stops the view's progress timer and releases the player singleton that both classes reach
 * through MediaPlayerManager.
 */
package com.sylarex.testscroll;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sylarex.testscroll.player.BaseTVPlayer;
import com.sylarex.testscroll.player.MediaPlayerManager;
import com.wlqq.phantom.library.proxy.PluginInterceptActivity;

import java.io.IOException;

public class TestActivity extends PluginInterceptActivity {
    private BaseTVPlayer baseTVPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        String url = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
        baseTVPlayer = findViewById(R.id.player);
        baseTVPlayer.setVideoPath(url);
        try {
            // A failed data source is only printed, which leaves the view without playback;
            // onDestroy still releases the player.
            baseTVPlayer.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Landscape is requested only while another orientation is set, so later resumes do not
        // request it again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The shared player outlives the screen, so its playback and timer end here.
        baseTVPlayer.stopProgressTimer();
        MediaPlayerManager.getInstance().release();
        super.onDestroy();
    }
}
