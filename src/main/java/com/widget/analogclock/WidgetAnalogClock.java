/*
 * Keeps one record per widget id naming a layout, the package it comes from and an optional app to
 * launch on click, and rebuilds each widget's RemoteViews from that record on update.
 * saveWidgetSettings and retrieveWidgetSettings must agree on the field order: int, then package
 * name, then the optional launch package. onDeleted removes the record of each deleted id.
 */
package com.widget.analogclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Widget that shows a clock layout from this app or from a theme package. Each widget's settings
 * are kept in a private file named by its widget id.
 */
public class WidgetAnalogClock extends AppWidgetProvider {

    /**
     * Writes the layout id, the package name and, only when given, the package to launch,
     * replacing any earlier file for this id; errors are printed and the stream closed, and the
     * caller is never told of a failure.
     */
    public static void saveWidgetSettings (Context context, final int widget_id, final String widgetPackageName, final int layoutID, final String packageToLaunch) {
        FileOutputStream fos = null;
    	try {
			fos = context.openFileOutput("widget_analog_clock_"+String.valueOf(widget_id), Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeInt(layoutID);
			oos.writeObject(widgetPackageName);
			if(packageToLaunch != null)				
				oos.writeObject(packageToLaunch);
			
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(fos != null)
					fos.close();
			} catch (Exception closeExcep) {
			}
		}
    }
    
    /**
     * Returns {layout id as Integer, package name, launch package or null}, or null when the file
     * is missing or its first two values cannot be read. A failure on the third read counts as the
     * optional value being absent, matching saveWidgetSettings omitting it when null.
     */
    public static Object[] retrieveWidgetSettings (final Context context, final int widget_id) {
    	Object [] widgetSettings = new Object [3];
    	FileInputStream fis = null;
    	
    	try {
			fis = context.openFileInput("widget_analog_clock_"+ String.valueOf(widget_id));
			ObjectInputStream ois = new ObjectInputStream(fis);
			widgetSettings [0] = ois.readInt();
			widgetSettings [1] = ois.readObject();
			
			try {
				widgetSettings [2] = ois.readObject();
			}catch(Exception e)
			{
				widgetSettings [2] = null;
			}
			ois.close();
			
		} catch (Exception e) {
			widgetSettings = null;
			try {
				if(fis != null)
					fis.close();
			} catch (Exception closeExcep) {
			}
		}
    	
    	return widgetSettings;
    }
    
    public void onDeleted(Context context, int[] appWidgetIds) {
    	super.onDeleted(context, appWidgetIds);
    	
    	for(int widget_id : appWidgetIds)
    	{
    		context.deleteFile("widget_analog_clock_"+widget_id);
    	}
    }

    public void onDisabled(Context context) {
    	super.onDisabled(context);
    }

    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	super.onUpdate(context, appWidgetManager, appWidgetIds);

    	for(int index = 0; index < appWidgetIds.length; index ++)
    	{
    		Object [] result = retrieveWidgetSettings(context, appWidgetIds[index]);
    		
    		if(result != null)
			{				
				final AppWidgetManager analogClockWidgetManager = AppWidgetManager.getInstance(context);
				final RemoteViews rViews = new RemoteViews((String)result[1], (Integer)result[0]);
			   								    				
				Context packageContext = null;
				
				try
				{
					// A package context is needed to inflate a layout from another package with
					// that package's resources; if it cannot be created, this widget is skipped
					// and left without an update.
					packageContext = context.createPackageContext((String)result[1], Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				}catch(Exception excep)
				{
					continue;
				}
				
				// The layout is inflated locally only to learn the id of its root's first child,
				// which becomes the click target; the root is cast to RelativeLayout, so the
				// chosen layout must have one.
				final View selectedClock = View.inflate(packageContext, (Integer)result[0], null);
				
				if(result[2] != null)
				{
					Intent clockLaunchIntent = context.getPackageManager().getLaunchIntentForPackage((String)result[2]);

					// The app to launch may have been uninstalled
					if(clockLaunchIntent != null)
					{
						clockLaunchIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						final View toBeClickedOn = ((RelativeLayout)selectedClock).getChildAt(0);
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clockLaunchIntent, 0);
						rViews.setOnClickPendingIntent(toBeClickedOn.getId(), pendingIntent);	
					}
				}
				
				analogClockWidgetManager.updateAppWidget (appWidgetIds[index], rViews);
			}
    	}
    }
}
