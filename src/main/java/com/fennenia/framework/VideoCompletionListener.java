package com.fennenia.framework;

import android.media.MediaPlayer;

/**
 * Normal end of playback; errors are reported by VideoErrorListener instead.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoPlayerView view;
	final DDMActivity activity;

	VideoCompletionListener (VideoPlayerView videoplayerview, DDMActivity DDMactivity)
	{
		view = videoplayerview;
		activity = DDMactivity;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer)
	{
		activity.onVideoFinished();
	}
}
