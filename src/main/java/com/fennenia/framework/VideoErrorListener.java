/*
 * Handles a playback failure by logging it and calling onVideoFinished, so a failed video ends the
 * overlay just as a completed one does. Returning true marks the error as handled, so the
 * VideoView shows no error dialog of its own.
 */
package com.fennenia.framework;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

	final VideoPlayerView view;
	final DDMActivity activity;

	VideoErrorListener (VideoPlayerView view, DDMActivity activity)
	{
		this.view = view;
		this.activity = activity;
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		Log.e("VideoViewManager", "can not play video");
		activity.onVideoFinished();
		return true;
	}
}
