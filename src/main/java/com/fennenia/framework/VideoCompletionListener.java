/*
 * When the video finishes playing, tells the activity through onVideoFinished, the same call the
 * error listener makes when playback fails.
 */
package com.fennenia.framework;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoPlayerView view;
	final DDMActivity activity;

	VideoCompletionListener (VideoPlayerView view, DDMActivity activity)
	{
		this.view = view;
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer)
	{
		activity.onVideoFinished();
	}
}
