/*
 * Drives native rendering from the GL thread and exposes services back to it. onSurfaceCreated
 * builds the TextureManager and calls nativeInit; onSurfaceChanged derives the device type and
 * scale before nativeResize; onDrawFrame calls nativeRender once the activity reports its videos
 * finished. The capitalized methods delegate to the activity and to the sound, texture and event
 * managers, or post numbered messages to the activity's handler so view work runs there. Touches
 * enter through onTouchEvent, are tracked per pointer in TouchHandler and go out to its listener,
 * while the text-edit flag and text are shared between the touch and text methods.
 */
package com.fennenia.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DDMRenderer implements GLSurfaceView.Renderer, TouchListener {

	/**
	 * Set by this renderer's first onSurfaceCreated. A later one on the same renderer takes the
	 * exit path; a new renderer starts afresh.
	 */
	boolean surfaceCreated = false;
    Context context;

	DDMActivity activity;
	TouchHandler touchHandler;
    SoundManager2 soundManager;
    TextureManager textureManager;
	
	Countable videoRecorder;
	
	EventManager eventManager;

	public DDMRenderer(DDMActivity activity){
        // One object held twice: as the activity for its app methods and as a plain Context.
        this.context = this.activity = activity;

		soundManager = new SoundManager(activity);
		touchHandler = new TouchHandler(this);
		eventManager = new EventManager(activity);
		// The analytics session opens with the renderer; onPause and onResume pause and resume it,
		// and OnExit ends it.
		eventManager.startSession();
	}
	
	/**
	 * Set on each rendered frame, so the pixel-saving methods need one frame drawn past the video
	 * wait, and they must run where this GL context is current.
	 */
	GL10 gl;
	
	/**
	 * Shared frame buffer: allocated on the first GetFrameBuffer call, returned unchanged by later
	 * calls whatever length they ask for, and dropped by CloseVideoRecord so that the next call
	 * allocates it again.
	 */
	byte[] movieFrame = null;
	
	int queueBytes = 0;
	
	//jni callback wrap
	private native void nativeDoCallBack(int callbackId, boolean b);
	
	//key callback wrap
	private native void nativeOnBackKey();
	
	//exit wrap
	private native void nativeExit();
	
	//ddmlib wrap
	private native void nativeInit();
	private native void nativeResize(int width, int height, float ratio);
	private native void nativeRender();
		
	//touch callback wrap
	private native void nativeTouchBegin(int id, int x, int y);
	private native void nativeTouchMove(int id, int x, int y);
	private native void nativeTouchEnd(int id, int x, int y);
	
	//iap callback wrap
	private native void nativeNotifyPurchases(String[] pids);
	private native void nativeOnPurchaseSuccessfully(String pid);
	
	//alert
	public void Alert(String title, String message){
		activity.showMessageLater(title, message);
	}
	
	//video record
    public void BeginCurrentFrame(){
    }
    public void CapturePicture(boolean capture, int width, int height, String path, int callbackId, int pendingId){
    	activity.setCropParams(capture, width, height, path, callbackId, pendingId);
    }
    public void CloseVideoRecord(){
    	movieFrame = null;
    }
    
    //camera view
    public void CreateCameraView(boolean rear, int[] overlays, String[] images, int[] frames, int[] callbackIds){
    	activity.showChoiceLater(rear, overlays, images, frames, callbackIds);
    }
    
    //sound
    public int CreateSound(String path, boolean looping){
    	return soundManager.loadSound(path);
    }

    //text view
    public void DeleteTextEdit(){
		// Handler codes posted by this class: 1 carries ShowTextEdit's TextEditParams, 2 comes
		// from DeleteTextEdit, 3 carries ShowWebView's StringPair, 4 carries a video name with the
		// mode in arg1, 5 follows each resize and 6 comes from RequestExit.
		activity.getHandler().obtainMessage(2).sendToTarget();
		// The flag drops at once, though the handler acts on the message later; textContent keeps
		// the last text read.
		isTextVisible = false;
    }

    //camera view
    public void DestroyCameraView(){
    	activity.hideChoiceLater();
    }

    //for jni call
    void DoCallBack(int callbackId, boolean b){
    	nativeDoCallBack(callbackId, b);
    }
    
    //video record
    public void EndCurrentFrame(){
    }
    
    //analytics
    public void EndTimedEvent(String name){
    	eventManager.endTimedEvent(name);
    }
    
    //vars
    public String  GetAppID(){
    	return activity.getBasePath();
    }
    
    //assets
    public AssetManager  GetAssetManager(){
    	return context.getAssets();
    }

    //camera view
    public int  GetCameraCount(){
    	return Camera.getNumberOfCameras();
    }
    public String  GetDeviceID(){
    	return activity.getAndroidId();
    }
    public int  GetDeviceType(){
    	return deviceType;
    }
    byte[] GetFrameBuffer(int length){
    	if(movieFrame == null){
    		movieFrame = new byte[length];
    	}
		return movieFrame;
    }
    
    //app info
    public String  GetPackageName(){
    	return activity.getPackageName();
    }
    public String  GetPrivateFileDir(){
    	return context.getFilesDir().getPath();
    }
    
    //sound
    public int  GetSoundDuration(int snId){
    	return soundManager.getDuration(snId);
    }
    
    //text view
    public String  GetTextEditValue(){
    	// Returns the text as of the last touch begin or end while the edit was shown, not a live
    	// read; text typed after the last touch is not included until another touch happens.
    	return textContent;
    }
    
    //text view state
    boolean isTextVisible = false;
    String textContent = "";
    
    /**
     * These defaults hold until the first onSurfaceChanged replaces them through
     * calcScaleAndDeviceType.
     */
    int deviceType = 1;
	float scale = 1f;
    
    //texture
    public int[] GetTexture(String texture, boolean retina){
    	// Spaces are stripped from the name first. The retina path gets a stream plus an Integer
    	// factor from openTexture and loads at 2/factor, so factor 2 loads at 1.0 and factor 1 at
    	// 2.0; the other path reads the asset at scale 1. A missing texture is logged and yields
    	// five zeros.
    	int ret[];
    	texture = texture.replace(" ", "");
		if(retina){
			Object[] rs = textureManager.openTexture(texture);
			if(rs[0] != null){
				//app texture use 2x
				ret = textureManager.loadTexture((InputStream)rs[0], (float)2/(Integer)rs[1]);
			}
			else{
				Log.e("texture mannager, failed to", "textures/" + texture);
				ret = new int[5];
			}
		}
		else{
			InputStream is = textureManager.openAsset(texture);
			if(is != null){
				ret = textureManager.loadTexture(is, 1);
			}
			else{
				Log.e("texture mannager, failed to", texture);
				ret = new int[5];
			}
		}
    	return ret;
    }
    
    //sound
    public int  GetVolumeLevel(int snId, boolean android){
    	return soundManager.getVolume(snId);
    }
    
    public void GotoCrossPromoScene(){
    	activity.showCrossPromo();
    }

    //camera view
    public boolean  IsBackCamera(){
    	return activity.isBackCamera();
    }
    public boolean  IsFrontCamera(){
    	return activity.isFrontCamera();
    }
    
    //sound
    public boolean  IsSoundPlaying(int snId, boolean android){
    	return soundManager.isActive(snId);
    }
    
    //texture
    public boolean  IsTextureExist(String textureName){
		// Opens the texture only to test it and closes the stream at once; a failed close is
		// ignored and the texture still counts as found.
		Object[] rs = textureManager.openTexture(textureName.replace(" ", ""));
		if(rs[0] == null)
			return false;
		try {
			((InputStream)rs[0]).close();
		} catch (IOException e) {
		}
    	return true;
    }
    
    //apps
    public void LaunchApp(String appId){
    	activity.openApp(appId);
    }
    
    //analytics
    public void LogEvent(String name){
    	eventManager.logEvent(name);
    }

    //network
    public boolean  NetworkExists(){
    	return NetworkUtil.isNetworkAvailable(activity);
    }
    
    //iap
    public void NotifyPurchases(String[] pids){
        nativeNotifyPurchases(pids);
    }
    
    //key callback wrap
    void OnBackKey(){
    	nativeOnBackKey();
    }

    //exit wrap
	void OnExit() {
		nativeExit();
		eventManager.endSession();
	}

	//network
	void OnNetworkStatusChanged(boolean connected, String networkType) {
		eventManager.postSavedEvents(connected);
	}

	//iap callback
	public void OnPurchaseSuccessfull(String pid){
    	nativeOnPurchaseSuccessfully(pid);
	}

	//touch callback
	@Override
	public void OnTouchBegin(int id, int x, int y) {
		// GetTextEditValue never reads the edit itself, so these refreshes are what keep
		// textContent current.
		if(isTextVisible){
			textContent = activity.getInputText();
		}
		nativeTouchBegin(id, x, y);
	}

	@Override
	public void OnTouchEnd(int id, int x, int y) {
		if(isTextVisible){
			textContent = activity.getInputText();
		}
		nativeTouchEnd(id, x, y);
	}

	@Override
	public void OnTouchMove(int id, int x, int y) {
		nativeTouchMove(id, x, y);
	}

	//sound
    public void PlaySound(int snId, boolean android, int delay, boolean loop){
    	soundManager.playAfter(snId, android, delay, loop);
    }

    //video
    public void PlayVideo(String videoName, int mode){
		Message msg = activity.getHandler().obtainMessage(4, videoName);
		msg.arg1 = mode;
		msg.sendToTarget();
    }
    
    //video record
    public void RecordCurrentFrame(){
    }
    
    //sound
    public void ReleaseSound(int snId, boolean android){
    	soundManager.releaseSound(snId);
    }

    //exit
    public void RequestExit(){
    	activity.getHandler().obtainMessage(6).sendToTarget();
    }
    
    //iap
    public void RequestPurchase(String name){
		activity.noop();
    }
    
    //texture
    public void SaveGLPixelsToJpg(int x, int y, int width, int height, int newWidth, int newHeight, String fullpath){
    	Log.i("DDMRenderer","savetexturetojpg:"+x+","+y+","+width+","+height+","+fullpath);
	    saveGLPixelsToFile(x, y, width, height, newWidth, newHeight, fullpath, Bitmap.CompressFormat.JPEG);
    }
	/**
	 * Reads width x height RGBA pixels from the origin. createBitmap then crops the top-left
	 * outWidth x outHeight of the unflipped bitmap, which holds GL's bottom rows, and flips the
	 * crop with a -1 y scale. An outWidth or outHeight larger than width or height makes
	 * createBitmap throw IllegalArgumentException. Write errors are only printed.
	 */
	public void SaveGLPixelsToPng(int width, int height, int outWidth, int outHeight, String name) {
		Log.i("DDMRenderer", "savetexturetopng:" + width + "," + height + ","
				+ outWidth + "," + outHeight + "," + name);
		ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
		buf.order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);

		Bitmap saveBmp = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		// GL_RGBA bytes match ARGB_8888's in-memory byte order, so the buffer copies without
		// swapping channels.
		saveBmp.copyPixelsFromBuffer(buf);

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap savebmp2 = Bitmap.createBitmap(saveBmp, 0, 0, outWidth, outHeight, matrix, true);

		try {
			FileOutputStream fos = new FileOutputStream(name);
			savebmp2.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    //multi touch
    public void SetMultiTouchEnabled(boolean b){
    	// Read by onTouchEvent for every event from a pointer other than id 0.
    	touchHandler.multiTouchEnabled = b;
    }
    
    //text view
    public void SetTextEditColor(int color){
    	activity.updateTextColor(color);
    }
    public void SetTextEditFont(int size, boolean bold){
    	activity.updateTextFont(size, bold);
    }
    
    //sound
    public void SetVolume(int snId, boolean android, float vol){
    	soundManager.setVolume(snId, vol);
    }
    
    //keyboard
    public void ShowKeyboard(boolean show){
    	activity.showKeyboard(show);
    }

    //text view
    public void ShowTextEdit(int x, int y, int width, int height,
            String text, String placeHold, int fontSize, int color, String fontName, int maxLength){
		TextEditParams params = new TextEditParams();
		params.left = x;
		params.top = y;
		params.width = width;
		params.height = height;
		params.text = text;
		params.hint = placeHold;
		params.fontSize = fontSize;
		params.color = color;
		params.fontPath = fontName;
		params.maxLength = maxLength;
		
		// Posting returns at once, so ShowTextEdit finishes before the handler has handled the
		// message.
		activity.getHandler().obtainMessage(1, params).sendToTarget();
		
		isTextVisible = true;
    }
    
    //web view
    public void ShowWebView(String path, String link){

		Message msg = activity.getHandler().obtainMessage(3);
		StringPair pair = new StringPair();
		pair.first = path;
		pair.second = link;
		msg.obj = pair;
		msg.sendToTarget();
    }
    
    //analytics
    public void StartTimedEvent(String name){
    	eventManager.startTimedEvent(name);
    }
    
    //video record
    public int  StartVideoRecord(String filename, String codec, int width, int height){
        videoRecorder = activity.getSession();
    	return videoRecorder.count();
    }
    
    //sound
    public void StartVolumeDetect(int snId, boolean android){
    	soundManager.startVolumeDetect(snId);
    }
    
    //audio record
    public void StartWavRecorder(String path){
    	activity.startWavRecorder(path); 
    }

    //sound
    public void StopSound(int snId, boolean android){
    	soundManager.cancel(snId);
    }
    
    //audio record
    public void StopWavRecorder(){ 
    	activity.stopWavRecorder();
    }

    //texture
    public boolean SupportNpotTexture(){
    	return textureManager.nonPow2Supported;
    }
    
    //camera view
    public void SwitchCamera(){
    	activity.switchCamera();
    }

    //camera view
    public void TakeCurrentPicture(String path, int callbackId, boolean front, int x, int y){
    	activity.takePicture(path, callbackId, front, x, y);
    }

   //internal methods:
    
    void calcScaleAndDeviceType(int width, int height){
    	// Must run before the density assignment and nativeResize in onSurfaceChanged, since both
    	// read the deviceType set here.
    	deviceType = activity.getDeviceScale();
    	activity.isTrial();
    	scale = ScreenAdapter.getScale(width, height, deviceType);
    }

	@Override
	public void onDrawFrame(GL10 gl) {
		
    	// Until the activity's videos finish, each frame sleeps 100 ms on the GL thread and
    	// returns early, which skips pending sounds and nativeRender and leaves gl unset;
    	// continuous rendering makes this a poll about ten times a second.
    	if(!activity.hasFinishedVideos()){
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
    		return;
    	}

		// Queued sound work runs here on the GL thread, before the native frame.
		soundManager.processPending();
		
		this.gl = gl;
		
		nativeRender();
    }
    
    void onPause(){
    	eventManager.pauseSession();
    	soundManager.pause();
    }

   void onResume(){
    	eventManager.resumeSession();
    	soundManager.resume();
    }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
    	Log.e("DDM", "onSurfaceChanged");
    	calcScaleAndDeviceType(width, height);
    	
    	// textureManager exists by now because GLSurfaceView calls onSurfaceCreated before
    	// onSurfaceChanged.
    	textureManager.density = deviceType;
    	
    	activity.isTrial();
		// The native side gets the width and height scaled by device type, plus the scale factor
		// computed above.
		nativeResize(ScreenAdapter.scaleWidth(width, deviceType, 1f),
				ScreenAdapter.scaleHeight(height, deviceType, 1f), scale);
		activity.getHandler().obtainMessage(5).sendToTarget();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// On the first call, TextureManager is created with this GL context before nativeInit
		// runs.
		if(!surfaceCreated){
			//init texture manager
			textureManager = new TextureManager(context, gl);
			nativeInit();
			Log.d("DDM", "onSurfaceCreated");
			surfaceCreated = true;
		}
		else{
			Log.d("DDM", "surface losed");
			RequestExit();
		}
	}

    
    /**
     * Maps the event's pointer index to a stable pointer id, stores that pointer's position in
     * TouchHandler and reports it to the listener; every event is consumed.
     */
    public boolean onTouchEvent(MotionEvent evt) {
    	
		TouchHandler hander = touchHandler;
		
		int action = evt.getAction();
		int act = action & MotionEvent.ACTION_MASK;
		// The pointer index lives in bits 8 to 15: action 0x0105 masks to 5, which is
		// ACTION_POINTER_DOWN, with index 1.
		int inx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int id = evt.getPointerId(inx);
		
        switch (act) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        	
        	//secondary pointers are ignored unless multi touch is enabled
    		if(id != 0 && !hander.multiTouchEnabled)return true;
        	
            // Pointer ids index the TouchHandler arrays directly, so every id must fall within
            // their length.
            hander.touchDown[id] = true;
            hander.touchX[id] = (int) evt.getX(inx);
            hander.touchY[id] = (int) evt.getY(inx);
            
            if (hander.listener != null)
                hander.listener.OnTouchBegin(id, (int)hander.touchX[id], (int)hander.touchY[id]);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
        	
    		if(id != 0 && !hander.multiTouchEnabled)return true;
        	
    		// Only a pointer recorded as down reports an end, so an up for a pointer whose down
    		// was skipped produces nothing.
    		if(hander.touchDown[id]){
                hander.touchDown[id] = false;
                hander.touchX[id] = (int) evt.getX(inx);
                hander.touchY[id] = (int) evt.getY(inx);
                if (hander.listener != null)
                    hander.listener.OnTouchEnd(id, (int)hander.touchX[id], (int)hander.touchY[id]);
    		}
            
            break;

        case MotionEvent.ACTION_MOVE:
    		// For a move, the index bits are zero, so id belongs to the first pointer; the loop
    		// then reports each pointer in the event, reading its id and position by index.
    		if(id != 0 && !hander.multiTouchEnabled)return true;
    		
        	for(int i = 0, count = evt.getPointerCount(); i < count; i++){
                id = evt.getPointerId(i);
                hander.touchX[id] = (int) evt.getX(i);
                hander.touchY[id] = (int) evt.getY(i);
                
                if (hander.listener != null)
                    hander.listener.OnTouchMove(id, (int)hander.touchX[id], (int)hander.touchY[id]);
        	}
        	break;
        }    	
        
    	return true;
    	
    }
    
    /**
     * Reads w x h RGBA pixels at (x, y), swaps the rows because GL's first row is the bottom one,
     * copies them into an ARGB_8888 bitmap and rescales when nw x nh differs. Errors opening or
     * writing the file are printed, not thrown.
     */
    void saveGLPixelsToFile(int x, int y, 
    						int w, int h,
    						int nw, int nh,
    						String name, Bitmap.CompressFormat type){
    	
    	int width = w;
    	int height = h;
    	int rowBufferSize = 4 * width;
		
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.nativeOrder());
        gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
        
        byte[] pixels = new byte[width * height * 4];
        buf.get(pixels);

        //flip rows vertically
        byte tempBuffer;
        // Swaps row i with row height-1-i across the top half; a height of 5 swaps 0 with 4 and 1
        // with 3, and leaves row 2 in place.
        for (int i = 0; i < (height / 2); i++) {
            for (int j = 0; j < rowBufferSize; j++) {
                tempBuffer = pixels[i * rowBufferSize + j];
                pixels[i * rowBufferSize + j] = pixels[(height - i - 1) * rowBufferSize + j];
                pixels[(height - i - 1) * rowBufferSize + j] = tempBuffer;
            }
        }
                
		Bitmap bmp =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
		
		if(w != nw || h != nh){
			Bitmap old = bmp;
			
			bmp = Bitmap.createScaledBitmap(bmp, nw, nh, true);
			
			// The unscaled copy is freed once the scaled one exists.
			old.recycle();
		}
		
		

		try {
			FileOutputStream fos = new FileOutputStream(name);
			// Quality 100 matters for JPEG; PNG is lossless and ignores it.
			bmp.compress(type, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
}
