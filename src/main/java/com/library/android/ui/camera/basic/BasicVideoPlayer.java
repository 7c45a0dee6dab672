/*
 * Adds nothing to CoreVideoPlayer except a narrower listener type, so camera playback code passes
 * a BasicVideoPlayerListener.
 */
package com.library.android.ui.camera.basic;

import android.view.SurfaceView;
import android.widget.SeekBar;

import com.library.android.ui.media.videoplayer.CoreVideoPlayer;

/**
 * 拍摄视频回放的播放器，即媒体播放器{@link CoreVideoPlayer}
 */
public class BasicVideoPlayer extends CoreVideoPlayer {

    public BasicVideoPlayer(SurfaceView surfaceView, SeekBar skbProgress, BasicVideoPlayerListener videoPlayerListener) {
        super(surfaceView, skbProgress, videoPlayerListener);
    }
}
