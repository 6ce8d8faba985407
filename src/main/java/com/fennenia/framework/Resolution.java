/*
 * Holds a reference screen size, its width-to-height ratio computed once, and a file-name suffix.
 */
package com.fennenia.framework;

final class Resolution
{
	public int width;
	public int height;
	public float aspect;
	public String suffix;
	
	public Resolution(int width, int height, String suffix) {
		this.width = width;
		this.height = height;
		this.aspect = (float)width / (float)height;
		this.suffix = suffix;
	}
}
