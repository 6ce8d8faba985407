/*
 * Exposes the app's drawable resource ids as public constants; LaunchTest, for one, checks the
 * placeholder image against placeholderImage.
 */
package com.fennenia.framework;

public final class DrawableIds { //holds the drawable ids

	public static final int appIcon = R.drawable.app_icon;
	public static final int placeholderImage = R.drawable.placeholder_image;
	public static final int headerBackground = R.drawable.header_background;
	public static final int closeIcon = R.drawable.close_icon;
	public static final int bannerImage = R.drawable.banner_image;
	public static final int dialogIcon = R.drawable.dialog_icon;
}
