/*
 * Shared helpers and Robolectric tests for the widget itself. newWidget has ShadowAppWidgetManager
 * create a widget id bound to WidgetAnalogClock. configureWidget opens ConfigureAnalogClock for
 * that id and waits for its theme scan. The tests then click designs and inspect both the view the
 * widget manager holds and the array WidgetAnalogClock saved: layout id, layout package, then
 * launch package. SettingsTest reuses these static helpers.
 */
package com.widget.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

/** Placing a widget, keeping and removing widgets, and theme apps. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * Must equal the package of the theme stub, whose ViewExtractor is loaded under that name.
	 */
	static final String THEME_PACKAGE = "org.example.clocktheme";

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgetManager = AppWidgetManager.getInstance(app);
	private final ShadowAppWidgetManager shadowWidgetManager = shadowOf(widgetManager);

	/** Starts ConfigureAnalogClock as the widget host does and waits for its theme scan. */
	static ConfigureAnalogClock configureWidget(int widgetId) throws InterruptedException
	{
		// The widget id goes in EXTRA_APPWIDGET_ID, as a widget host sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureAnalogClock.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ConfigureAnalogClock activity = Robolectric.buildActivity(ConfigureAnalogClock.class, intent).setup().get();
		waitForThread("Analog Clock Loading Themes Thread");
		return activity;
	}

	/** Waits for the app's loading thread, then runs what it posted to the main thread. */
	static void waitForThread(String name) throws InterruptedException
	{
		// Threads are found by name; one that has already ended is simply not found, and the loop
		// does nothing.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().equals(name))
				thread.join();
		}
		// Runs whatever the finished thread posted to the main thread, such as filling the
		// gallery.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int newWidget()
	{
		// The widget starts out showing design 0, the layout given here.
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(WidgetAnalogClock.class, R.layout.widget_analog_clock_0);
	}

	private static String header(Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.txtClockHeader)).getText().toString();
	}

	@Test
	public void configureScreenPlacesTheChosenDesign() throws Exception
	{
		int widgetId = newWidget();
		ConfigureAnalogClock activity = configureWidget(widgetId);

		LinearLayout gallery = activity.findViewById(R.id.clockGallery);
		// Five built-in designs; the first is preselected, and its preview sits in clockFinal.
		assertEquals(5, gallery.getChildCount());
		assertEquals("Midnight Blue", header(activity));
		assertNotNull(((LinearLayout) activity.findViewById(R.id.clockFinal)).getChildAt(0).findViewById(R.id.analogClock_0));

		// The third gallery item maps to layout widget_analog_clock_2 and view analogClock_2.
		gallery.getChildAt(2).performClick();
		assertEquals("Crimson", header(activity));
		((LinearLayout) activity.findViewById(R.id.clockFinal)).getChildAt(0).performClick();

		assertNotNull(shadowWidgetManager.getViewFor(widgetId).findViewById(R.id.analogClock_2));
		Object[] saved = WidgetAnalogClock.retrieveWidgetSettings(app, widgetId);
		assertEquals(R.layout.widget_analog_clock_2, saved[0]);
		assertEquals(app.getPackageName(), saved[1]);
		// A widget host keeps a widget only if configuration ends with RESULT_OK and the widget id
		// in the result.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateRebuildsSavedWidgetsAndDeleteRemovesTheFile()
	{
		int saved = newWidget();
		int unsaved = newWidget();
		// A null launch package is accepted.
		WidgetAnalogClock.saveWidgetSettings(app, saved, app.getPackageName(), R.layout.widget_analog_clock_3, null);

		new WidgetAnalogClock().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {saved, unsaved}));
		assertNotNull(shadowWidgetManager.getViewFor(saved).findViewById(R.id.analogClock_3));
		// A widget with nothing saved is rebuilt with the default design 0.
		assertNotNull(shadowWidgetManager.getViewFor(unsaved).findViewById(R.id.analogClock_0));

		new WidgetAnalogClock().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, saved));
		// Each widget's settings live in a file named widget_analog_clock_ plus its id; delete
		// removes it, so nothing can be retrieved afterwards.
		assertFalse(new File(app.getFilesDir(), "widget_analog_clock_" + saved).exists());
		assertNull(WidgetAnalogClock.retrieveWidgetSettings(app, saved));
	}

	@Test
	public void installedThemeDesignComesFirstAndIsPlacedUnderItsPackage() throws Exception
	{
		// This app is signed "a1" and the first theme install "b2"; the mismatched theme is
		// skipped, so the gallery stays at 5.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("a1")};
		PackageInfo theme = new PackageInfo();
		theme.packageName = THEME_PACKAGE;
		theme.signatures = new Signature[] {new Signature("b2")};
		theme.applicationInfo = new ApplicationInfo();
		theme.applicationInfo.packageName = THEME_PACKAGE;
		theme.applicationInfo.sourceDir = new File("target/theme.apk").getAbsolutePath();
		theme.applicationInfo.publicSourceDir = theme.applicationInfo.sourceDir;
		theme.applicationInfo.setCodePath(theme.applicationInfo.sourceDir);
		theme.applicationInfo.metaData = new Bundle();
		// This metadata key is what marks the package as a theme.
		theme.applicationInfo.metaData.putBoolean("csdev_analog_clock_theme", true);
		shadowOf(app.getPackageManager()).installPackage(theme);
		// A theme's code runs in this app, so only one signed like this app is loaded.
		assertEquals(5, ((LinearLayout) configureWidget(newWidget()).findViewById(R.id.clockGallery)).getChildCount());
		theme.signatures = new Signature[] {new Signature("a1")};
		shadowOf(app.getPackageManager()).installPackage(theme);

		int widgetId = newWidget();
		ConfigureAnalogClock activity = configureWidget(widgetId);

		// The theme's design comes first and is preselected, bringing the count to 6.
		assertEquals(6, ((LinearLayout) activity.findViewById(R.id.clockGallery)).getChildCount());
		assertEquals("Teal Ring", header(activity));
		((LinearLayout) activity.findViewById(R.id.clockFinal)).getChildAt(0).performClick();

		Object[] saved = WidgetAnalogClock.retrieveWidgetSettings(app, widgetId);
		assertEquals(THEME_PACKAGE, saved[1]);
		// The saved layout id is resolved in the theme's own resources, not this app's, and is
		// saved together with the theme's package.
		assertEquals(app.createPackageContext(THEME_PACKAGE, 0).getResources()
				.getIdentifier("theme_clock", "layout", THEME_PACKAGE), saved[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
