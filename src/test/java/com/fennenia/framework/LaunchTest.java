/*
 * Tests the launch sequence on a 1920x1080 landscape mdpi screen. It checks that the GL view is
 * sized to the chosen layout class and centred, and that the loading video gives way to a
 * placeholder. When the surface is ready, the session starts: the use count goes up, the
 * connectivity receiver is registered and nativeInit runs. Further tests cover the rate prompt,
 * driven by the "rateIt" preference, a 4:3 screen and an offline launch.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class LaunchTest {

	@Test
	public void launchShowsVideoThenPlaceholderThenStartsSession() {
		MainActivity a = Host.launch();
		// 1920x1080 picks the 1136x640 class: scale 1.6875 gives 1917x1080, centred.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) a.glView.getLayoutParams();
		// 1136 * 1.6875 = 1917 and 640 * 1.6875 = 1080; x is (1920 - 1917) / 2 = 1.5, truncated to
		// 1.
		assertEquals(1917, lp.width);
		assertEquals(1080, lp.height);
		assertEquals(1, lp.x);
		assertEquals(0, lp.y);
		// The video view is the last, topmost child of the root layout.
		assertSame(a.videoPlayer.view, a.rootLayout.getChildAt(a.rootLayout.getChildCount() - 1));
		assertEquals("android.resource://com.fennenia.framework/" + R.raw.loading__ip5,
				shadowOf(a.videoPlayer.videoView).getVideoURIString());

		Host.endVideo(a);
		assertNull(a.videoPlayer);
		ImageView placeholder = (ImageView) a.rootLayout.getChildAt(a.rootLayout.getChildCount() - 1);
		assertEquals(DrawableIds.placeholderImage, shadowOf(placeholder.getDrawable()).getCreatedFromResId());

		Host.surfaceReady(a, Host.gl(1024, "", 0));
		// The placeholder is removed once the surface is ready.
		assertEquals(-1, a.rootLayout.indexOfChild(placeholder));
		assertEquals(1, a.preferences.getUseCount());
		assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof ConnectivityReceiver));
		assertTrue(Host.engine().contains("engine: nativeInit"));
		// The first launch counts 1: no prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second activity in the same process gets its own GL start.
		assertNotNull(Host.start().glView.renderer.textureManager);
	}

	@Test
	public void ratePromptChoices() {
		// With 5 stored, this start counts 6 and the prompt appears; the items are rate, don't ask
		// again and remind later, in that order.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("rateIt", 5).commit();
		MainActivity a = Host.start();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = prompt.getListView();
		assertEquals("Yes, rate it!", items.getAdapter().getItem(0));

		shadowOf(prompt).clickOnItem(2); // Remind me later
		assertEquals(6, a.preferences.getRateIt());
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(prompt).clickOnItem(0);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=com.fennenia.framework", store.getDataString());

		shadowOf(prompt).clickOnItem(1); // Don't ask again
		// Don't ask again stores -2, and the next start shows no prompt.
		assertEquals(-2, PreferenceManager.getDefaultSharedPreferences(a).getInt("rateIt", 0));
		ShadowAlertDialog.reset();
		Host.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
	public void fourByThreeScreenTakesFirstClassScaledByWidth() {
		MainActivity a = Host.launch();
		// 1024x768 fits the skipped 1024x768 class exactly; 960x640 scaled by 1024/960 is taken
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) a.glView.getLayoutParams();
		assertEquals(1, a.getDeviceScale());
		assertEquals(1024, lp.width);
		// 1024 / 960 = 1.0667, and 640 * 1.0667 = 682.7 is truncated to 682; y is (768 - 682) / 2
		// = 43.
		assertEquals(682, lp.height);
		assertEquals(43, lp.y);
	}

	@Test
	public void offlineLaunchCountsButDoesNotPrompt() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("rateIt", 5).commit();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		MainActivity a = Host.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The count still goes from 5 to 6, but with no active network no prompt is shown.
		assertEquals(6, a.preferences.getRateIt());
	}
}
