/*
 * Robolectric tests that reach Settings the way a user does: a click on the configure screen's
 * settings button starts it, rows are clicked by position, and the intents Settings starts are
 * read back from its shadow. Shadow package-manager entries stand in for installed apps, so the
 * app picker has known apps to list. WidgetTest's static helpers create and configure widgets and
 * wait for the background loading threads. Settings' static choices are reset after each test.
 */
package com.widget.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** The settings menu, the app that a tap on the clock opens, and the About and Help screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * The Robolectric application, shared by the package manager and widget manager shadows below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void forgetSettings() throws Exception
	{
		// Settings keeps its choices in static fields, which outlive a test in Robolectric's sandbox.
		java.lang.reflect.Field field = Settings.class.getDeclaredField("wasSearchNewThemesClicked");
		// The fields are looked up by name, so renaming them in Settings makes getDeclaredField
		// throw and fails every test here.
		field.setAccessible(true);
		field.set(null, false);
		field = Settings.class.getDeclaredField("launchAppOnClickPackageName");
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Asserts that the button started Settings, then builds Settings from that very intent through
	 * create, start and resume.
	 */
	private Settings openSettingsFrom(Activity configureScreen)
	{
		configureScreen.findViewById(R.id.btnSettingsEntry).performClick();
		Intent started = shadowOf(configureScreen).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, started).setup().get();
	}

	private static void clickEntry(Settings settings, int position)
	{
		ListView list = settings.findViewById(R.id.settingsListView);
		// No row view is passed, and the position doubles as the id, so the click handler receives
		// only those two numbers.
		list.performItemClick(null, position, position);
	}

	/**
	 * The launcher filter makes the package show up in queries for launchable apps, and
	 * nonLocalizedLabel is the label the app reports.
	 */
	private void installLaunchableApp(String packageName, String label)
	{
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		packageManager.installPackage(info);
		// The component name is package + ".Main"; the uninstall step later removes exactly this
		// component.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packageManager.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void settingsMenuOpensEachEntry() throws Exception
	{
		// The configure screen loads its themes on a background thread, so the test waits for it
		// before clicking.
		ActivityController<ConfigureAnalogClock> configureController = Robolectric.buildActivity(ConfigureAnalogClock.class).setup();
		WidgetTest.waitForThread("Analog Clock Loading Themes Thread");
		ConfigureAnalogClock configureScreen = configureController.get();
		Settings settings = openSettingsFrom(configureScreen);
		ShadowActivity shadowSettings = shadowOf(settings);

		ListView list = settings.findViewById(R.id.settingsListView);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("App to open on a tap of the clock", list.getAdapter().getItem(0));

		clickEntry(settings, 0);
		// Entry 0 opens the picker for a result with request code 0; the other test delivers that
		// result back through receiveResult.
		ShadowActivity.IntentForResult forResult = shadowSettings.getNextStartedActivityForResult();
		assertEquals(ApplicationSelect.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(0, forResult.requestCode);

		// targets[0] is null because row 0 was checked above, which is why the loop starts at 1.
		// Each getNextStartedActivity call takes the next intent in order. Market rows are matched
		// on the VIEW action and the data URI, and the others on the class name.
		String[] targets = {null, "market://search?q=csdev_analog_clock_theme", TimeTalkSettings.class.getName(),
				AboutUs.class.getName(), WidgetHelp.class.getName(),
				"market://details?id=com.widget.analogclock.pro", "market://search?q=pub:csdev"};
		for (int position = 1; position < targets.length; position++)
		{
			clickEntry(settings, position);
			Intent started = shadowSettings.getNextStartedActivity();
			if (targets[position].startsWith("market:"))
			{
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(targets[position], started.getDataString());
			}
			else
				assertEquals(targets[position], started.getComponent().getClassName());
		}

		// Back from the market's theme search, the configure screen loads its gallery again.
		LinearLayout galleryBefore = configureScreen.findViewById(R.id.clockGallery);
		configureController.pause().resume();
		WidgetTest.waitForThread("Analog Clock Loading Themes Thread");
		LinearLayout galleryAfter = configureScreen.findViewById(R.id.clockGallery);
		// assertNotSame compares object identity, so a gallery refilled in place would fail here;
		// the screen must build a new layout.
		assertNotSame(galleryBefore, galleryAfter);
		// 5 is the count of built-in designs, the same as in WidgetTest.
		assertEquals(5, galleryAfter.getChildCount());
	}

	@Test
	public void chosenAppIsListedSortedAndOpensFromThePlacedClock() throws Exception
	{
		// The labels differ in case on purpose. A case-sensitive compareTo puts "Zebra Notes"
		// before "atlas maps" ('Z' is 90 and 'a' is 97), so the order checked below only holds if
		// the sort ignores case.
		installLaunchableApp("org.example.zebra", "Zebra Notes");
		installLaunchableApp("org.example.atlas", "atlas maps");
		ConfigureAnalogClock configureScreen = WidgetTest.configureWidget(WidgetTest.newWidget());
		Settings settings = openSettingsFrom(configureScreen);
		clickEntry(settings, 0);
		Intent pickIntent = shadowOf(settings).getNextStartedActivityForResult().intent;

		ApplicationSelect picker = Robolectric.buildActivity(ApplicationSelect.class, pickIntent).setup().get();
		// The picker lists apps on its own background thread.
		WidgetTest.waitForThread("Analog Clock Loading Apps Thread");

		ListView list = picker.findViewById(android.R.id.list);
		int atlas = -1;
		int zebra = -1;
		// The empty string compares below any name, so the first row always passes the order
		// check.
		String previous = "";
		for (int position = 0; position < list.getAdapter().getCount(); position++)
		{
			// A null convertView builds each row fresh, so every row is checked, including rows
			// that would be off screen.
			View row = list.getAdapter().getView(position, null, list);
			String name = ((TextView) row.findViewById(R.id.txtApplicationName)).getText().toString();
			assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
			assertTrue(previous + " before " + name, previous.compareToIgnoreCase(name) <= 0);
			previous = name;
			atlas = name.equals("atlas maps") ? position : atlas;
			zebra = name.equals("Zebra Notes") ? position : zebra;
		}
		// Both apps must be present, with atlas first.
		assertTrue(atlas >= 0 && zebra > atlas);

		list.performItemClick(null, zebra, zebra);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("org.example.zebra", picked.getStringExtra("appPackageName"));
		// Delivers the picker's result to Settings as the system would, paired with the original
		// request intent.
		shadowOf(settings).receiveResult(pickIntent, Activity.RESULT_OK, picked);

		// The next widget placed opens the chosen app on a tap of its clock.
		int widgetId = WidgetTest.newWidget();
		ConfigureAnalogClock nextScreen = WidgetTest.configureWidget(widgetId);
		((LinearLayout) nextScreen.findViewById(R.id.clockFinal)).getChildAt(0).performClick();
		// Index 2 of the saved widget settings holds the package to launch; index 0 holds the
		// layout and index 1 the layout's package.
		assertEquals("org.example.zebra", WidgetAnalogClock.retrieveWidgetSettings(app, widgetId)[2]);
		View placed = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		placed.findViewById(R.id.analogClock_0).performClick();
		// The click goes through the widget's pending intent; idling the main looper lets the
		// start complete before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("org.example.zebra", opened.getComponent().getPackageName());

		// Once the chosen app is uninstalled, a widget is still placed.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("org.example.zebra", "org.example.zebra.Main"));
		// The activity and the package are both removed, so the saved package no longer resolves.
		// Configuring must still end with RESULT_OK.
		shadowOf(app.getPackageManager()).removePackage("org.example.zebra");
		nextScreen = WidgetTest.configureWidget(WidgetTest.newWidget());
		((LinearLayout) nextScreen.findViewById(R.id.clockFinal)).getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(nextScreen).getResultCode());
	}

	@Test
	public void aboutAndHelpShowTheirText()
	{
		ActivityController<AboutUs> about = Robolectric.buildActivity(AboutUs.class).setup();
		// innerText gathers the text of every view under the window, so each check only needs the
		// string to appear somewhere.
		String aboutText = shadowOf(about.get().getWindow().getDecorView()).innerText();
		assertEquals("About", about.get().getTitle().toString());
		assertTrue(aboutText.contains(app.getString(R.string.aboutUsContent1)));
		assertTrue(aboutText.contains(app.getString(R.string.aboutUsContent4)));

		ActivityController<WidgetHelp> help = Robolectric.buildActivity(WidgetHelp.class).setup();
		assertEquals("Help", help.get().getTitle().toString());
		assertTrue(shadowOf(help.get().getWindow().getDecorView()).innerText().contains(app.getString(R.string.helpDescription)));
	}
}
