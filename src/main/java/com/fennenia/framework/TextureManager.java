/*
 * Turns image files into OpenGL ES textures. openTexture picks an image stream for the density
 * setting from assets, the download dir or the internal files dir. loadTexture decodes a stream,
 * scales it, pads it to a size the GPU accepts, flips it vertically and uploads it. The
 * constructor queries the GL for its extension string and maximum texture size, so it must run
 * where that GL context is current.
 */
package com.fennenia.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public final class TextureManager {
	/**
	 * True when the extension string lists GL_APPLE_texture_2D_limited_npot; when false,
	 * loadTexture rounds sizes up to powers of two.
	 */
	boolean nonPow2Supported = false;
	/**
	 * Replaced in the constructor by the queried GL_MAX_TEXTURE_SIZE, and loadTexture caps padded
	 * sizes to it.
	 */
	int maxTextureSize = 256;

	GL10 gl;
	private Context context;

	AssetManager assets;
	BitmapFactory.Options decodeOptions;

	String externalDir;
	String internalDir;

	public TextureManager(Context context, GL10 gl) {
		this.context = context;
		this.gl = gl;
		nonPow2Supported = this.gl.glGetString(GL10.GL_EXTENSIONS).contains("GL_APPLE_texture_2D_limited_npot");

		int[] a = new int[10];
		this.gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, a, 0);
		maxTextureSize = a[0];

		assets = this.context.getAssets();

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; 

		// The context must be a DDMActivity, or this cast throws.
		externalDir = ((DDMActivity)this.context).getDownloadDir();
		internalDir = this.context.getFilesDir().getPath();
	}

	/**
	 * Returns null instead of throwing when the asset is missing, which lets openTexture fall
	 * through to its next candidate.
	 */
	public final InputStream openAsset(String textureFileName) {
		InputStream texInputStream = null;
		try {
			//prefixed with textures folder
			String fullName = "textures/" + textureFileName;
			texInputStream = assets.open(fullName);
		} catch (Exception e) {
			//do not log if not exist
		}
		return texInputStream;
	}

	public final int[] loadTexture(InputStream inputStream, float scale) {
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
		float texScale = scale;
		int bh = bitmap.getHeight();
		int bw = bitmap.getWidth();

		// Layout of the returned array: index 0 is the GL texture name, 1 and 2 are the scaled
		// width and height, and 3 and 4 are the padded texture width and height.
		int[] texId = new int[5];

		//create opengl texture
		this.gl.glGenTextures(1, texId, 0);
		this.gl.glBindTexture(GL10.GL_TEXTURE_2D, texId[0]);

		// Linear filtering without mipmaps. Clamping to the edge keeps sampling near a border from
		// wrapping to the opposite side.
		this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		//calculate scaled width and height
		int w = (int) (bw * texScale);
		int h = (int) (bh * texScale);
		texId[1] = w;
		texId[2] = h;

		// Ensure w and h are power-of-2 dimensions
		int wP2 = w;
		int hP2 = h;
		// Without NPOT support each side is rounded up to the next power of two. A 300x200 image
		// at scale 0.5 gives w=150 and h=100, which pad to 256 and 128.
		if (!nonPow2Supported) {
			wP2 = 1;
			while ( wP2 < w ) wP2 *= 2;
			hP2 = 1;
			while ( hP2 < h ) hP2 *= 2;  
		}

		// Make sure w and h do not exceed the maximum texture size supported by HW
		if (wP2 > maxTextureSize) {
			wP2 = maxTextureSize;
			Log.w("TextureManager, exceed max texture size", "width" + wP2);  
		}
		if (hP2 > maxTextureSize) {
			hP2 = maxTextureSize;
			Log.w("TextureManager, exceed max texture size", "height" + hP2);  
		}
		texId[3] = wP2;
		texId[4] = hP2;

		//scale the bitmap first, then draw it unscaled
		if(scale != 1) {
			int targetBitmapWidth = (int)(bitmap.getWidth()*scale);
			int targetBitmapHeight = (int)(bitmap.getHeight()*scale);
			
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetBitmapWidth, targetBitmapHeight, true);
			bitmap.recycle();
			
			bitmap = scaledBitmap;
			scale = 1f;
		}
		
		Bitmap.Config origConfig = bitmap.getConfig();
		Bitmap workingBitmap = Bitmap.createBitmap(wP2, hP2, origConfig == null ? Bitmap.Config.ARGB_8888 : origConfig);
		Canvas c = new Canvas(workingBitmap);

		// Translating by h and then scaling y by -1 draws the image upside down into the top-left
		// w by h region of the padded bitmap. This matches GL's bottom-up row order.
		c.translate(0, h);
		c.scale(scale, -1 * scale);
		c.drawBitmap(bitmap, 0, 0, paint);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, workingBitmap, 0);
		return texId;
	}	

	final Paint paint = new Paint();
	/**
	 * The density level that openTexture branches on. Only 1 and 3 have a lookup path; any other
	 * value returns a null stream with level 2.
	 */
	int density = 1;

	/**
	 * Open a texture, find the matching texture according to the owner device's density.
	 * The stream (or null) is at index 0, the level found at index 1.
	 */
	public final Object[] openTexture(String texName) {
		Object[] result = new Object[2];
		//set default to xxhdpi
		result[1] = new Integer(2);

		// Assumes a four-character extension, so texture.png splits into texture and .png. A name
		// shorter than four characters throws.
		String textureBaseName = texName.substring(0, texName.length()-4);
		String textureExt = texName.substring(texName.length()-4, texName.length());

		// Density 1 tries the @2x asset, the plain asset, the @2x and then the plain name in the
		// download dir, and finally the @2x name in the internal dir. Download-dir hits report
		// level 2 even for the plain name. If nothing is found, the stream is null and the level
		// stays at the 1 set by the plain-asset attempt.
		if(density == 1) {
			String suffixName = textureBaseName + ScreenAdapter.getSuffix(density);
			String xxhdpi = suffixName + "@2x"+textureExt;
			result[0] = openAsset(xxhdpi);

			if(result[0] == null) {
				//not found xxdpi, llok for xhdpi
				result[1] = new Integer(1);
				result[0] = openAsset(textureBaseName + ScreenAdapter.getSuffix(density) + textureExt); 
			}

			if(result[0] == null) {
				//loook for xxhdpi in the download dir
				String savedFilePath = externalDir + File.separator + xxhdpi;
				File f = new File(savedFilePath);
				if(f.exists()) {
					result[1] = new Integer(2);
					try {
						result[0] = new FileInputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					//look for the name without @2x
					String xxhdpiName = textureBaseName + ScreenAdapter.getSuffix(density) + textureExt;
					savedFilePath = externalDir + File.separator + xxhdpiName;

					f = new File(savedFilePath);
					if(f.exists()) {
						//texture found, set return value
						result[1] = new Integer(2);
						try {
							result[0] = new FileInputStream(f);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}			
			}

			if(result[0] == null) {
				//look for xxdpi in internal files dir
				String savedFilePath = internalDir + File.separator + xxhdpi;
				File f = new File(savedFilePath);
				if(f.exists()) {
					result[1] = new Integer(2);
					try {
						result[0] = new FileInputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		} else if(density == 3) {
			//look for xxhdpi first, then xhdpi

			String suffixName = textureBaseName + ScreenAdapter.getSuffix(density);
			// Density 3 tries its own name in assets and in the download dir. It then tries the
			// density-1 @2x and plain assets, the density-1 @2x and plain names in the download
			// dir, and in the internal dir its own name, the density-1 @2x name and the plain
			// name. @2x and density-3 hits give level 2, plain density-1 hits give level 1, and a
			// total miss leaves level 1.
			String xxhdpi = suffixName + textureExt;
			result[0] = openAsset(xxhdpi);

			if(result[0] == null) {
				//loook for xxhdpi in the download dir
				String savedFilePath = externalDir + File.separator + xxhdpi;
				File f = new File(savedFilePath);
				if(f.exists()) {
					result[1] = new Integer(2);
					try {
						result[0] = new FileInputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			if(result[0] == null) {
				//try retina iPhone style name first: filename@2xext
				String xhdpiBase = textureBaseName + ScreenAdapter.getSuffix(1);
				String xhdpi2x = xhdpiBase+"@2x"+textureExt;
				result[0] = openAsset(xhdpi2x);
			}

			if(result[0] == null) {
				//not found xxdpi, look for xhdpi
				result[1] = new Integer(1);
				result[0] = openAsset(textureBaseName + ScreenAdapter.getSuffix(1) + textureExt); 
			}

			if(result[0] == null) {
				String xhdpiName = textureBaseName + ScreenAdapter.getSuffix(1);
				String xhdpi2x = xhdpiName+"@2x"+textureExt;
				//loook for xhdpi@2x in the download dir
				String savedFilePath = externalDir + File.separator + xhdpi2x;
				File f = new File(savedFilePath);
				if(f.exists()) {
					result[1] = new Integer(2);
				}

				if(!f.exists()) {
					//look for the name without @2x
					String xhdpi = textureBaseName + ScreenAdapter.getSuffix(1) + textureExt; 
					f = new File(externalDir + File.separator + xhdpi);
					if(f.exists()) {
						result[1] = new Integer(1);
					}
				}
				// f is the @2x file when that existed and the plain file otherwise, so only the
				// file that set the level gets opened.
				if(f.exists()) {
					try {
						result[0] = new FileInputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}				
			}

			if(result[0] == null) {
				//look for xxdpi in internal files dir
				String savedFilePath = internalDir + File.separator + xxhdpi;
				File f = new File(savedFilePath);
				if(f.exists()) {
					result[1] = new Integer(2);
				}

				if(!f.exists()) {
					String xhdpiBase = textureBaseName + ScreenAdapter.getSuffix(1);
					String xhdpi2x = xhdpiBase+"@2x"+textureExt;
					String savedFilePath2x = internalDir + File.separator + xhdpi2x;
					f = new File(savedFilePath2x);
					if(f.exists()) {	
						result[1] = new Integer(2);
					}
				}
				if(!f.exists()) {
					String hdpi = textureBaseName + ScreenAdapter.getSuffix(1) + textureExt;
					savedFilePath = internalDir + File.separator + hdpi;
					f = new File(savedFilePath);
					if(f.exists()) {
						result[1] = new Integer(1);
					}				
				}
				if(f.exists()) {
					try {
						result[0] = new FileInputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}	

		// Index 0 may be null. Any stream opened here is not closed here, so whoever reads it must
		// close it.
		return result;
	}
}
