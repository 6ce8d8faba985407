/*
 * Drives the camera features through the renderer's bridge methods on a 1280x1024 landscape mdpi
 * screen. One test covers the in-app CameraOverlay: layout, button callbacks, switching between
 * fake cameras, capture from a preview frame, and teardown. The others cover the system camera and
 * picker intents, with crop done by another activity or in the app. Each test starts a session
 * with Host.start and checks callbacks in the engine output.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1024dp-land-mdpi")
public class CameraTest {

	/**
	 * Registers a fake camera so Camera.getNumberOfCameras and getCameraInfo see it.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Test
	public void cameraOverlayPreviewSwitchAndPicture() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		r.CreateCameraView(true, new int[] { 0, 1 }, new String[] { "frame.png", "shutter.png" },
				new int[] { 10, 20, 100, 40, 0, 0, 16, 16 }, new int[] { -1, 42 });
		Host.idle();
		CameraOverlay overlay = a.choiceView;
		assertSame(overlay.rootLayout, a.rootLayout.getChildAt(1));
		// 1.3333 is 1280 / 960, and 85 is (1024 - 640 * 1.3333) / 2 = 85.3, truncated.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) overlay.overlayLayout.getChildAt(0)
				.getLayoutParams();
		assertEquals(13, lp.x); // 10 * 1.3333, rounded
		assertEquals(27, lp.y);
		assertEquals(134, lp.width);
		// the overlay container sits between the bars of offsetY 85
		assertEquals(85, ((AbsoluteLayout.LayoutParams) overlay.overlayLayout.getLayoutParams()).y);
		overlay.overlayLayout.getChildAt(1).performClick();
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 42 false"));
		// Child 0, given -1 in the last array, gets no click listener, while child 1 reports 42.
		assertFalse(overlay.overlayLayout.getChildAt(0).hasOnClickListeners());

		assertEquals(2, r.GetCameraCount());
		// Asking for the rear camera searches from id 1 (front), finds no match and falls back to
		// id 0, which is back.
		assertTrue(r.IsBackCamera());
		// update toggles from back to front, reopening id 1.
		r.SwitchCamera();
		Host.idle();
		assertTrue(r.IsFrontCamera());
		assertFalse(r.IsBackCamera());

		Camera camera = overlay.cameraView.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is w*h luma bytes plus half as many interleaved chroma bytes; all zeros
		// here.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		File picture = new File(a.getFilesDir(), "shot.jpg");
		r.TakeCurrentPicture(picture.getPath(), 11, true, 10, 20);
		// margins: 10 * 1.3333 + 0.5 + offsetX 0 = 13, 20 * 1.3333 + 0.5 + offsetY 85 = 112
		Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
		// Each margin is cut from both sides, so the width loses 2 * 13 and the height 2 * 112.
		assertEquals(overlay.cameraView.getWidth() - 26, saved.getWidth());
		assertEquals(overlay.cameraView.getHeight() - 224, saved.getHeight());
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 11 true"));
		r.TakeCurrentPicture(picture.getPath(), 0, true, 10, 20);
		// split gives one piece more than the number of matches, so a second capture with id 0
		// must not repeat callback 11.
		assertEquals(1, Host.engine().split("nativeDoCallBack 11 true").length - 1);

		r.DestroyCameraView();
		Host.idle();
		assertNull(a.choiceView);
		// DestroyCameraView releases the camera as well as removing the overlay.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(-1, a.rootLayout.indexOfChild(overlay.rootLayout));
	}

	@Test
	public void captureThenCropLandsAtOutputPath() throws Exception {
		MainActivity a = Host.start();
		File out = new File(a.getFilesDir(), "photo.jpg");
		a.glView.renderer.CapturePicture(true, 100, 100, out.getPath(), 21, 22);
		Host.idle();
		ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
		assertEquals(100, capture.requestCode);
		shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(102, crop.requestCode);
		Uri cropped = crop.intent.getParcelableExtra("output");
		try (FileOutputStream f = new FileOutputStream(cropped.getPath())) {
			f.write(new byte[] { 1, 2, 3 });
		}
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The three bytes written to the crop output have reached the requested path.
		assertEquals(3, out.length());
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 21 true"));

		a.glView.renderer.CapturePicture(false, 100, 100, out.getPath(), 23, 24);
		Host.idle();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick reports the second id, 24.
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 24 true"));

		a.glView.renderer.CreateCameraView(true, new int[0], new String[0], new int[0], new int[0]);
		Host.idle();
		// No cameras are registered in this test, so open returns early and facing stays -1.
		assertFalse(a.glView.renderer.IsBackCamera()); // no camera faces either way
	}

	@Test
	public void withoutCropActivityImageIsCroppedHere() throws Exception {
		MainActivity a = Host.start();
		File src = new File(a.getFilesDir(), "big.png");
		try (FileOutputStream f = new FileOutputStream(src)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		File out = new File(a.getFilesDir(), "thumb.jpg");
		a.glView.renderer.CapturePicture(false, 300, 200, out.getPath(), 31, 32);
		Host.idle();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Intents now resolve only to known activities, so no crop activity is found and the app
		// crops the 800x600 image itself to the requested 300x200.
		shadowOf(a.getApplication()).checkActivities(true);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		Bitmap thumb = BitmapFactory.decodeFile(out.getPath());
		assertEquals(300, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 31 true"));
	}
}
