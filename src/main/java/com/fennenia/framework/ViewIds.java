package com.fennenia.framework;

public final class ViewIds {

	 public static final int idOne = 0x7f090000; //btnPlay
	 public static final int idTwo = 0x7f090004; //cbSound
	 public static final int idThree = 0x7f090002; //nobBars
	 public static final int idFour = 0x7f090003; //nobVolume
}
