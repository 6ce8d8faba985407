/*
 * Runs the game's full-screen activity. It builds an absolute-position root layout, sizes and
 * centres a GL surface view with a screen-dependent scale, and places video, web, camera,
 * text-field and promo views over it. Startup plays a loading video, and a session starts when the
 * second video finishes or is skipped. Failed downloads are collected and retried in rounds, and
 * the outcome is posted to the main-thread handler as message 8, 9 or 10. Images from the camera
 * or gallery are cropped and then reported to the GL view by callback id.
 */
package com.fennenia.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBasePath(), the remote root used when retrying missing files. As the
 * DownloadListener, the activity receives onComplete and onFailed from its DownloadQueue.
 */
public abstract class DDMActivity extends Activity implements DownloadListener {
	// Preferences
	AppPreferences preferences;

	private static final byte[] keyBytes = new byte[] { 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };
	// Controls
	CrossPromoView overlayView = null;
	/**
	 * Every overlay is added to this layout. Inserts at index 1 put a view directly above the
	 * bottom child.
	 */
	AbsoluteLayout rootLayout;
	CameraOverlay choiceView;
	DDMGLSurfaceView glView;
	WebPageView webOverlay;
	VideoPlayerView videoPlayer;
	EditText inputField;

	/**
	 * Callback id passed to playVideo. It is sent as true to the GL view when that video finishes,
	 * and 0 means none is pending.
	 */
	int pendingEvent = 0;
	/**
	 * Reported as true once a crop succeeds. It is set by setCropParams and reset to -1 by the
	 * local crop fallback.
	 */
	int callbackId;
	/**
	 * Reported as true when the camera, picker or crop returns anything but RESULT_OK, but only
	 * while it is positive.
	 */
	int pendingId;
	/**
	 * Output size of the cropped image. The crop fallback reads it directly.
	 */
	int targetWidth;
	int targetHeight;
	/**
	 * Holds the callback id given to takePicture.
	 */
	int pendingIndex;

	/**
	 * Margins that centre the GL view on screen. They are added to scaled game coordinates to get
	 * screen pixels.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Reaching exactly 2 starts the session. Because the counter only grows, startSession runs at
	 * most once.
	 */
	private int videoFinishCount = 0;
	/**
	 * Screen index from ScreenAdapter.getDeviceIndex. It stays 0 until onCreate sets it.
	 */
	private int deviceScale = 0;
	/**
	 * Image shown after the first video finishes. startSession removes it.
	 */
	private View placeholderView;

	String capturePath;
	String outputPath;
	private com.android.vending.licensing.g licenseChecker;
	/**
	 * External storage path, set in onCreate. The temporary capture and crop files live here.
	 */
	private String storageDir;
	protected DownloadQueue resources;

	public static DDMActivity instance;
	/**
	 * Counts retry rounds of downloadMissingResources. After three rounds, message 10 is posted
	 * instead.
	 */
	int retryCount = 0;
	/**
	 * Server paths that failed to download, waiting for the next retry round.
	 */
	List pendingFiles = new ArrayList();
	/**
	 * Bound to the main looper, so the download callbacks can post messages 8, 9 and 10 from any
	 * thread.
	 */
	private final Handler handler = new MessageHandler(this,
			Looper.getMainLooper());
	/**
	 * Game-to-screen factor from ScreenAdapter.getScale. It is 1 until addGlView computes it.
	 */
	float scale = 1.0F;

