package com.fennenia.framework;

interface TouchListener {
	//parameter index helps distinguish between fingers
	void OnTouchBegin(int index, int x, int y);
	void OnTouchEnd(int index, int x, int y);
	void OnTouchMove(int index, int x, int y);
}
