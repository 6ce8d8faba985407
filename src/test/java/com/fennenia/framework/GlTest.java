/*
 * Tests the renderer's bridge against the fake GL10 from Host.gl. It covers texture lookup,
 * scaling and power-of-two padding, NPOT support and the size cap, touch forwarding, pixel
 * readback to PNG and JPEG, device and app info, and the video-record counters. GetTexture answers
 * {texture id, width, height, texture width, texture height}, and the id is always the fake's 5.
 * The class default is a 1920x1080 mdpi screen, and one test overrides it with 960x640.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class GlTest {

	private static void png(File f, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@Config(qualifiers = "w960dp-h640dp-land-mdpi")
	public void texturesAtDensityOneComeFromAssetsPadded() {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		// A 960x640 screen reports device type 1; 1920x1080 reports 3.
		assertEquals(1, r.GetDeviceType());
		// Spaces in names are ignored, and the asset's 48x48 is padded to 64x64 because the
		// default extension string has no NPOT support. A missing texture gives five zeros.
		assertArrayEquals(new int[] { 5, 48, 48, 64, 64 }, r.GetTexture("icn_med_ framework.png", true));
		assertArrayEquals(new int[] { 5, 48, 48, 64, 64 }, r.GetTexture("icn_med_framework@2x.png", false));
		assertArrayEquals(new int[5], r.GetTexture("nothing.png", true));
		assertArrayEquals(new int[5], r.GetTexture("nothing.png", false));
		assertFalse(r.SupportNpotTexture());
		assertTrue(r.IsTextureExist("icn_med_frame work.png"));
		assertFalse(r.IsTextureExist("nothing.png"));
	}

	@Test
	public void texturesAtDensityThreeFromDownloadAndFilesFolders() throws Exception {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		assertEquals(3, r.GetDeviceType());
		png(new File(a.getDownloadDir(), "bg.png"), 10, 6);
		png(new File(a.getFilesDir(), "panel.png"), 5, 5);
		png(new File(a.getDownloadDir(), "hud-ip5.png"), 40, 30);
		// plain names count as level 1 and load at twice their size
		assertArrayEquals(new int[] { 5, 20, 12, 32, 16 }, r.GetTexture("bg.png", true));
		// panel.png comes from the files folder: 5x5 doubles to 10x10 and pads to 16x16.
		assertArrayEquals(new int[] { 5, 10, 10, 16, 16 }, r.GetTexture("panel.png", true));
		// hud.png resolves to hud-ip5.png, which is not doubled: 40x30 pads to 64x32.
		assertArrayEquals(new int[] { 5, 40, 30, 64, 32 }, r.GetTexture("hud.png", true));
		assertTrue(r.IsTextureExist("bg.png"));
		assertTrue(r.IsTextureExist("panel.png"));
	}

	@Test
	public void npotAndSizeCap() throws Exception {
		MainActivity a = Host.launch();
		Host.endVideo(a);
		// Maximum texture size 16 and the NPOT extension: 40x6 gets a 16-wide texture and keeps
		// height 6 unpadded.
		Host.surfaceReady(a, Host.gl(16, "GL_APPLE_texture_2D_limited_npot", 0));
		png(new File(a.getDownloadDir(), "wide-ip5.png"), 40, 6);
		assertTrue(a.glView.renderer.SupportNpotTexture());
		assertArrayEquals(new int[] { 5, 40, 6, 16, 6 }, a.glView.renderer.GetTexture("wide.png", true));
	}

	/**
	 * Builds a MotionEvent with one pointer per x,y pair, the ids running 0, 1, and so on.
	 */
	private static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachEngine() {
		MainActivity a = Host.start();
		DDMGLSurfaceView v = a.glView;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		assertTrue(Host.engine().contains("engine: nativeTouchBegin 0 10 20"));
		// With multi-touch off, a second finger is not reported.
		assertFalse(Host.engine().contains("nativeTouchBegin 1"));

		a.glView.renderer.SetMultiTouchEnabled(true);
		v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 12, 22, 32, 42));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 22, 33, 43));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 13, 23));
		String engine = Host.engine();
		assertTrue(engine.contains("engine: nativeTouchBegin 1 30 40"));
		assertTrue(engine.contains("engine: nativeTouchMove 0 12 22\nengine: nativeTouchMove 1 32 42"));
		assertTrue(engine.contains("engine: nativeTouchEnd 1 33 43"));
		assertTrue(engine.contains("engine: nativeTouchEnd 0 13 23"));

		// a touch copies the open text field's text for the engine
		a.glView.renderer.ShowTextEdit(0, 0, 100, 40, "", "", 12, 0, "", 0);
		Host.idle();
		a.inputField.setText(" typed ");
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		// The field's text is trimmed: " typed " becomes "typed".
		assertEquals("typed", a.glView.renderer.GetTextEditValue());
	}

	@Test
	public void pngScreenshotOfDrawnFrame() throws Exception {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		// The fake fills every readback with this colour, written in R, G, B, A byte order, so the
		// decoded pixel matches.
		r.onDrawFrame(Host.gl(1024, "", 0xFF33CC33));
		File shot = new File(a.getFilesDir(), "shot.png");
		r.SaveGLPixelsToPng(8, 6, 4, 3, shot.getPath());
		Bitmap b = BitmapFactory.decodeFile(shot.getPath());
		// The saved image takes the last two size arguments: 4x3 here, and 5 wide for the JPEG.
		assertEquals(4, b.getWidth());
		assertEquals(3, b.getHeight());
		assertEquals(0xFF33CC33, b.getPixel(1, 1));
		File jpg = new File(a.getFilesDir(), "shot.jpg");
		r.SaveGLPixelsToJpg(0, 0, 10, 8, 5, 4, jpg.getPath());
		assertEquals(5, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
	}

	@Test
	public void deviceAndAppInfo() {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		assertEquals("framework", r.GetAppID());
		// This string is returned while ANDROID_ID is unset.
		assertEquals("UnkonwnDevice", r.GetDeviceID());
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", r.GetDeviceID());
		assertEquals("com.fennenia.framework", r.GetPackageName());
		assertEquals(a.getFilesDir().getPath(), r.GetPrivateFileDir());
		assertNotNull(r.GetAssetManager());
		assertTrue(r.NetworkExists());
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(r.NetworkExists());

		byte[] frame = r.GetFrameBuffer(16);
		// A larger request still returns the same buffer; only after CloseVideoRecord is a new one
		// of the requested size made.
		assertSame(frame, r.GetFrameBuffer(32));
		r.CloseVideoRecord();
		assertEquals(32, r.GetFrameBuffer(32).length);
	}

	@Test
	public void startVideoRecordAnswersSessionCount() {
		MainActivity a = Host.start();
		assertEquals(1, a.glView.renderer.StartVideoRecord("movie.mp4", "h264", 320, 240));
		Host.start();
		// A second session in the same process counts 2, and DDMActivity.instance now refers to
		// the newer activity.
		assertEquals(2, DDMActivity.instance.glView.renderer.StartVideoRecord("movie.mp4", "h264", 320, 240));
	}
}