	/**
	 * While true, onPause ends the whole process. addGlView clears it when the EGL context can be
	 * preserved.
	 */
	boolean finishOnPause = true;

	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);

	/**
	 * Registers the connectivity receiver, runs the rating prompt, and counts uses. A stored
	 * rating count of -2 turns the prompt off for good. Otherwise the count is incremented on
	 * every session, and the prompt appears when the old value is a multiple of 5 and the device
	 * is online. For example, 0 or 5 shows it and 3 does not.
	 */
	private void startSession() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity broadcasts are only received once a session has started.
		registerReceiver(connectivityReceiver, intentFilter);
		int playCount = preferences.getRateIt();
		if (playCount != -2) {
			preferences.setRateIt(playCount + 1);
			if (playCount % 5 == 0 && NetworkUtil.isConnected(this)) {
				final String options[] = { "Yes, rate it!",
						"Don't ask again", "Remind me later" };

				new AlertDialog.Builder(this)
						.setTitle("Enjoying Moose Math?")
						.setIcon(DrawableIds.appIcon)
						.setItems(options, new ExitDialogListener(this))
						.create().show();
			}
		}

		// The use count is kept separately from the rating count and grows on every session.
		int useCount = preferences.getUseCount();
		preferences.setUseCount(useCount+1);

		if (placeholderView != null) {
			DeleteSubView(placeholderView);
			placeholderView = null;
		}
	}

	/**
	 * Detects network use on this thread through StrictMode, stops the GL view, finishes, then
	 * ends the process with System.exit(0). Nothing after a call to this runs.
	 */
	private void exitGame() {
		Log.w("ExitGame", "ExitGame");
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().build();
		StrictMode.setThreadPolicy(policy);
		if (glView != null)
			glView.exit();
		finish();
		System.exit(0);
		return;
	}

	/**
	 * Reads the static instance, so onCreate must already have run.
	 */
	protected static Countable getSession() {
		return instance.preferences;
	}

	/**
	 * Above API 18 this uses the real display size, which includes system bars. Older versions
	 * fall back to getMetrics, whose size can leave the bars out.
	 */
	private void readScreenSize(android.graphics.Point outSize) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			getWindowManager().getDefaultDisplay().getRealSize(outSize);
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			outSize.x = metrics.widthPixels;
			outSize.y = metrics.heightPixels;
		}
	}

	/**
	 * Sizes the GL view with ScreenAdapter and centres it. For example, a 1920-pixel-wide screen
	 * with a scaled width of 1800 gives offsetX = (1920 - 1800) / 2 = 60. It relies on
	 * deviceScale, which must already be set.
	 */
	private void addGlView() {
		Point sz = new Point();
		readScreenSize(sz);
		scale = ScreenAdapter
				.getScale(sz.x, sz.y, deviceScale);
		int w = ScreenAdapter.scaleWidth(sz.x, deviceScale, scale);
		int h = ScreenAdapter.scaleHeight(sz.y, deviceScale, scale);
		offsetX = (sz.x - w) / 2;
		offsetY = (sz.y - h) / 2;
		glView = new DDMGLSurfaceView(getBaseContext(), this);
		glView.setBackgroundColor(Color.TRANSPARENT);
		// With the EGL context kept across pauses, a pause no longer has to end the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			glView.setPreserveEGLContextOnPause(true);
			finishOnPause = false;
		}
		Log.w("onCreate", "onCreate");
		android.widget.AbsoluteLayout.LayoutParams layoutMain = new android.widget.AbsoluteLayout.LayoutParams(
				w, h, offsetX, offsetY);
		rootLayout.addView(glView, layoutMain);
	}

	/**
	 * First tries the external crop activity at request code 102, asking for a 1:1 aspect and a
	 * width-by-height JPEG written to out. If starting it throws, the fallback decodes the image,
	 * scales it to cover the target size, crops the centre, and writes it to outputPath. The
	 * fallback reads the targetWidth, targetHeight and outputPath fields rather than the
	 * arguments, and reports callbackId itself.
	 */
	private void cropImage(Uri inputUri, String out, int width, int height) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(inputUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", width);
			cropIntent.putExtra("outputY", height);
			cropIntent.putExtra("outputFormat",
					android.graphics.Bitmap.CompressFormat.JPEG.toString());
			cropIntent.putExtra("noFaceDetection", true);
			cropIntent.putExtra("return-data", false);
			File tmp = new File(out);
			// Creates the output file beforehand so the Uri given to the crop activity points to
			// an existing file.
			if (!tmp.exists())
				try {
					tmp.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			cropIntent.putExtra("output", Uri.fromFile(tmp));
			startActivityForResult(cropIntent, 102);
		} catch (Exception e) {
			// no crop activity available: scale and crop the image here
			android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(inputUri
					.getPath());
			// A content Uri has no usable file path, so the resolver is queried and column 1 is
			// read as the file path.
			if (bitmap == null) {
				Cursor _cursor = getContentResolver().query(inputUri, null,
						null, null, null);
				_cursor.moveToFirst();
				String path = _cursor.getString(1);
				_cursor.close();
				bitmap = BitmapFactory.decodeFile(path);
			}
			String dest = outputPath;
			int w = targetWidth;
			int h = targetHeight;
			int srcW = bitmap.getWidth();
			int srcH = bitmap.getHeight();
			// Scales so both sides cover the target. For example, 400x300 into 100x100 gives 40000
			// > 30000, so the width becomes 400*100/300 = 133 and the height 100. The wider branch
			// then crops from x = (133-100)/2 = 16.
			if (srcW * h > srcH * w) {
				srcW = srcW * h / srcH;
				srcH = h;
			} else {
				srcH = srcH * w / srcW;
				srcW = w;
			}
			android.graphics.Bitmap scaledBitmap = Bitmap.createScaledBitmap(
					bitmap, srcW, srcH, true);
			android.graphics.Bitmap dstBitmap;
			if (srcW > w) {
				dstBitmap = android.graphics.Bitmap.createBitmap(scaledBitmap,
						(srcW - w) / 2, 0, w, h);
			} else {
				dstBitmap = android.graphics.Bitmap.createBitmap(scaledBitmap,
						0, (srcH - h) / 2, w, h);
			}
			scaledBitmap.recycle();
			try {
				FileOutputStream outStream = new FileOutputStream(dest);
				dstBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG,
						100, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Clears both ids after reporting, so a later non-OK result cannot report pendingId
			// again.
			glView.sendCallbackTrue(callbackId);
			callbackId = -1;
			pendingId = -1;
		}
	}

	/**
	 * While online with an idle queue, the config file is downloaded again if it is missing or at
	 * least getUpdateFrequencyInHours() hours old. The GL view is told about every change.
	 */
	static void handleConnectivityChange(DDMActivity activity,
			boolean connected, String networkInfo) {
		DownloadQueue queue = activity.resources;
		// Skipped while the queue is already loading the config.
		if (connected && !queue.loadingConfig) {
			int refreshHours = AppConfig.getUpdateFrequencyInHours();
			String configPath = queue.folder + File.separator
					+ "DuckConfigAndroid.plist";
			File configFile = new File(configPath);
			if (configFile.exists()) {
				// Age is measured in whole hours by integer division. With a 24-hour interval, 30
				// hours triggers a download and 23.9 hours counts as 23 and does not.
				long lastModified = configFile.lastModified();
				// download the config again once it is older than the refresh interval
				if (refreshHours <= (new Date().getTime() - lastModified) / 3600000L) {
					queue.enqueue("DuckConfigAndroid.plist",
							"DuckConfigAndroid.plist");
				}
			} else {
				queue.enqueue("DuckConfigAndroid.plist",
						"DuckConfigAndroid.plist");
			}
		}
		// The GL view hears about both going online and going offline.
		if (activity.glView != null) {
			activity.glView.notifyNetworkStatus(connected, networkInfo);
		}
	}

	static void startWavRecorder(String path) {
		WavRecorder.startRecording(path);
	}

	public static String marketUrl(String packageName) {
		return "market://details?id=" + packageName;
	}

	private void showAlert(String title, String msg) {
		(new android.app.AlertDialog.Builder(this)).setTitle(title).setMessage(msg)
				.setIcon(DrawableIds.appIcon).setPositiveButton("Okay", null)
				.create().show();
	}

	static void stopWavRecorder() {
		WavRecorder.stopRecording();
	}

	/**
	 * Always false in this class.
	 */
	public static boolean isTrial() {
		return false;
	}

	public static void noop() {
	}

	/**
	 * Does nothing on API 18 and below. It is called in onCreate and again each time the window
	 * regains focus.
	 */
	final void hideSystemUi() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			rootLayout.setSystemUiVisibility(5894);
		}
	}

	/**
	 * Copies and clears pendingFiles before enqueueing, so failures in this round collect afresh.
	 * Files already on disk are skipped, and if nothing is pending afterwards, message 8 is posted
	 * at once. Offline, message 9 is posted without using up a round or the list. For example,
	 * with retryCount at 2 the third round runs, and the next call posts 10.
	 */
	private void downloadMissingResources() {
		if (retryCount < 3) {
			if (NetworkUtil.isConnected(this)) {
				List missingFiles = new ArrayList(pendingFiles);
				pendingFiles.clear();
				retryCount++;
				String dir = resources.folder;
				String remoteBase = getBasePath();
				for (Iterator iterator = missingFiles
						.iterator(); iterator.hasNext();) {
					String singleFilePath = (String) iterator.next();
					String fullPath = dir + File.separator + singleFilePath;
					File f = new File(fullPath);
					if (f.exists())
						continue;
					// The remote URL is the subclass base path plus "/" and the relative path.
					String fullremoteUrl = remoteBase + "/" + singleFilePath;
					resources.enqueue(fullremoteUrl, singleFilePath);
				}

				if (!resources.hasPending())
					handler.obtainMessage(8).sendToTarget();
			} else {
				handler.obtainMessage(9).sendToTarget();
			}
		} else {
			handler.obtainMessage(10).sendToTarget();
		}
	}

	public void DeleteSubView(View view) {
		rootLayout.removeView(view);
	}

	/**
	 * Maps game units to screen pixels the same way as the GL view. For example, width 200 at
	 * scale 1.5 is 300 px, and left 10 becomes 15 + offsetX. The text size is half the pixel
	 * height, the hint is shown in italics, and length limits and asset fonts apply only when set.
	 * The field is inserted at index 1 and given focus with the keyboard forced open.
	 */
	public final EditText createTextField(TextEditParams params) {
		int w;
		int h;
		int x;
		int y;
		EditText editText = new EditText(this);
		editText.setText(params.hint);
		editText.setVisibility(View.VISIBLE);
		editText.setSingleLine();
		editText.setBackgroundColor(Color.TRANSPARENT);
		w = (int) (params.width * scale);
		h = (int) (params.height * scale);
		x = (int) (params.left * scale) + offsetX;
		y = (int) (params.top * scale) + offsetY;
		String hintPlaceHolderString = "<i>" + params.hint + "</i>";
		editText.setHint(Html.fromHtml(hintPlaceHolderString));
		editText.setText(params.text);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h/2);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setGravity(params.gravity);
		if (params.maxLength > 0) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(
					params.maxLength);
			editText.setFilters(FilterArray);
		}
		editText.setPadding((int) (6f * scale), 0, (int) (6f * scale), 0);
		if (params.fontPath != null && !params.fontPath.isEmpty()) {
			Typeface customTypeface = Typeface.createFromAsset(getAssets(),
					params.fontPath);
			editText.setTypeface(customTypeface);
		}
		// The editor-action listener receives the same params used to build the field.
		editText.setOnEditorActionListener(new SearchActionListener(this, params));
		AbsoluteLayout.LayoutParams layoutEt = new AbsoluteLayout.LayoutParams(
				w, h, x, y);
		rootLayout.addView(editText, 1, layoutEt);
		editText.requestFocus(); // need focus in order to receive text events
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED); // without this, the software keyboard
		// is not shown
		return editText;
	}

	/**
	 * A click on an overlay is reported to the GL view as false.
	 */
	final void onOverlayClicked(int callbackId) {
		glView.sendCallbackFalse(callbackId);
	}

	public abstract String getBasePath();

	public final int getDeviceScale() {
		return deviceScale;
	}

	/**
	 * Internal files directory plus "Downloads". onCreate passes it to the DownloadQueue.
	 */
	final String getDownloadDir() {
		return getFilesDir().getPath() + File.separator + "Downloads";
	}

	/**
	 * Acts only once the queue has drained. It retries collected failures if there are any,
	 * otherwise it posts message 8.
	 */
	@Override
	public final void onComplete() {
		if (!resources.hasPending())
			if (pendingFiles.size() > 0)
				downloadMissingResources();
			else
				handler.obtainMessage(8).sendToTarget();
	}

	/**
	 * Acts only while there is no GL view. It stores the app's versionCode (0 if the lookup fails)
	 * and the downloaded flag, then adds the GL view. The placeholder is brought forward so it
	 * still covers the new view.
	 */
	final void markResourcesDownloaded() {
		int version = 0;
		if (glView == null) {
			Log.i("DDMActivity", "download finished");
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor ed = preferences.prefs.edit();
			ed.putInt(versionKey, version);
			ed.putBoolean(downloadedKey, true);
			// commit writes synchronously, so the flag is stored before the GL view is added.
			ed.commit();
			addGlView();
			if (placeholderView != null) {
				rootLayout.bringChildToFront(placeholderView);
			}
		}
	}

	/**
	 * Removes the player and counts the finish. The first finish shows a full-screen placeholder
	 * image, and the second starts the session. Any pending callback is then reported as true, and
	 * GL touch is restored.
	 */
	public final void onVideoFinished() {
		if (videoPlayer != null) {
			DeleteSubView(videoPlayer.view);
			videoPlayer = null;
			videoFinishCount++;
			if (videoFinishCount == 2) {
				startSession();
			} else if (videoFinishCount == 1) {
				if (placeholderView == null) {
					ImageView imgView = new ImageView(this);
					imgView.setImageResource(DrawableIds.placeholderImage);
					placeholderView = imgView;
					android.widget.AbsoluteLayout.LayoutParams tmpLayoutParams = new android.widget.AbsoluteLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							0, 0);
					rootLayout.addView(placeholderView, tmpLayoutParams);
				}
			}
			if (pendingEvent != 0) {
				glView.sendCallbackTrue(pendingEvent);
				pendingEvent = 0;
			}
			videoPlayer = null;
			if (glView != null)
				glView.enableTouch();
		} else {
			Log.e("DDMAcivity", "no video finish error");
		}
	}

	/**
	 * True once two videos have finished or been skipped.
	 */
	public final boolean hasFinishedVideos() {
		return videoFinishCount >= 2;
	}

	/**
	 * Request codes are 100 for capture, 101 for pick and 102 for crop. Any result other than
	 * RESULT_OK reports pendingId instead. Capture and pick both crop into cropedTmp.jpg, and
	 * the crop result is then moved to outputPath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 100, 101 and 102 are handled here; any other code goes to the
		// superclass.
		if (100 != requestCode && 101 != requestCode && 102 != requestCode)
			super.onActivityResult(requestCode, resultCode, data);
		else if (resultCode != RESULT_OK) {
			if (pendingId > 0) {
				glView.sendCallbackTrue(pendingId);
				pendingId = -1;
			}
		} else {
			String tmppath = storageDir + File.separator + "cropedTmp.jpg";
			switch (requestCode) {
			case 100:
				File imgFile = new File(capturePath);
				cropImage(Uri.fromFile(imgFile), tmppath, targetWidth,
						targetHeight);
				break;

			case 101:
				// The picker returns the chosen image's Uri in the result intent.
				Uri selectedImage = data.getData();
				cropImage(selectedImage, tmppath, targetWidth, targetHeight);
				break;

			case 102:
				// callbackId is not reset here, unlike in the local crop fallback.
				FileUtils.moveFile(tmppath, outputPath);
				glView.sendCallbackTrue(callbackId);
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Window flags are set before setContentView, as the platform requires. deviceScale is
	 * computed before addGlView reads it. The loading video uses callback id 0, so nothing is
	 * reported when it ends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		instance = this;
		storageDir = Environment.getExternalStorageDirectory().getPath();
		preferences = new AppPreferences(this);
		rootLayout = new AbsoluteLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		hideSystemUi();
		resources = new DownloadQueue(AppConfig.getConfigUrl(),
				getDownloadDir(), this);
		android.graphics.Point size = new android.graphics.Point();
		readScreenSize(size);
		deviceScale = ScreenAdapter.getDeviceIndex(size.x, size.y);
		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout, lp);
		addGlView();
		playVideo("Loading-ip5.mp4", 0,
				false);
	}

	/**
	 * No menu items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * exitGame ends the process here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null)
			licenseChecker.a();
		exitGame();
	}

	/**
	 * The back key goes to the first layer present: the web overlay (back in its history, or close
	 * it), the promo overlay, the video (stopped and treated as finished), the GL view, and
	 * finally exit. Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webOverlay != null) {
				if (webOverlay.webView.canGoBack()) {
					webOverlay.webView.goBack();
				} else {
					closeWebOverlay();
				}
			} else if (overlayView != null) {
				closeOverlay();
			} else if (videoPlayer != null) {
				videoPlayer.videoView.stopPlayback();
				onVideoFinished();
			} else if (glView != null) {
				glView.handleBackKey();
			} else {
				exitGame();
			}

			result = true;

			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * When finishOnPause is still true, a pause ends the process.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.w("onPause", "onPause");
		if (glView != null)
			glView.onPause();
		if (finishOnPause)
			exitGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (glView != null)
			glView.onResume();
		Log.w("onResume", "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			hideSystemUi();
	}

	/**
	 * Requires webOverlay to be non-null.
	 */
	public final void closeWebOverlay() {
		DeleteSubView(webOverlay.view);
		webOverlay = null;
	}

	/**
	 * Counts a skip toward starting the session. It does not remove the player or send
	 * pendingEvent.
	 */
	public final void onVideoSkipped() {
		videoFinishCount++;
		if (videoFinishCount == 2)
			startSession();
	}

	/**
	 * Failures are only retried once the queue has nothing pending.
	 */
	@Override
	public final void onFailed(String pathOnServer) {
		pendingFiles.add(pathOnServer);

		if (!resources.hasPending())
			downloadMissingResources();
	}

	/**
	 * Resumes the GL renderer after the promo overlay is removed.
	 */
	final void closeOverlay() {
		if (overlayView != null) {
			rootLayout.removeView(overlayView);
			overlayView = null;
			glView.renderer.onResume();
		}
	}

	final void showMessage(String title, String msg) {
		(new android.app.AlertDialog.Builder(this)).setTitle(title).setMessage(msg)
				.setIcon(DrawableIds.appIcon).setPositiveButton("Okay", null)
				.create().show();
	}

	/**
	 * Calls the superclass lifecycle steps directly, then onDestroy, which ends the process.
	 */
	public final void shutdown() {
		super.onPause();
		super.onStop();
		onDestroy();
	}

	/**
	 * Each of these posts a Runnable with runOnUiThread, so they can be called from a thread other
	 * than the UI thread.
	 */
	final void showKeyboard(boolean show) {
		runOnUiThread(new SoftInputRunnable(this, show));
	}

	final void showChoiceLater(boolean rear, int overlays[], String[] images,
			int frames[], int callbackIds[]) {
		runOnUiThread(new PermissionResultRunnable(this, rear, overlays,
				images, frames, callbackIds));
	}

	final void hideChoiceLater() {
		runOnUiThread(new LayoutRefreshRunnable(this));
	}

	public final void updateTextFont(int size, boolean bold) {
		runOnUiThread(new TextSizeRunnable(this, size, bold));
	}

	/**
	 * A URL filename while offline only shows an alert. Otherwise the player fills the screen in
	 * front and GL touch stays off until it finishes.
	 */
	public final void playVideo(String filename, int callbackId, boolean skip) {
		if ((filename.contains("http://") || filename.contains("https://"))
				&& !NetworkUtil.isConnected(this)) {
			showAlert("No Internet Connection",
					"Come check us out again when you have internet!");
		} else {
			android.widget.AbsoluteLayout.LayoutParams tmp = new android.widget.AbsoluteLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
			videoPlayer = new VideoPlayerView(filename, this, skip);
			rootLayout.addView(videoPlayer.view, tmp);
			rootLayout.bringChildToFront(videoPlayer.view);
			if (glView != null)
				glView.disableTouch();
		}
		// Stored in both branches, so the next video finish reports it.
		pendingEvent = callbackId;
	}

	protected final void openMarket(String packageName) {
		Intent i = new Intent("android.intent.action.VIEW");
		i.setData(Uri.parse(marketUrl(packageName)));
		startActivity(i);
	}

	public final void showMessageLater(String title, String msg) {
		runOnUiThread(new PairActionRunnable(this, title, msg));
	}

	/**
	 * Tries the package, then the same name with "free" appended, and launches the first launcher
	 * activity found. If neither is installed, the store page for the original name opens. If a
	 * package is installed but has no launcher activity, nothing happens.
	 */
	public final void openApp(String packageName) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		if (pkgInfo == null) {
			// fall back to the free edition of the app
			try {
				pkgInfo = getPackageManager().getPackageInfo(
						packageName + "free", 0);
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			}
		}
		if (pkgInfo != null) {
			Intent resolveIntent = new Intent("android.intent.action.MAIN",
					null);
			resolveIntent.addCategory("android.intent.category.LAUNCHER");
			resolveIntent.setPackage(pkgInfo.packageName);
			List resolveInfoList = getPackageManager().queryIntentActivities(
					resolveIntent, 0);
			ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null
					: (ResolveInfo) resolveInfoList.iterator().next();
			if (resolveinfo != null) {
				String pkgName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				ComponentName cn = new ComponentName(pkgName, className);
				intent.setComponent(cn);
				startActivity(intent);
			}
		} else {
			Intent i = new Intent("android.intent.action.VIEW");
			i.setData(Uri.parse(marketUrl(packageName)));
			startActivity(i);
		}
	}

	/**
	 * Falls back to a fixed string when the platform returns no id.
	 */
	public final String getAndroidId() {
		String androidId = Settings.Secure.getString(getContentResolver(),
				"android_id");
		if (androidId == null) {
			androidId = "UnkonwnDevice";
		}
		return androidId;
	}

	/**
	 * Needs a connection; offline, only an alert is shown.
	 */
	public final void showWebOverlay(String path, String host) {
		if (NetworkUtil.isConnected(this)) {
			android.widget.AbsoluteLayout.LayoutParams tmp = new android.widget.AbsoluteLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
			webOverlay = new WebPageView(path, host, this);
			rootLayout.addView(webOverlay.view, tmp);
			rootLayout.bringChildToFront(webOverlay.view);
		} else {
			showAlert("No Internet Connection",
					"Come check us out again when you have internet!");
		}
	}

	/**
	 * Returns the trimmed text, or "" when there is no field.
	 */
	final String getInputText() {
		String text = "";
		if (inputField != null)
			text = inputField.getText().toString().trim();
		return text;
	}

	/**
	 * pendingIndex holds callbackId until the capture callback runs. Coordinates are rounded to
	 * the nearest pixel and shifted by the GL offset, so y=7 at scale 1.5 gives 11 + offsetY.
	 */
	final void takePicture(String camPath, int callbackId, boolean front,
			int x, int y) {
		pendingIndex = callbackId;
		int tmpX = (int) (x * scale + 0.5 + offsetX);
		int tmpY = (int) (y * scale + 0.5 + offsetY);
		choiceView.cameraView.capture(camPath, front, tmpX, tmpY,
				new PendingValueCallback(this));
	}

	/**
	 * Unlike showMessage, the Okay button here runs RetryDialogListener.
	 */
	final void showDialogAction(String title, String content) {
		(new android.app.AlertDialog.Builder(this)).setTitle(title)
				.setMessage(content).setIcon(DrawableIds.appIcon)
				.setPositiveButton("Okay", new RetryDialogListener(this))
				.create().show();
	}

	/**
	 * Capture writes to capturedTmp.jpg under external storage at request code 100, and pick uses
	 * code 101. onActivityResult then hands either image to cropImage.
	 */
	final void captureOrPickImage(boolean isCapture) {
		if (isCapture) {
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			capturePath = storageDir + File.separator + "capturedTmp.jpg";
			File imgFile = new File(capturePath);
			try {
				imgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cameraIntent.putExtra("output", Uri.fromFile(imgFile));
			startActivityForResult(cameraIntent, 100);
		} else {
			Intent photoPickerIntent = new Intent(
					"android.intent.action.PICK");
			photoPickerIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(photoPickerIntent, 101);
		}
	}

	/**
	 * Stores the crop target and callback ids before the capture or pick starts, because
	 * onActivityResult and cropImage read them later.
	 */
	final void setCropParams(boolean isCapture, int width, int height,
			String path, int callbackCode, int pendingCallbackCode) {
		outputPath = path;
		targetWidth = width;
		targetHeight = height;
		callbackId = callbackCode;
		pendingId = pendingCallbackCode;
		runOnUiThread(new BooleanActivityRunnable(this, isCapture));
	}

	/**
	 * The overlay gets scale and offsets so it can map game coordinates the way the GL view does.
	 * It is inserted at index 1.
	 */
	final void showChoiceView(boolean rear, int overlays[], String images[],
			int frames[], int callbackIds[]) {
		choiceView = new CameraOverlay(this, rear, overlays, images, frames,
				callbackIds, scale, offsetX, offsetY);
		android.widget.AbsoluteLayout.LayoutParams layoutParam = new android.widget.AbsoluteLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
		rootLayout.addView(choiceView.rootLayout, 1, layoutParam);
	}

	/**
	 * Requires a choice view to be shown.
	 */
	final boolean isFrontCamera() {
		return choiceView.cameraView.isFrontCamera();
	}

	final boolean isBackCamera() {
		return choiceView.cameraView.isBackCamera();
	}

	final void switchCamera() {
		runOnUiThread(new ViewUpdateRunnable(this));
	}

	/**
	 * The camera is released before the overlay is removed.
	 */
	final void hideChoiceView() {
		if (choiceView != null) {
			choiceView.cameraView.releaseCamera();
			rootLayout.removeView(choiceView.rootLayout);
			choiceView = null;
		}
	}

	public final void updateTextColor(int color) {
		runOnUiThread(new TextColorRunnable(this, color));
	}

	final void showCrossPromo() {
		runOnUiThread(new CrossPromoRunnable(this));
	}

	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Both keys are written by markResourcesDownloaded.
	 */
	static final String downloadedKey = "mustHaveResourceDownloaded";
	static final String versionKey = "mustHaveResourceDownloadedVersion";

	static {
		// A failure to load fmod is ignored, but a failure to load Framework is not caught and
		// fails class initialisation.
		try {
			System.loadLibrary("fmod");
		} catch (Throwable e) {

		}
		System.loadLibrary("Framework");
	}

}
