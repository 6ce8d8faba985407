/*
 * Stores a touch listener and per-pointer x, y and down state for up to 10 pointers.
 */
package com.fennenia.framework;

public final class TouchHandler  {

	TouchListener listener;
	
	boolean multiTouchEnabled = false;
	
	float[] touchX = new float[10];
	float[] touchY = new float[10];
	
	boolean[] touchDown = new boolean[10];

	public TouchHandler(TouchListener listener)
	{
		this.listener = listener;
	}
}
