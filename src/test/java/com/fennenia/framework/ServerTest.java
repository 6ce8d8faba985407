/*
 * Tests analytics posting, offline saving and resending, config refresh and the download queue
 * against a StubServer on a free local port that serves a temp folder. Before each test a config
 * is written into the app's Downloads folder, pointing configUrl and analyticsUrl at that server,
 * so Host.start picks it up. Downloads and some posts run on other threads, so those results are
 * polled with waitFor, while session posts on exit are checked at once.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private StubServer server;
	private File served;
	private File downloads;

	/**
	 * Each test gets its own served folder and a free port (0), so tests do not share files or a
	 * listener.
	 */
	@Before
	public void serve() throws Exception {
		served = Files.createTempDirectory("served").toFile();
		server = new StubServer(0, served);
		downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Downloads");
		downloads.mkdirs();
		// a config downloaded earlier points the app at this test's server
		Files.writeString(new File(downloads, "DuckConfigAndroid.plist").toPath(), config("framework", 24));
	}

	@After
	public void stop() {
		server.stop();
	}

	private String config(String path, int hours) {
		String url = "http://127.0.0.1:" + server.port() + "/";
		return "<plist version=\"1.0\"><dict><key>configUrl</key><string>" + url + path + "</string>"
				+ "<key>updateFrequencyInHours</key><integer>" + hours + "</integer>"
				+ "<key>analyticsUrl</key><string>" + url + "analytics</string>"
				+ "<key>analyticsRefresh</key><integer>1</integer></dict></plist>";
	}

	/**
	 * Polls up to 100 times every 50 ms, about 5 seconds, then asserts once more so that a timeout
	 * fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Changing the network info alone notifies no one; the broadcast lets the app's receivers
	 * react, and idle runs them on the main looper.
	 */
	private static void network(DDMActivity a, boolean online) {
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
	}

	/**
	 * Where a session that could not be posted is saved for later.
	 */
	private static File savedEvents(DDMActivity a) {
		return new File(a.getFilesDir(), "events.txt");
	}

	@Test
	public void sessionSummaryIsPosted() throws Exception {
		long started = System.currentTimeMillis();
		// The start time in the Session line is parsed with Double.parseDouble, so a comma decimal
		// under a German locale would fail it.
		Locale.setDefault(Locale.GERMANY); // the summary reads the same in any locale
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		r.LogEvent("tap");
		r.LogEvent("tap");
		a.onPause();
		Thread.sleep(300); // a pause before the timed event is not taken off it
		a.onResume();
		r.StartTimedEvent("level");
		Thread.sleep(1100);
		r.EndTimedEvent("level");
		a.glView.exit();
		assertEquals(1, server.events.size());
		String[] lines = server.events.get(0).split("\n");
		assertTrue(lines[0].startsWith("Session\t1\tframework-a\t"));
		// Field 5 of the Session line is the start time in seconds and must be within 1 of when
		// the test began.
		assertEquals(started / 1000d, Double.parseDouble(lines[0].split("\t")[5]), 1);
		assertTrue(lines[1].startsWith("App\tframework-a\t"));
		assertTrue(lines[2].startsWith("Device\t"));
		// Two logs of the same event are counted in one line with an empty third field.
		assertTrue(server.events.get(0).contains("\ntap\t2\t\n"));
		// The timed event ran 1100 ms and is expected as 1 in the third field; the earlier 300 ms
		// pause came before its start.
		assertTrue(server.events.get(0).contains("\nlevel\t1\t1\n"));
		// The post went through, so nothing is saved to disk.
		assertFalse(savedEvents(a).exists());

		// App and Device lines go only when they changed.
		Host.start().glView.exit();
		assertEquals(2, server.events.size());
		// The second session's App line is dropped because nothing about the app changed since the
		// first.
		assertFalse(server.events.get(1).contains("\nApp\t"));
	}

	@Test
	public void offlineSessionIsSavedThenPostedWhenOnline() throws Exception {
		MainActivity a = Host.start();
		a.glView.renderer.LogEvent("offline");
		network(a, false);
		a.glView.exit();
		// Offline, the exit writes the session to disk and posts nothing.
		assertTrue(new String(Files.readAllBytes(savedEvents(a).toPath())).contains("offline\t1\t"));
		assertTrue(server.events.isEmpty());

		network(a, true);
		// Coming back online resends the saved session on another thread, which deletes the file
		// once it is posted.
		waitFor(() -> !savedEvents(a).exists());
		assertTrue(server.events.get(0).contains("offline\t1\t"));
	}

	@Test
	public void failedPostIsSaved() throws Exception {
		MainActivity a = Host.start();
		server.stop();
		a.glView.exit();
		// With the server stopped the post fails, and the whole session, starting with its Session
		// line, is kept on disk.
		assertTrue(new String(Files.readAllBytes(savedEvents(a).toPath())).startsWith("Session\t1\t"));
	}

	@Test
	public void oldConfigIsDownloadedAgainAndSwitchesBaseUrl() throws Exception {
		File local = new File(downloads, "DuckConfigAndroid.plist");
		// Backdating the file by 25 hours makes it older than its own 24-hour refresh, so it must
		// be fetched again.
		local.setLastModified(System.currentTimeMillis() - 25 * 3600000L);
		new File(served, "framework").mkdirs();
		Files.writeString(new File(served, "framework/DuckConfigAndroid.plist").toPath(), config("v2", 6));
		MainActivity a = Host.start();
		// Right after start the old config is still in effect; no download has run yet.
		assertEquals(24, AppConfig.getUpdateFrequencyInHours());

		new File(served, "v2").mkdirs();
		Files.writeString(new File(served, "v2/c.txt").toPath(), "from v2");
		// Holding the queue's lock while the network comes up and c.txt is queued keeps the worker
		// from taking the config first, so c.txt has to wait for the new base url.
		synchronized (a.resources.pending) { // a relative url queued behind the config
			network(a, true);
			a.resources.enqueue("c.txt", "c.txt");
		}
		waitFor(() -> a.resources.baseUrl.endsWith("/v2"));
		assertEquals(6, AppConfig.getUpdateFrequencyInHours());
		waitFor(() -> !a.resources.hasPending());
		// c.txt is served only under v2, so this content proves it was fetched from the new base
		// url.
		assertEquals("from v2", Files.readString(new File(downloads, "c.txt").toPath()));
	}

	@Test
	public void freshConfigIsKept() throws Exception {
		new File(served, "framework").mkdirs();
		Files.writeString(new File(served, "framework/DuckConfigAndroid.plist").toPath(), config("v2", 6));
		MainActivity a = Host.start();
		network(a, true);
		// The local config is fresh, so after 300 ms online nothing has been fetched or queued.
		Thread.sleep(300);
		assertEquals(24, AppConfig.getUpdateFrequencyInHours());
		assertFalse(a.resources.hasPending());
	}

	@Test
	public void downloadsRunOneByOneIntoTheFolder() throws Exception {
		new File(served, "framework").mkdirs();
		Files.writeString(new File(served, "framework/a.txt").toPath(), "first");
		Files.writeString(new File(served, "framework/b.txt").toPath(), "second");
		MainActivity a = Host.start();
		a.resources.enqueue("a.txt", "a.txt");
		// The second argument is the file name in Downloads, which can differ from the url.
		a.resources.enqueue("b.txt", "sub-b.txt");
		// Both files are still queued right after being enqueued, since only one download runs at
		// a time.
		assertEquals(2, a.resources.pending.size());
		waitFor(() -> !a.resources.hasPending());
		assertEquals("first", Files.readString(new File(downloads, "a.txt").toPath()));
		assertEquals("second", Files.readString(new File(downloads, "sub-b.txt").toPath()));
		// No leftover _tmp file remains once a download finishes.
		assertFalse(new File(downloads, "a.txt_tmp").exists());
		assertTrue(a.pendingFiles.isEmpty());
	}

	@Test
	public void failedDownloadIsRetriedThenReported() throws Exception {
		MainActivity a = Host.start();
		a.resources.enqueue("missing.png", "missing.png");
		// A 404 must be retried until retryCount reaches 3, and then the queue is empty.
		waitFor(() -> a.retryCount == 3 && !a.resources.hasPending());
		// The sleep gives the worker time to post the error before idle runs it as a dialog.
		Thread.sleep(100);
		Host.idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download error", shadowOf(d).getTitle());
	}

	/** Turns the process exit into an exception the test can see. */
	private static final class ExitGuard extends SecurityManager {
		/**
		 * Turns System.exit into an exception carrying its status, so the test process keeps
		 * running.
		 */
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}

		/**
		 * Allows every other check, including setSecurityManager(null) in the finally block, which
		 * would otherwise be refused.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}

	/**
	 * Runs the queued main-looper work with exits caught, and returns "exit N" or "no exit".
	 */
	private static String exitThroughHandler() {
		System.setSecurityManager(new ExitGuard());
		try {
			Host.idle();
			return "no exit";
		} catch (SecurityException e) {
			return e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void requestExitShutsDown() throws Exception {
		MainActivity a = Host.start();
		a.glView.renderer.RequestExit();
		// Exit must come through the handler with status 0, after nativeExit and after posting the
		// session.
		assertEquals("exit 0", exitThroughHandler());
		assertTrue(Host.engine().contains("engine: nativeExit"));
		assertEquals(1, server.events.size());
		assertTrue(a.isFinishing());

		// a lost GL surface asks for the same exit
		MainActivity b = Host.start();
		b.glView.renderer.onSurfaceCreated(Host.gl(1024, "", 0), null);
		assertEquals("exit 0", exitThroughHandler());
		assertEquals(2, server.events.size());
	}

	@Test
	public void uncaughtExceptionIsLoggedAndSessionEnded() throws Exception {
		Host.start();
		UncaughtExceptionLogger logger = (UncaughtExceptionLogger) Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// Replacing the chained handler lets the test see that the exception is passed on after
		// being logged.
		logger.defaultHandler = (t, e) -> passedOn[0] = e; // the runtime's handler on a device
		RuntimeException boom = new RuntimeException("boom");
		logger.uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, passedOn[0]);
		// The exception's toString is posted in the session under "UncaughtException: ".
		assertTrue(server.events.get(0).contains("UncaughtException: java.lang.RuntimeException: boom"));
	}
}
