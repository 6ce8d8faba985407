/*
 * Loads an icon bitmap off the UI thread for a BackgroundImageView. It tries the textures assets
 * first, then a saved copy in the download dir, and then fetches the file from the config URL into
 * that dir. doInBackground reads the first name from the params, and onPostExecute passes the
 * bitmap to the view even when it is null.
 */
package com.fennenia.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

final class CrossPromoIconLoader extends AsyncTask {

	final BackgroundImageView view;

	CrossPromoIconLoader (BackgroundImageView view)
	{
		this.view = view;
	}

	private Bitmap loadIcon(String name)
	{
		Bitmap bitmap = null;
		InputStream bitmapIs = null;
		String fileName = "icn_med_" + name + "@2x.png";
		try{
			AssetManager assets = view.getContext().getAssets();
			//prefixed with textures folder
			bitmapIs = assets.open("textures/"+fileName);
		}catch(IOException ioexception) {
			Log.w("CrossPromoIconView", fileName + " not exist in assets");
		}

		if(bitmapIs != null) {
			bitmap = BitmapFactory.decodeStream(bitmapIs);
		} else {
			String saveToFile = DDMActivity.instance.getDownloadDir() + File.separator + fileName;
			File file = new File(saveToFile);
			if(file.exists()) {
				bitmap = BitmapFactory.decodeFile(saveToFile);
			}

			if(bitmap == null) {
				String serverPath = AppConfig.getConfigUrl() + File.separator + fileName;

				try {
					URL url = new URL(serverPath);
					InputStream input = url.openStream();
					// The download is written to the same download-dir path checked above, so a
					// later load of this icon decodes it from disk instead of fetching it again.
					OutputStream output = new FileOutputStream(saveToFile);
					byte data[] = new byte[1024];
					int count = -1;
					while((count = input.read(data)) > 0) {
						output.write(data, 0, count);
					}
					output.close();
					input.close();
					bitmap = BitmapFactory.decodeFile(saveToFile);		
				} catch(Exception ex){
					Log.e("Error", ex.getMessage());
				} 	
			}
		}
		return bitmap;
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		return loadIcon(((String[])params)[0]);
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		view.setBackgroundBitmap((Bitmap)obj);
	}

}
