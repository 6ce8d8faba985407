/*
 * Keeps clicked links inside the WebView by loading each URL there and returning true, so no other
 * app takes the link.
 */
package com.fennenia.framework;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkWebViewClient extends WebViewClient {

	final WebPageView view;

	LinkWebViewClient (WebPageView view)
	{
		this.view = view;
	}

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        webview.loadUrl(url);
        return true;
    }
}
