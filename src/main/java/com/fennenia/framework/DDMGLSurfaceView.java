/*
 * Sets up an OpenGL ES 1 surface rendered by a DDMRenderer and passes the activity's callbacks,
 * network changes, back key, exit and lifecycle calls on to it; touches reach the renderer only
 * while touch is enabled.
 */
package com.fennenia.framework;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

final class DDMGLSurfaceView extends GLSurfaceView {

	DDMRenderer renderer;
	private boolean touchEnabled = true;
	
	public DDMGLSurfaceView(Context context, DDMActivity activity) {
		super(context);
		setEGLContextClientVersion(1);
		// Eight bits each of red, green, blue and alpha, with no depth or stencil buffer.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		renderer = new DDMRenderer(activity);
		setRenderer(renderer);
	}

	public final void disableTouch() {
		touchEnabled = false;
	}

	public final void sendCallbackTrue(int callbackId) {
		renderer.DoCallBack(callbackId, true);
	}

	public final void notifyNetworkStatus(boolean connected, String networkType) {
		renderer.OnNetworkStatusChanged(connected, networkType);
	}

	public final void enableTouch() {
		touchEnabled = true;
	}

	public final void sendCallbackFalse(int callbackId) {
		renderer.DoCallBack(callbackId, false);
	}

	public final void exit() {
		renderer.OnExit();
	}

	public final void handleBackKey() {
		renderer.OnBackKey();
	}

    @Override
    public final void onPause() {
    	// The GL thread pauses first, then the renderer's session and sound.
    	super.onPause();
    	renderer.onPause();
    }

    @Override
    public final void onResume() {
    	renderer.onResume();
    	super.onResume();
    }
    
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(touchEnabled){
    		return renderer.onTouchEvent(event);
    	}
		// Disabled touches are still consumed, so nothing else receives them.
		return true;
	}

}
