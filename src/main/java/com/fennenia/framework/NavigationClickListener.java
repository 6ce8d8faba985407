/*
 * Click handler for the web page's close button: every click asks the activity to close the web
 * overlay.
 */
package com.fennenia.framework;

import android.view.View;

final class NavigationClickListener implements android.view.View.OnClickListener {

	final WebPageView view;
	final DDMActivity activity;
	
	NavigationClickListener (WebPageView view, DDMActivity activity)
	{
		this.view = view;
		this.activity = activity;
	}

    @Override
    public final void onClick(View v)
    {
        activity.closeWebOverlay();
    }
}
