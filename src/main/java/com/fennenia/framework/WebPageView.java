/*
 * Builds the in-app web overlay by inflating the web page layout, setting the title text and
 * loading the URL in a JavaScript-enabled WebView whose links stay in that view. It also wires the
 * close button to the activity. The built layout is left in view for the caller to show.
 */
package com.fennenia.framework;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WebPageView {
	WebView webView;
	View view;

	public WebPageView(String url, String title, DDMActivity activity) {
		LinearLayout mainLayout = new LinearLayout(activity);
		((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(LayoutIds.webPage, mainLayout, true);

		TextView titleView = (TextView)mainLayout.findViewById(ViewIds.title);
		titleView.setText(title);

		webView = (WebView)mainLayout.findViewById(ViewIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new LinkWebViewClient(this));

		webView.loadUrl(url);

		ImageButton closeButton;
		closeButton = (ImageButton)mainLayout.findViewById(ViewIds.closeButton);
		closeButton.setOnClickListener(new NavigationClickListener(this, activity));
		view = mainLayout;		
	}
}
