package com.library.android.ui.camera.basic;

import com.library.android.ui.media.videoplayer.CoreVideoPlayerListener;

/**
 * 拍摄视频回放的播放器回调，与媒体播放器的回调相同
 */
public interface BasicVideoPlayerListener extends CoreVideoPlayerListener {
}
