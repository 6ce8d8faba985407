package com.fennenia.framework;

/*
 * items that have a counter need to be able to return their count
 */

public interface Countable {

	public int count();
}
