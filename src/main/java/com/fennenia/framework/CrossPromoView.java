/*
 * Builds a full-screen, scrollable cross-promotion page from the plist values in AppConfig. The
 * page has a header with a title and close button, then a banner with optional text, then one
 * titled section for each entry marked for phones, laid out as rows of four app icons. All sizes
 * go through dp, which multiplies by display density and by scale, a factor set once in the
 * constructor that shrinks the page on screens narrower than 640 dp. The view serves both as an
 * overlay in the game's root layout and as the content of CrossPromoActivity, and close checks
 * which host it has. Tapping an icon launches the installed app, tries a variant with a free
 * suffix, or opens the store page.
 */
package com.fennenia.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.List;
import java.util.Map;

final class CrossPromoView extends LinearLayout {
	LinearLayout root;
	Activity activity;
	Map content;
	/**
	 * Layout shrink factor, never above 1; it must be set before buildLayout because every dp call
	 * and text size reads it.
	 */
	float scale = 1f;
	LinearLayout content_layout;
	/**
	 * icon_params is rebuilt for each section; wrap_params is one shared instance used by every
	 * icon label.
	 */
	LayoutParams icon_params, wrap_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	TextView title_view, banner_text;
	View close_button;

	public CrossPromoView(Activity app) {
		super(app);
		activity	= app;
		root		= this;
		root.setOrientation(VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		content		= AppConfig.values;

		// The width comes from getScreenSize, so it is the full display width in pixels.
		int width	= getScreenSize().x;
		// dp(640) is measured while scale is still 1. Example: density 2 and a 1080 px wide screen
		// give dp(640) = 1280, so scale becomes 1080 / 1280 = 0.84375; wider screens keep scale 1.
		if (width < dp(640))
			scale = scale * width / dp(640);

		buildLayout();
		// A clickable view consumes touches on its blank areas, so they do not fall through to
		// views beneath the overlay.
		setClickable(true);
	}

	private static NSArray asArray(NSObject val) {
		return (val instanceof NSArray) ? (NSArray)val : null;
	}

	private int dp(float val) {
		// Rounds to the nearest pixel by adding 0.5 before truncating. Example: density 2, scale
		// 0.84375 and val 12 give 20.25 + 0.5, so 20 px.
		return (int)(getResources().getDisplayMetrics().density * scale * val + 0.5f);
	}

	private TextView makeLabel(String text) {
		TextView label = new TextView(activity);
		label.setText(text);
		// Size is in sp and shrinks with the page's scale.
		label.setTextSize(16f * scale);
		label.setTextColor(Color.BLACK);
		return label;
	}

	/**
	 * Removes all children first, so a second call replaces the tree instead of appending to it;
	 * content and scale must already be set.
	 */
	private void buildLayout() { // build gui elements
		root.removeAllViews();

		RelativeLayout header = new RelativeLayout(activity); {
			LayoutParams hparams = new LayoutParams(LayoutParams.FILL_PARENT, dp(72)); {
				root.addView(header, hparams);
				header.setBackgroundResource(DrawableIds.headerBackground);
			}

			close_button = new View(activity); {
				close_button.setBackgroundResource(DrawableIds.closeIcon);
				RelativeLayout.LayoutParams close_params = new RelativeLayout.LayoutParams(dp(48), dp(48)); {
					close_params.topMargin	= close_params.bottomMargin = dp(12);
					close_params.rightMargin	= dp(12);
					close_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					header.addView(close_button, close_params);
					close_button.setOnClickListener(new CrossPromoCloseListener(this));
				}
			}

			title_view = new TextView(activity); {
				title_view.setText(AppConfig.valueAsString((NSObject)content.get("crossPromoTitle")));
				title_view.setTextSize(28f * scale);
				title_view.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); {
					tparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					// Inserted at index 0 so the title draws beneath the close button, and a long
					// centred title cannot cover it.
					header.addView(title_view, 0, tparams);
				}
			}
		}

		// The immersive-sticky flag needs API 19, hence the strict comparison with API 18; the
		// flags hide the status and navigation bars while the page is shown.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
									
		ScrollView scroll = new ScrollView(activity); {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				scroll.setScrollBarSize(0);
			scroll.setVerticalScrollBarEnabled(false);
			// Height 0 with weight 1 lets the scroll area take all the height left below the 72 dp
			// header.
			LayoutParams scroll_params = new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f); {
				root.addView(scroll, scroll_params);

				content_layout = new LinearLayout(activity); {
					content_layout.setOrientation(VERTICAL);
					scroll.addView(content_layout);

					View banner = new View(activity); {
						banner.setBackgroundResource(DrawableIds.bannerImage);
						// The banner keeps a 640 by 280 shape in raw screen pixels, not dp: a 1080
						// px screen gives 280 * 1080 / 640 = 472 px.
						int h = 280 * getScreenSize().x / 640;
						LayoutParams bannerParams = new LayoutParams(LayoutParams.FILL_PARENT, h); {
							content_layout.addView(banner, bannerParams);

							String bannerText = AppConfig.valueAsString((NSObject)content.get("crossPromoBannerText"));
							int pad = dp(12);
							// The caption view is created only when crossPromoBannerText yields a
							// non-null string.
							if (bannerText != null) {
								banner_text = new TextView(activity);
								banner_text.setTextSize(22f * scale);
								banner_text.setTextColor(Color.BLACK);
								banner_text.setPadding(pad, pad, pad, pad);
								banner_text.setText(bannerText);
								LayoutParams btparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); {
									content_layout.addView(banner_text, btparams);
								}
							}

							// A 1 dp rule inset on the left by the padding, reused as the divider
							// above each section.
							LayoutParams sectionParams = new LayoutParams(LayoutParams.FILL_PARENT, dp(1)); {
								sectionParams.leftMargin = pad;
								LayoutParams stParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); {
									for (NSObject sec : asArray((NSObject)content.get("crossPromoSections")).getArray()) {
										Map section = (NSDictionary)sec;
										// Only the key's presence matters: any value under
										// showOnIPhone, even false, makes the section visible.
										boolean onPhone = section.get("showOnIPhone") != null;
										if (onPhone) {
											String section_title = AppConfig.valueAsString((NSObject)section.get("sectionTitle"));

											View hr = new View(activity); {
												hr.setBackgroundColor(Color.parseColor("#cccccc"));
												content_layout.addView(hr, sectionParams);
											}

											TextView title = new TextView(activity); {
												title.setText(section_title);
												title.setTextSize(24f * scale);
												title.setTextColor(Color.BLACK);
												title.setPadding(pad, pad, pad, pad);
												content_layout.addView(title, stParams);
											}

											NSArray icons = asArray((NSObject)section.get("icons"));

											// Each icon column is a quarter of the screen width; r
											// counts icons and starts at -1 so the first
											// pre-increment yields 0.
											int wid = getScreenSize().x / 4, r = -1;
											int iw = dp(118);
											// Icons are 118 dp but never wider than four-fifths of
											// a column. Example: 1080 px gives columns of 270 and
											// a cap of 216; at density 2 and scale 0.84375,
											// dp(118) = 199, which fits.
											if (iw > wid * 4 / 5)
												iw = wid * 4 / 5;

											icon_params = new LayoutParams(iw, iw); {
												LinearLayout row = null;
												LayoutParams icon_wrap = new LayoutParams(wid, LayoutParams.WRAP_CONTENT); {
													icon_wrap.topMargin = icon_wrap.bottomMargin = dp(8);
													for (NSObject iconO : icons.getArray()) {
														// A new row starts at icons 0, 4, 8 and so on, so
														// row is already set before the first row.addView.
														if (++r % 4 == 0) {
															row = new LinearLayout(activity); {
																LayoutParams icon_row = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); {
																	content_layout.addView(row, icon_row);
																}
															}
														}
														LinearLayout iconParent = new LinearLayout(activity); {
															iconParent.setOrientation(VERTICAL);
															iconParent.setGravity(Gravity.CENTER_HORIZONTAL);
															Map icon = (NSDictionary)iconO;
															String ico = AppConfig.valueAsString((NSObject)icon.get("ico"));
															String title_entry = AppConfig.valueAsString((NSObject)icon.get("title"));
															String detail = AppConfig.valueAsString((NSObject)icon.get("detail"));
															String pkg = AppConfig.valueAsString((NSObject)icon.get("package"));

															View image = new BackgroundImageView(activity, ico); {
																// Each image gets its own listener carrying this
																// icon's package, which openApp later receives.
																image.setOnClickListener(new CrossPromoAppClickListener(this, pkg));
																iconParent.addView(image, icon_params);
															}

															int ph = dp(4);
															TextView tv = makeLabel(title_entry); {
																tv.setPadding(0, ph, 0, ph);
																iconParent.addView(tv, wrap_params);
															}
															tv = makeLabel(detail); {
																// Extra bottom padding under the detail line
																// separates this icon from the row below it.
																tv.setPadding(0, 0, 0, ph + dp(10));
																iconParent.addView(tv, wrap_params);
															}
														}
														row.addView(iconParent, icon_wrap);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * From API 19 the size is the real display size, matching the immersive layout set in
	 * buildLayout; earlier versions fall back to the display metrics.
	 */
	private Point getScreenSize() {
		Point size = new Point();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			activity.getWindowManager().getDefaultDisplay().getRealSize(size);  // includes soft nav bar
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);  // excludes nav bar
			size.x = metrics.widthPixels;
			size.y = metrics.heightPixels;
		}
		return size;
	}

	/**
	 * When hosted in CrossPromoActivity, that activity is finished and the reference cleared;
	 * otherwise the view is an overlay and the shared DDMActivity instance removes it.
	 */
	final void close() {
		if (activity instanceof CrossPromoActivity) {
			activity.finish();
			activity = null;
			return;
		}

		DDMActivity.instance.closeOverlay();
	}

	public final void openApp(String pkg) {
		// Tapping the promo for the running app itself just closes the page.
		if (activity.getPackageName().equals(pkg)) {
			close();
			return;
		}

		// The lookup tries pkg, then pkg with the suffix free appended; a NameNotFoundException
		// only leaves pi null.
		PackageInfo pi = null;
		try {
			pi = activity.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException nnfe) { }

		if (pi == null) {
			try {
				pi = activity.getPackageManager().getPackageInfo(pkg + "free", 0);
			} catch (PackageManager.NameNotFoundException nnfe) { }
		}

		if (pi != null) {
			Intent pkgIntent = new Intent(Intent.ACTION_MAIN, null); {
				pkgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				pkgIntent.setPackage(pi.packageName);

				PackageManager pm = activity.getPackageManager();
				// Launcher activities of the found package are queried and the first one is
				// started by explicit component; if the package has none, nothing happens.
				List list = pm.queryIntentActivities(pkgIntent, 0);
				ResolveInfo launchable = list.isEmpty() ? null : (ResolveInfo)list.iterator().next();
				if (launchable != null) {
					String packageName = launchable.activityInfo.packageName;
					String className = launchable.activityInfo.name;
					Intent start_intent = new Intent(Intent.ACTION_MAIN); {
						start_intent.addCategory(Intent.CATEGORY_LAUNCHER);
						ComponentName cn = new ComponentName(packageName, className);
						start_intent.setComponent(cn);
						activity.startActivity(start_intent);
					}
				}
			}
		} else {
			// When neither package is installed, the store page from DDMActivity.marketUrl is
			// opened; if starting it throws, an alert asks the user to check the store is
			// installed.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW); {
					intent.setData(Uri.parse(DDMActivity.marketUrl(pkg)));
					activity.startActivity(intent);
				}
			}
			catch(Exception e) {
				String[] items = { "OK" };
				new AlertDialog.Builder(activity) .setTitle("Please make sure you have play store installed")
					.setIcon(DrawableIds.dialogIcon).setItems(items, new CrossPromoDialogListener(this)).create().show();
				}
			}
	}
}
