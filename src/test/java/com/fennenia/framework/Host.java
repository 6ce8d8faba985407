/*
 * Runs MainActivity under Robolectric the way the host process does and records everything printed
 * to System.err as the engine's calls. launch clears that record, builds the activity, reloads the
 * config and idles the main looper. start then ends the loading video and hands the renderer a
 * fake GL surface, so a session begins. engine() is only meaningful after launch, which installs
 * the redirect. gl builds a GL10 proxy that answers the few calls the renderer uses.
 */
package com.fennenia.framework;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

/**
 * Test helper: runs MainActivity as the host does and plays the engine's part, reading what the
 * engine stand-in prints.
 */
final class Host {
	/**
	 * Shared by every test in the JVM; each launch, including the one inside start, empties it, so
	 * engine() holds only output since the latest launch.
	 */
	private static final ByteArrayOutputStream engineOut = new ByteArrayOutputStream();

	static {
		// Native graphics looks up its JNI classes once, at first use. Doing that here, on the main
		// thread, keeps it off the icon loaders' pool threads, where the lookup can fail and abort.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));
	}

	/** The activity launched, as after a fresh process start. */
	static MainActivity launch() {
		engineOut.reset();
		// Autoflush, so each line is readable as soon as it is printed.
		System.setErr(new PrintStream(engineOut, true));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Statics outlive a test in the same JVM; a new process reads the config at first use.
		AppConfig.loadConfig();
		// Reset on each launch so a configUrl written by a test, such as CrossPromoTest's, is
		// used.
		a.resources.baseUrl = AppConfig.getConfigUrl();
		idle();
		return a;
	}

	/** Launched, the loading video ended and the GL surface ready: the session has started. */
	static MainActivity start() {
		MainActivity a = launch();
		endVideo(a);
		surfaceReady(a, gl(1024, "GL_OES_x", 0xFF000000));
		return a;
	}

	static void endVideo(DDMActivity a) {
		VideoView v = a.videoPlayer.videoView;
		// Calls the completion listener directly, as if the video had finished.
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		idle();
	}

	static void surfaceReady(DDMActivity a, GL10 gl) {
		// Created before changed, as the GL thread does, with the view's own size.
		a.glView.renderer.onSurfaceCreated(gl, null);
		a.glView.renderer.onSurfaceChanged(gl, a.glView.getWidth(), a.glView.getHeight());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the engine stand-in printed since launch. */
	static String engine() {
		return engineOut.toString();
	}

	/** A GL10 as the GL thread hands it: max texture size, extensions, and a frame of one colour. */
	static GL10 gl(int maxSize, String extensions, int argb) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "glGetString":
						return extensions;
					case "glGetIntegerv":
						((int[]) args[1])[(Integer) args[2]] = maxSize;
						break;
					case "glGenTextures":
						((int[]) args[1])[(Integer) args[2]] = 5;
						break;
					case "glReadPixels":
						ByteBuffer buf = (ByteBuffer) args[6];
						while (buf.hasRemaining())
							buf.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb)
									.put((byte) (argb >> 24));
						buf.rewind();
						break;
					}
					// Every other call returns null; a GL10 method with a primitive return type
					// would throw when null is unboxed.
					return null;
				});
	}
}
