/*
 * Runs as the widget's configuration screen: it offers clock designs and applies the chosen one to
 * the widget. initConfigurationView marks the result as cancelled, reads the widget id and starts
 * a background scan that loads design views from installed theme packages signed like this app.
 * Back on the UI thread, those views and then the five built-in layouts fill clockGallery, and the
 * first one is clicked to preview it. Tapping the preview applies the design, saves its settings
 * and finishes with RESULT_OK. Every design view's id is also the layout resource it is inflated
 * from.
 */
package com.widget.analogclock;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfigureAnalogClock extends Activity 
{
	private LinearLayout clockGallery;
	private int widgetId;
	/**
	 * The background scan fills this list and the UI thread reads it afterwards. A repeat scan
	 * clears the list rather than replacing it.
	 */
	private ArrayList<View> additionalClockDesigns;
	private ProgressDialog loadingDialog;
	private Runnable loadAdditionalThemesThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		initConfigurationView();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Settings sets this flag when it opens the store page for themes and resets it in its
		// onCreate. Returning here after that rebuilds the screen and rescans for newly installed
		// themes.
		if(Settings.getWasSearchNewThemesClicked())
		{
			initConfigurationView();
		}
	}
	
	private void initConfigurationView()
	{	
		setContentView(R.layout.configure_analog_clock);
		// Set first so that leaving before a design is applied reports cancellation, which tells
		// the host not to add the widget.
		setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) 
		{
			this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		this.clockGallery = (LinearLayout) findViewById(R.id.clockGallery);
		
		Button btnSettingsEntry = (Button) findViewById(R.id.btnSettingsEntry);
		btnSettingsEntry.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(ConfigureAnalogClock.this, Settings.class));
			}
		});
		
		loadAdditionalThemesThread = new Runnable()
		{	
			@Override
			public void run() 
			{
				try
			    {
				    // Gives this worker thread a Looper while theme code runs on it, in case that
				    // code needs one; the Looper is quit afterwards.
				    Looper.prepare();
				    detectAdditionalPackages();
				    Looper.myLooper().quit();
			    }
				catch(Exception excep)
				{
					excep.printStackTrace();
				}
			}
	    };
	    loadingDialog = ProgressDialog.show(this, "Please wait...", "Checking for additional themes...", true);
	    Thread thread =  new Thread(null, loadAdditionalThemesThread, "Analog Clock Loading Themes Thread");
	    thread.start();
	}
	
	private void addDefaultWidgetLayouts()
	{
		View[] views = new View[] 
	    {
			View.inflate(this, R.layout.widget_analog_clock_0, null),
			View.inflate(this, R.layout.widget_analog_clock_1, null),
			View.inflate(this, R.layout.widget_analog_clock_2, null),
			View.inflate(this, R.layout.widget_analog_clock_3, null),
			View.inflate(this, R.layout.widget_analog_clock_4, null)
		};
		// Each id is set to the layout resource the view came from. The click listeners inflate
		// that id again, and RemoteViews uses it as the widget layout.
		views[0].setId(R.layout.widget_analog_clock_0);
		views[1].setId(R.layout.widget_analog_clock_1);
		views[2].setId(R.layout.widget_analog_clock_2);
		views[3].setId(R.layout.widget_analog_clock_3);
		views[4].setId(R.layout.widget_analog_clock_4);
		
		views[0].setPadding(5, 5, 5, 5);
		views[1].setPadding(5, 5, 5, 5);
		views[2].setPadding(5, 5, 5, 5);
		views[3].setPadding(5, 5, 5, 5);
		views[4].setPadding(5, 5, 5, 5);
		
		this.clockGallery.addView(views[0]);
		this.clockGallery.addView(views[1]);
		this.clockGallery.addView(views[2]);
		this.clockGallery.addView(views[3]);
		this.clockGallery.addView(views[4]);
		
		views[0].setOnClickListener(this.clockDesignViewClickListener);
		views[1].setOnClickListener(this.clockDesignViewClickListener);
		views[2].setOnClickListener(this.clockDesignViewClickListener);
		views[3].setOnClickListener(this.clockDesignViewClickListener);
		views[4].setOnClickListener(this.clockDesignViewClickListener);
	}
	
	private void detectAdditionalPackages()
	{
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
		
		if(this.additionalClockDesigns == null)
			this.additionalClockDesigns = new ArrayList<View>();
		else
			this.additionalClockDesigns.clear();
		
		// Sorts newest first by the APK file's modification time. A package modified at 200 ms
		// sorts before one at 100 ms, because compare returns -1 for the first.
		Collections.sort(packs, new Comparator<PackageInfo>() 
		{
			@Override
			public int compare(PackageInfo pi1, PackageInfo pi2) 
			{
				long pi1UpdateTime = (new File(pi1.applicationInfo.sourceDir)).lastModified();
				long pi2UpdateTime = (new File(pi2.applicationInfo.sourceDir)).lastModified();

				if(pi1UpdateTime<pi2UpdateTime)
					return 1;
				else if(pi1UpdateTime>pi2UpdateTime)
					return -1;
				else
					return 0;
			}
		});
		
		for(PackageInfo pi : packs) 
		{
			ApplicationInfo ai = null;
			boolean android22PackageExists = false;
			try
			{
				// On API level 8 only, the application info is read again with GET_META_DATA, and
				// its flag also counts. A package without metadata there throws, and the outer
				// catch skips it.
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO)
				{
			    	ai = getPackageManager().getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
			    	android22PackageExists = ai.metaData.getBoolean("csdev_analog_clock_theme");
				}
			    // A theme must declare the boolean metadata flag and return SIGNATURE_MATCH from
			    // checkSignatures against this app before any of its code is loaded.
			    if(((pi.applicationInfo.metaData != null && pi.applicationInfo.metaData.getBoolean("csdev_analog_clock_theme"))
			    		|| android22PackageExists)
			    		&& getPackageManager().checkSignatures(getPackageName(), pi.packageName) == PackageManager.SIGNATURE_MATCH)
			    {
					/* Load the apk that matches the package name pi.packageName
					Contexts include methods for more global operations, such as retrieving 
					the apk install paths, resources, class loaders, and so on.
					Its code runs in this process, so only a theme signed like this app is loaded. */
					Context context = createPackageContext(pi.packageName, CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY);
					// Get the class loader of the apk.
					ClassLoader loader = context.getClassLoader();
					try 
					{
						// Get the ViewExtractor class of the theme package.
						Class<?> theClass = loader.loadClass(String.format("%s.ViewExtractor", pi.packageName));
						// The theme must provide a static getAllViews(Context) on
						// <package>.ViewExtractor, since it is invoked with a null receiver. Each
						// returned view's id must name a layout in that package. A failing theme
						// is printed and skipped.
						Method m = theClass.getDeclaredMethod("getAllViews", Context.class);
						View[] clocksInPackage = (View[]) m.invoke(null, context);
						for(View v: clocksInPackage)
						{
							this.additionalClockDesigns.add(v);
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
			    }
			} 
			catch (Exception e) 
			{
			    e.printStackTrace();
			}			
		}
		//add all views to clockGallery list.
		this.runOnUiThread(new Runnable() 
		{			
			@Override
			public void run() 
			{
				// Theme views come first in scan order, then the built-in five. Child 0 is
				// therefore the newest theme, or widget_analog_clock_0 when there are none.
				for(View v: additionalClockDesigns)
				{
					v.setOnClickListener(clockDesignViewClickListener);
					v.setPadding(5, 5, 5, 5);
				    clockGallery.addView(v);
				}
				addDefaultWidgetLayouts();
				// perform click on the first design in the gallery.
				clockGallery.getChildAt(0).performClick();
				loadingDialog.dismiss();
			}
		});
	}
	
	private View.OnClickListener clockDesignViewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Replaces the preview with a fresh copy inflated from the tapped view's id in that
			// view's own context, so a theme design resolves its layout in the theme package. The
			// header shows the root's tag, cast to String.
			LinearLayout finalClock = (LinearLayout) findViewById(R.id.clockFinal);
			if(finalClock != null)
			{
				finalClock.removeAllViews();
				View analogClock = View.inflate(v.getContext(), v.getId(), null);
				analogClock.setId(v.getId());
				analogClock.setOnClickListener(addTheWidgetClickListener);
				finalClock.addView(analogClock);
				TextView txtClockHeader = (TextView) findViewById(R.id.txtClockHeader);
				txtClockHeader.setText((String) analogClock.getTag());
			}
		}
	};
	
	private View.OnClickListener addTheWidgetClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The widget is built from the design's package name and layout id, so it shows
			// exactly the previewed layout.
			AppWidgetManager analogClockWidgetManager = AppWidgetManager.getInstance(ConfigureAnalogClock.this);
			// Get the layout for the App Widget
			RemoteViews rViews = new RemoteViews(v.getContext().getPackageName(), v.getId());
			//get the package that has to be launched on click.
			String launchAppOnClickPackageName = Settings.getAppToBeLaunchedOnClick();
			// An unset or empty package name leaves the widget without a click action, and so does
			// a chosen app that no longer has a launch intent.
			if(launchAppOnClickPackageName != null && launchAppOnClickPackageName.length() > 0)
			{
				Intent clockLaunchIntent = getPackageManager().getLaunchIntentForPackage(launchAppOnClickPackageName);
				// The app to launch may have been uninstalled
				if(clockLaunchIntent != null)
				{
					// Create a PendingIntent to start an Activity
					clockLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// The preview root must be a RelativeLayout. Its first child receives the
					// click action, which the widget addresses by that child's id.
					View toBeClickedOn = ((RelativeLayout)v).getChildAt(0);
					PendingIntent pendingIntent = PendingIntent.getActivity(ConfigureAnalogClock.this, 0, clockLaunchIntent, 0);
					rViews.setOnClickPendingIntent(toBeClickedOn.getId(), pendingIntent);
				}
			}
			// Tell the AppWidgetManager to perform an update on the current app widget
			analogClockWidgetManager.updateAppWidget(widgetId, rViews);
			// Passes the widget id, the design's package, its layout id and the launch package,
			// which may be null, to WidgetAnalogClock.saveWidgetSettings.
			WidgetAnalogClock.saveWidgetSettings(ConfigureAnalogClock.this, widgetId, 
					 							 v.getContext().getPackageName(), v.getId(), launchAppOnClickPackageName);
			// Create intent to return with results
			Intent resultValue = new Intent();
		    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		    /* Finally, call setResult() AND finish() once the widget configuration
		    has finished. This returns from the setup activity. */
		    setResult(RESULT_OK, resultValue);
		    finish();
		}
	};
}
