package com.fennenia.framework;

public final class LayoutIds { //holds the layout ids
	
	public static final int layoutOne = 0x7f030002;
	public static final int layoutTwo = 0x7f030003;
}
