/*
 * Robolectric tests that drive the renderer's screen calls (video, web overlay, text field, alert,
 * app launch, back key) on a started MainActivity. They then check the views, dialogs and native
 * calls that result. Host.start gives the activity, and Host.idle runs the main-looper work those
 * calls post, so each assertion comes after an idle. Engine calls are checked as substrings of
 * Host.engine(), so a test only proves that a call was logged at some point, not when or how
 * often.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The fixed 1920x1080 landscape mdpi screen makes dp equal px, so the text-field test can expect
 * exact pixel positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ScreensTest {

	/**
	 * Clearing the active network makes the activity see no connection, which sends online-only
	 * calls to the "No Internet Connection" alert instead of opening a view.
	 */
	private static void offline(DDMActivity a) {
		shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
	}

	/**
	 * Reads only the most recent dialog Robolectric recorded, so an older alert with the same
	 * title would not be told apart from a new one.
	 */
	private static void assertNoInternetAlert() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(d).getTitle());
	}

	@Test
	public void videoPlaysThenEndOrErrorSendsPendingCallback() {
		MainActivity a = Host.start();
		// The second argument is the callback id that must come back to the engine when the video
		// ends or fails.
		a.glView.renderer.PlayVideo("https://localhost/intro.mp4", 7);
		Host.idle();
		assertNotNull(a.videoPlayer.controller);
		assertEquals("https://localhost/intro.mp4", shadowOf(a.videoPlayer.videoView).getVideoURIString());
		// The arguments are downTime 0, eventTime 0, action 0 (ACTION_DOWN) and x, y 5, 5; while
		// the player is up the touch must not reach the engine.
		a.glView.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
		assertFalse(Host.engine().contains("nativeTouchBegin"));

		Host.endVideo(a);
		assertNull(a.videoPlayer);
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 7 true"));
		a.glView.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
		assertTrue(Host.engine().contains("nativeTouchBegin"));

		// A bare file name with id 8 is played here, and an error, unlike a normal end, must still
		// report true to the engine.
		a.glView.renderer.PlayVideo("intro.mp4", 8);
		Host.idle();
		// onError(null, 1, 0) fakes a player failure with what 1 and extra 0.
		shadowOf(a.videoPlayer.videoView).getOnErrorListener().onError(null, 1, 0);
		assertNull(a.videoPlayer);
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 8 true"));

		// Offline only the https url is checked; the test expects no player and the connection
		// alert.
		offline(a);
		a.glView.renderer.PlayVideo("https://localhost/intro.mp4", 9);
		Host.idle();
		assertNull(a.videoPlayer);
		assertNoInternetAlert();
	}

	@Test
	public void webOverlayShowsPageKeepsLinksAndCloses() {
		MainActivity a = Host.start();
		a.glView.renderer.ShowWebView("http://localhost/help.html", "Help");
		Host.idle();
		assertEquals("Help", ((TextView) a.webOverlay.view.findViewById(ViewIds.title)).getText());
		assertEquals("http://localhost/help.html", shadowOf(a.webOverlay.webView).getLastLoadedUrl());
		// Returning true with the new url as the last load means links open inside the same
		// overlay, not in a browser.
		assertTrue(shadowOf(a.webOverlay.webView).getWebViewClient()
				.shouldOverrideUrlLoading(a.webOverlay.webView, "http://localhost/more.html"));
		assertEquals("http://localhost/more.html", shadowOf(a.webOverlay.webView).getLastLoadedUrl());

		View close = a.webOverlay.view.findViewById(ViewIds.closeButton);
		View page = a.webOverlay.view;
		// Closing must both clear the overlay field and detach its view: indexOfChild gives -1
		// once the page is no longer in rootLayout.
		close.performClick();
		assertNull(a.webOverlay);
		assertEquals(-1, a.rootLayout.indexOfChild(page));

		offline(a);
		a.glView.renderer.ShowWebView("http://localhost/help.html", "Help");
		Host.idle();
		assertNull(a.webOverlay);
		assertNoInternetAlert();
	}

	@Test
	public void textFieldPlacedEditedAndRemoved() {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		// The last argument 5 is the length limit, as the truncation below shows; the other
		// trailing arguments are not checked here.
		r.ShowTextEdit(100, 50, 200, 40, "abc", "Name", 12, 0, null, 5);
		Host.idle();
		EditText field = a.inputField;
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) field.getLayoutParams();
		// scale 1.6875, offset (1, 0)
		assertEquals(168 + 1, lp.x);
		assertEquals(84, lp.y);
		assertEquals(337, lp.width);
		assertEquals(67, lp.height);
		assertEquals("abc", field.getText().toString());
		assertEquals("Name", field.getHint().toString());
		// Setting eight characters through the field keeps only the first five.
		field.setText("abcdefgh");
		assertEquals("abcde", field.getText().toString());

		// Done must store the text for GetTextEditValue and call back the engine with id 0 and
		// true.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("abcde", r.GetTextEditValue());
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 0 true"));

		r.SetTextEditColor(0xFF00FF00);
		r.SetTextEditFont(20, true);
		r.ShowKeyboard(true);
		Host.idle();
		assertEquals(0xFF00FF00, field.getCurrentTextColor());
		// Font size 20 scales to 33.75 and is expected truncated to 33.
		assertEquals(33f, field.getTextSize(), 0.01);
		assertEquals(Typeface.BOLD, field.getTypeface().getStyle());

		r.DeleteTextEdit();
		Host.idle();
		assertNull(a.inputField);
		assertEquals(-1, a.rootLayout.indexOfChild(field));
		// Without a field these do nothing.
		r.SetTextEditColor(0);
		r.SetTextEditFont(10, false);
		r.ShowKeyboard(false);
		r.DeleteTextEdit();
		Host.idle();
		assertEquals("", a.getInputText());
	}

	@Test
	public void textFieldWithoutLimitTakesAnyLength() {
		MainActivity a = Host.start();
		// A limit of 0 with empty hint and font name means the length is not capped.
		a.glView.renderer.ShowTextEdit(0, 0, 100, 40, "", "", 12, 0, "", 0);
		Host.idle();
		a.inputField.setText("a long name here");
		assertEquals("a long name here", a.inputField.getText().toString());
	}

	@Test
	public void alertShowsOkay() {
		MainActivity a = Host.start();
		a.glView.renderer.Alert("Title", "Message");
		Host.idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(d).getTitle());
		assertEquals("Message", shadowOf(d).getMessage());
		assertEquals("Okay", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	/**
	 * Registers the package with a Main activity that has a MAIN/LAUNCHER filter, so a lookup for
	 * the package's launcher activity finds pkg.Main.
	 */
	private static void install(DDMActivity a, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void launchAppStartsItsFreeEditionOrStorePage() throws Exception {
		MainActivity a = Host.start();
		install(a, "com.other.game");
		install(a, "com.third.gamefree");
		a.glView.renderer.LaunchApp("com.other.game");
		assertEquals("com.other.game.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// "com.third.game" is not installed, so "free" is appended to the name and the installed
		// com.third.gamefree is started instead.
		a.glView.renderer.LaunchApp("com.third.game");
		assertEquals("com.third.gamefree.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With neither edition installed, a market details url for the asked name is started.
		a.glView.renderer.LaunchApp("com.none.game");
		assertEquals("market://details?id=com.none.game", shadowOf(a).getNextStartedActivity().getDataString());
		// installed with no launcher activity: nothing starts
		PackageInfo noLauncher = new PackageInfo();
		noLauncher.packageName = "com.hidden.game";
		shadowOf(a.getPackageManager()).installPackage(noLauncher);
		// A package that is installed but has no launcher activity starts nothing, and no store
		// page is opened either.
		a.glView.renderer.LaunchApp("com.hidden.game");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backKeyClosesTopLayerFirst() {
		MainActivity a = Host.start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Video and web overlay are both posted before the idle, so both are up at once.
		a.glView.renderer.PlayVideo("intro.mp4", 3);
		a.glView.renderer.ShowWebView("http://localhost/a.html", "A");
		Host.idle();
		// Two history entries let the web view go back, so the first back press moves back a page
		// instead of closing the overlay.
		shadowOf(a.webOverlay.webView).pushEntryToHistory("http://localhost/a.html");
		shadowOf(a.webOverlay.webView).pushEntryToHistory("http://localhost/b.html");
		// Set directly, with no layout step, only to give the back key a cross-promo layer to
		// close.
		a.overlayView = new CrossPromoView(a);

		// Order checked: web history, then web overlay, then cross-promo, then video (which must
		// call back id 3 with true), and only then the engine's back key.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(a.webOverlay.webView).getGoBackInvocations());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(a.webOverlay);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(a.overlayView);
		assertNotNull(a.videoPlayer);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(a.videoPlayer);
		assertTrue(Host.engine().contains("engine: nativeDoCallBack 3 true"));
		assertFalse(Host.engine().contains("nativeOnBackKey"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(Host.engine().contains("engine: nativeOnBackKey"));
	}
}
