/*
 * Shows a layout whose background is filled in later from a loaded icon. The constructor starts a
 * CrossPromoIconLoader for a non-empty name, and the loader hands its bitmap back through
 * setBackgroundBitmap. A null or empty name starts no load and leaves the background unset.
 */
package com.fennenia.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.LinearLayout;

public final class BackgroundImageView extends LinearLayout {

	public BackgroundImageView(Context context, String imageName) {
		super(context);
		
		if(imageName != null && imageName.length() > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				CrossPromoIconLoader loader = new CrossPromoIconLoader(this);
				loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { imageName });
			} else {
				CrossPromoIconLoader loader = new CrossPromoIconLoader(this);
				loader.execute(new String[] { imageName });
			}
		}
	}

	protected final void setBackgroundBitmap(Bitmap bitmap) {
		// setBackground exists only from Jelly Bean on, so older releases go through
		// setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(new BitmapDrawable(bitmap));
		} else {
			setBackgroundDrawable(new BitmapDrawable(bitmap));
		} 		
	}

}
