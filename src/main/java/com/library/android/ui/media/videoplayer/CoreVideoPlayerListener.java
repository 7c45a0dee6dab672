/*
 * Receives CoreVideoPlayer's lifecycle and progress callbacks. In onPrepared,
 * isVideoSizeWillChange chooses between onVideoSizeChanged, where the player does not start
 * playback, and onVideoSizeWillNotChange, after which the player starts a video of non-zero size
 * itself. onPlaying arrives about once a second while playing and the bar is not pressed.
 */
package com.library.android.ui.media.videoplayer;

import android.media.MediaPlayer;

public interface CoreVideoPlayerListener {

	public void onVideoPLayerCreate(boolean isSuccess);

	public void onVideoPLayerChanged();

	public void onVideoPLayerResume();

	public void onVideoPLayerStart(boolean isSuccess, Exception e);

	public void onVideoPLayerPause();

	public void onVideoPLayerStop();

	public void onVideoPLayerDestroy();

	public void onVideoPLayerPrepared();

	public boolean isVideoSizeWillChange(MediaPlayer mp, int videoWidth,
			int videoHeight);

	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth,
			int videoHeight);

	public void onVideoSizeWillNotChange(MediaPlayer mediaPlayer,
			int videoWidth, int videoHeight);

	public void onVideoPLayerCompletion();

	public void onVideoPLayerBufferingUpdate(int bufferingProgress);

	public void onPlaying(int position, int duration);

	public void onSeekComplete(MediaPlayer mp);

}
