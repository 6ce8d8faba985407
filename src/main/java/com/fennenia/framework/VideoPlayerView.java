/*
 * Builds the video overlay by inflating the video player layout into a black LinearLayout and
 * pointing its VideoView at either a web URL or a raw resource. It then attaches optional media
 * controls and the error and completion listeners, and starts playback at once. The finished
 * layout is left in view for the caller to show.
 */
package com.fennenia.framework;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public final class VideoPlayerView {
	MediaController	controller;
	View			view;
	VideoView		videoView;


	public VideoPlayerView(String videoUri, DDMActivity activity, boolean enableControl) {
		LinearLayout mainLayout = new LinearLayout(activity);
		((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(LayoutIds.videoPlayer, mainLayout, true);
		videoView = (VideoView)mainLayout.findViewById(ViewIds.videoView);

		if(videoUri.contains("http://") || videoUri.contains("https://")) {
			videoView.setVideoURI(Uri.parse(videoUri));
		} else {
			// Raw resource names are lower case and cannot contain hyphens, so for example
			// Intro-Clip.mp4 becomes intro__clip before the identifier lookup.
			videoUri = videoUri.toLowerCase().replace("-", "__").replace(".mp4", "");

			int id = activity.getResources().getIdentifier(videoUri,
					"raw",
					activity.getApplicationInfo().packageName);
			StringBuilder sb = new StringBuilder();
			sb.append("android.resource://");
			sb.append(activity.getPackageName());
			sb.append("/");
			sb.append(id);

			videoView.setVideoURI(Uri.parse(sb.toString())); 

		}

		if(enableControl) {
			controller = new MediaController(activity);
			videoView.setMediaController(controller);
			controller.setMediaPlayer(videoView);
		}

		videoView.setOnErrorListener(new VideoErrorListener(this, activity));
		videoView.start();
		videoView.setZOrderOnTop(true);
				
		videoView.setOnCompletionListener(new VideoCompletionListener(this, activity));

		mainLayout.setBackgroundColor(Color.BLACK);
		view = mainLayout;		
	}

}
