/*
 * Fits the screen to one of three reference resolutions, using 1-based indexes. Each method
 * subtracts 1 before reading the array.
 */
package com.fennenia.framework;

public final class ScreenAdapter {
	static Resolution[] resolutions = { new Resolution(960, 640, ""),
			new Resolution(1024, 768, "-ipad"),
			new Resolution(1136, 640, "-ip5") };
	
	public static float getScale(int w, int h, int index) {
		float scale; 
		
		float aspect = (float) w / (float) h;
		
		// A wider screen scales by height, else by width, so the scaled reference fits inside the
		// screen.
		if(aspect > resolutions[index - 1].aspect) {
			scale = (float)h / (float)resolutions[index - 1].height;
		} else {
			scale = (float)w / (float)resolutions[index - 1].width;			
		}
		
		return scale;
	}
	
	//picks the resolution (skipping the second one) that leaves the least unused screen area
	public static int getDeviceIndex(int w, int h) {

		// Starts at the full screen area; for a 1136x640 screen, index 1 leaves 112640 pixels and
		// index 3 leaves 0, so 3 is returned.
		int leftover = w * h;
		int index = 0;
		float scale;
		
		for (int i = 0; i < resolutions.length; i++) {
			if (i != 1) {
				scale = getScale(w, h, i + 1);
				int newWidth = scaleWidth(w, i + 1, scale);
				int newHeight = scaleHeight(h, i + 1, scale);
				int leftover2 = ((w * h) - (newWidth * newHeight));
					
				if (leftover2 < leftover) {
					index = i;
					leftover = leftover2;				
				}
			}
		}

		return index + 1;
	}
	
	public static int scaleWidth(int w, int index, float scale) {
		float newWidth = resolutions[index - 1].width * scale;
		// Within one pixel, the exact screen size is returned to avoid float rounding down.
		if(Math.abs(w -newWidth) < 1) {
			return w;
		}
		
		return (int)newWidth;
	}

	public static int scaleHeight(int h, int index, float scale) {
		float newHeight = resolutions[index - 1].height * scale;
		
		if(Math.abs(h - newHeight) < 1) {
			return h;
		}
		return (int) newHeight;
	}
	
	public static String getSuffix(int index) {	
		return resolutions[index -1].suffix;
	}
}
