package com.fennenia.framework;

public final class LayoutIds { //holds the layout ids
	
	public static final int videoPlayer = 0x7f030002;
	public static final int webPage = 0x7f030003;
}
