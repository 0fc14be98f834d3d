package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

/**
 * Stand-in for ijkplayer's timed text, which is not served here: the subtitle text and its bounds
 * that MediaPlayerListener.onTimeText receives.
 */
public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }
}
