package com.fennenia.framework;

public final class ViewIds {

	 public static final int videoView = 0x7f090000; //video_player's VideoView
	 public static final int title = 0x7f090004; //web_page's title
	 public static final int webView = 0x7f090002; //web_page's WebView
	 public static final int closeButton = 0x7f090003; //web_page's close button
}
