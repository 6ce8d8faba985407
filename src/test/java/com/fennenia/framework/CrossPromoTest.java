/*
 * Tests the cross-promo panel from a plist placed in the app's Downloads folder, with a stub HTTP
 * server serving one icon under /framework. Icon widths of 48, 20 and 30 show whether a picture
 * came from assets, the download folder or the server. One test opens the panel as its own
 * activity and clicks icons. The other sets finishOnPause and checks that the panel appears as an
 * overlay that pauses the renderer until closed.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
	private StubServer server;

	/**
	 * Builds one icon entry; ico is used as both the image key and the title.
	 */
	private static String icon(String ico, String pkg) {
		return "<dict><key>ico</key><string>" + ico + "</string><key>title</key><string>" + ico
				+ "</string><key>detail</key><string>free</string><key>package</key><string>" + pkg
				+ "</string></dict>";
	}

	/**
	 * Writes a blank square PNG; its side later tells which source an icon came from.
	 */
	private static void png(File f, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Before
	public void serve() throws Exception {
		// A fresh directory per test; configUrl in the plist is built from server.port(), so icons
		// found nowhere locally are fetched from here.
		File served = Files.createTempDirectory("served").toFile();
		server = new StubServer(0, served);
		new File(served, "framework").mkdirs();
		png(new File(served, "framework/icn_med_remote@2x.png"), 30);
		File downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Downloads");
		downloads.mkdirs();
		png(new File(downloads, "icn_med_local@2x.png"), 20);
		// The first section lacks showOnIPhone and must stay hidden. The second lists five icons:
		// this app, a local one, a remote one, one found nowhere, and the local one again.
		Files.writeString(new File(downloads, "DuckConfigAndroid.plist").toPath(),
				"<plist version=\"1.0\"><dict><key>configUrl</key><string>http://127.0.0.1:" + server.port()
						+ "/framework</string><key>crossPromoTitle</key><string>More Games</string>"
						+ "<key>crossPromoBannerText</key><string>Try these</string><key>crossPromoSections</key><array>"
						+ "<dict><key>sectionTitle</key><string>Tablets only</string><key>icons</key><array>"
						+ icon("local", "com.x") + "</array></dict>"
						+ "<dict><key>sectionTitle</key><string>Games</string><key>showOnIPhone</key><true/>"
						+ "<key>icons</key><array>" + icon("framework", "com.fennenia.framework")
						+ icon("local", "com.none.game") + icon("remote", "com.y") + icon("missing", "com.z")
						+ icon("local", "com.w") + "</array></dict></array></dict></plist>");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Collects every TextView in the tree, depth first.
	 */
	private static List<TextView> texts(ViewGroup g, List<TextView> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof TextView)
				out.add((TextView) g.getChildAt(i));
			else if (g.getChildAt(i) instanceof ViewGroup)
				texts((ViewGroup) g.getChildAt(i), out);
		}
		return out;
	}

	/**
	 * Returns null until the cell's background is set, which the polling loop below relies on.
	 */
	private static Bitmap iconBitmap(CrossPromoView v, int row, int column) {
		LinearLayout r = (LinearLayout) v.content_layout.getChildAt(row);
		LinearLayout cell = (LinearLayout) r.getChildAt(column);
		BitmapDrawable d = (BitmapDrawable) cell.getChildAt(0).getBackground();
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void panelShowsSectionsAndIconsAndOpensApps() throws Exception {
		MainActivity a = Host.start();
		a.glView.renderer.GotoCrossPromoScene();
		Host.idle();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CrossPromoActivity.class.getName(), started.getComponent().getClassName());
		CrossPromoActivity promo = Robolectric.buildActivity(CrossPromoActivity.class, started).setup().get();
		CrossPromoView v = (CrossPromoView) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("More Games", v.title_view.getText());
		assertEquals("Try these", v.banner_text.getText());
		// banner, banner text, rule, "Games", two rows of icons
		assertEquals(6, v.content_layout.getChildCount());
		assertEquals("Games", ((TextView) v.content_layout.getChildAt(3)).getText());
		// Five icons are split into a row of 4 and a row of 1.
		assertEquals(4, ((ViewGroup) v.content_layout.getChildAt(4)).getChildCount());
		assertEquals(1, ((ViewGroup) v.content_layout.getChildAt(5)).getChildCount());
		// The section without showOnIPhone is not shown anywhere in this configuration.
		assertFalse(texts(v, new ArrayList<>()).stream().anyMatch(t -> "Tablets only".equals(t.getText())));

		// The server icon loads off the main thread; this waits up to 100 × 50 ms = 5 s, idling
		// the main looper each time so the posted result can land.
		for (int i = 0; i < 100 && iconBitmap(v, 4, 2) == null; i++) {
			Thread.sleep(50);
			Host.idle();
		}
		assertEquals(48, iconBitmap(v, 4, 0).getWidth()); // from assets
		assertEquals(20, iconBitmap(v, 4, 1).getWidth()); // from the download folder
		assertEquals(30, iconBitmap(v, 4, 2).getWidth()); // from the server, then saved
		// A fetched icon is saved into the download folder.
		assertTrue(new File(a.getDownloadDir(), "icn_med_remote@2x.png").exists());

		// With strict resolution the market intent finds no activity, so a dialog appears; once
		// that is turned off, the market URI is started.
		shadowOf(promo.getApplication()).checkActivities(true);
		((ViewGroup) ((ViewGroup) v.content_layout.getChildAt(4)).getChildAt(1)).getChildAt(0).performClick();
		AlertDialog noStore = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please make sure you have play store installed", shadowOf(noStore).getTitle());
		shadowOf(promo.getApplication()).checkActivities(false);
		((ViewGroup) ((ViewGroup) v.content_layout.getChildAt(4)).getChildAt(1)).getChildAt(0).performClick();
		assertEquals("market://details?id=com.none.game", shadowOf(promo).getNextStartedActivity().getDataString());
		// an installed app with no launcher activity: nothing starts
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.y";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = "com.y";
		shadowOf(promo.getPackageManager()).installPackage(installed);
		((ViewGroup) ((ViewGroup) v.content_layout.getChildAt(4)).getChildAt(2)).getChildAt(0).performClick();
		assertNull(shadowOf(promo).getNextStartedActivity());

		((ViewGroup) ((ViewGroup) v.content_layout.getChildAt(4)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(promo.isFinishing());
	}

	@Test
	public void overlayPanelPausesRendererAndCloses() {
		MainActivity a = Host.start();
		// With finishOnPause set, the panel is added to the root layout instead of starting
		// CrossPromoActivity.
		a.finishOnPause = true;
		a.glView.renderer.GotoCrossPromoScene();
		Host.idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		CrossPromoView v = a.overlayView;
		assertSame(a.rootLayout, v.getParent());
		// Opening the overlay sets pauseStart; closing it resets it to 0.
		assertTrue(a.glView.renderer.eventManager.pauseStart > 0);

		v.close_button.performClick();
		assertNull(a.overlayView);
		assertEquals(-1, a.rootLayout.indexOfChild(v));
		assertEquals(0, a.glView.renderer.eventManager.pauseStart);
	}
}
