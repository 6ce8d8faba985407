/*
 * A mutable holder for two strings, both null until set.
 */
package com.fennenia.framework;

final class StringPair {

	public String first, second;
	
	public StringPair()
	{
		
	}
}
