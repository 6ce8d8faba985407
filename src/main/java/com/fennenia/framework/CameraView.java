/*
 * Shows a camera preview on a SurfaceView and keeps the newest NV21 preview frame so capture can
 * turn it into a cropped, optionally mirrored JPEG. The constructor opens a camera at once.
 * surfaceCreated attaches the preview when the surface appears, and open attaches it itself when a
 * camera is reopened while the surface is alive. update must release the current camera before
 * opening the other one. releaseCamera also drops the stored frame, so capture does nothing until
 * a new frame arrives.
 */
package com.fennenia.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview for CameraOverlay, on the back camera when rear is set, else the front one.
 * capture saves the latest preview frame as this view shows it.
 */
final class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	/**
	 * Stays -1 until a camera opens, so with no cameras both isFrontCamera and isBackCamera answer
	 * false and camera stays null.
	 */
	private int facing = -1;
	private byte[] frame;
	private SurfaceHolder surface;

	CameraView(Context context, boolean rear) {
		super(context);
		getHolder().addCallback(this);
		open(rear ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Opens the last camera facing that way, else camera 0.
	 */
	private void open(int wanted) {
		if (Camera.getNumberOfCameras() == 0)
			return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = Camera.getNumberOfCameras();
		// The loop stops at id 1 at the latest, so camera 0 is used whatever its facing when no
		// higher id matches. Example with back at 0 and front at 1: asking for front, --id gives
		// 1, which matches; asking for back, 1 fails, --id gives 0 and the loop ends on 0.
		while (--id > 0) {
			Camera.getCameraInfo(id, info);
			if (info.facing == wanted)
				break;
		}
		// Re-read for the chosen id, because when the loop falls through to 0, info still holds
		// the last camera checked; facing must describe the camera actually opened.
		Camera.getCameraInfo(id, info);
		facing = info.facing;
		camera = Camera.open(id);
		camera.setPreviewCallback(this);
		// When the surface already exists, surfaceCreated will not be called again, so the preview
		// is started here.
		if (surface != null)
			surfaceCreated(surface);
	}

	final void update() {
		releaseCamera();
		// Toggles the camera: front asks for back, and anything else (back, or no camera at -1)
		// asks for front.
		open(isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	final boolean isFrontCamera() {
		return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	final boolean isBackCamera() {
		return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	final void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first so onPreviewFrame stops storing frames from a camera
			// that is going away.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			frame = null;
		}
	}

	/**
	 * Saves the part of the view inside margins x (left and right) and y (top and bottom) as a
	 * JPEG at path, mirrored when front, then calls the listener. Nothing is saved before the
	 * first preview frame.
	 */
	final void capture(String path, boolean front, int x, int y, PictureSavedListener listener) {
		if (frame == null)
			return;
		// camera is non-null whenever frame is, since releaseCamera clears both together.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Bitmap shot = toBitmap(frame, size.width, size.height);
		// Scaling to the view size puts x and y in view pixels; the crop keeps getWidth() - 2x by
		// getHeight() - 2y, e.g. 1000x800 with margins 13 and 112 gives 974x576.
		Bitmap seen = Bitmap.createScaledBitmap(shot, getWidth(), getHeight(), true);
		Matrix mirror = new Matrix();
		// preScale(-1, 1) flips left to right; createBitmap applies it to the cropped region.
		if (front)
			mirror.preScale(-1, 1);
		Bitmap picture = Bitmap.createBitmap(seen, x, y, getWidth() - 2 * x,
				getHeight() - 2 * y, mirror, true);
		try {
			FileOutputStream out = new FileOutputStream(path);
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			// On a write failure the listener is not called.
			e.printStackTrace();
			return;
		}
		listener.onPictureSaved();
	}

	/**
	 * Converts an NV21 preview frame (the camera's default format) to a bitmap.
	 */
	private static Bitmap toBitmap(byte[] nv21, int w, int h) {
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int y = nv21[j * w + i] & 0xFF;
				// The chroma plane starts after the w*h luma bytes, and each 2x2 block of pixels
				// shares one V,U pair stored V first. Example w=4: pixel i=3, j=1 reads luma at 7
				// and its pair at 16 + 0*4 + 2 = 18.
				int uv = w * h + (j / 2) * w + (i & ~1);
				int v = (nv21[uv] & 0xFF) - 128;
				int u = (nv21[uv + 1] & 0xFF) - 128;
				// The usual YUV-to-RGB factors, with each channel clamped to 0..255.
				int r = Math.max(0, Math.min(255, y + (int) (1.402f * v)));
				int g = Math.max(0, Math.min(255, y - (int) (0.344f * u + 0.714f * v)));
				int b = Math.max(0, Math.min(255, y + (int) (1.772f * u)));
				argb[j * w + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera cam) {
		frame = data;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
	}
}
