/*
 * A base set of player callbacks for MediaPlayerManager, each doing nothing by default, so a
 * subclass overrides only the events it needs. The manager forwards player events to these methods
 * as they arrive. It calls onStarted, onReleased, onPaused, onStoped and onReseted itself from its
 * own control methods, after the player call.
 */
package com.sylarex.testscroll.player;

import tv.danmaku.ijk.media.player.IjkTimedText;

public abstract class MediaPlayerListener {
    /**
     * 播放发生错误回调
     */
    public void onError(int what,int extra){}

    /**
     * 字幕回调
     */
    public void onTimeText(IjkTimedText ijkTimedText){}

    /**
     * 准备播放缓存完成回调
     */
    public void onPrepared(){}

    /**
     * 缓冲进度更新回调
     */
    public void onBufferingUpdate(int percent){}

    /**
     * 播放完成回调
     */
    public void onCompletion(){}

    /**
     * 播放尺寸变换回调
     */
    public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen){}

    /**
     * 开始播放回调
     */
    public void onStarted(){}

    /**
     * 播放资源释放回调
     */
    public void onReleased(){}

    /**
     * 播放暂停回调
     */
    public void onPaused(){}

    /**
     * 播放停止回调
     */
    public void onStoped(){}

    /**
     * 播放重置回调
     */
    public void onReseted(){}

    /**
     * 播放器信息回调
     */
    public  void onInfo(int what, int extra){}

    /**
     * 跳转完成回调
     */
    public void onSeekComplete(){}
}
