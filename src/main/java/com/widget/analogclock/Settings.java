/*
 * Shows the settings menu and keeps two values that other screens read through static getters: the
 * package picked in ApplicationSelect to launch when the widget is tapped, and whether the themes
 * store page was opened. Both live only in static fields, so they last only as long as the
 * process.
 */
package com.widget.analogclock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Settings extends Activity 
{
	private static String launchAppOnClickPackageName = null;
	private static boolean wasSearchNewThemesClicked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_list);
		// Reset each time this screen is created, so only a themes tap made since then triggers
		// the rescan in ConfigureAnalogClock.onResume.
		Settings.wasSearchNewThemesClicked = false;
		ListView listView = (ListView) findViewById(R.id.settingsListView);

		String [] values = new String[] 
		{
				getString(R.string.selectOnClickApplication),
				getString(R.string.selectSearchNewThemes),
				getString(R.string.selectTimeTalkSettings),
				getString(R.string.aboutUsHeader),
				getString(R.string.selectHelp),
				getString(R.string.selectUpgradeToPro),
				getString(R.string.selectMoreApps)
		};
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, values);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      	{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) 
			{
				// The branch indices follow the order of values above; reordering that array means
				// renumbering these branches.
				if(position == 0)//request the user to select the package name to be launched onclick
				{
					// Uses request code 0; the chosen package arrives in onActivityResult.
					startActivityForResult(new Intent(Settings.this, ApplicationSelect.class), 0);
				}
				else if(position == 1)//open the market URL for themes
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.analogClockMarketURI))));
					wasSearchNewThemesClicked = true;
				}
				else if(position == 2)//show time talk settings.
				{
					startActivity(new Intent(Settings.this, TimeTalkSettings.class));
				}
				else if(position == 3)//show about us screen
				{
					startActivity(new Intent(Settings.this, AboutUs.class));
				}
				else if(position == 4)//help documentation
				{
					startActivity(new Intent(Settings.this, WidgetHelp.class));
				}
				else if(position == 5)//show market url for pro version
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.analogClockProMarketURI))));
				}
				else if(position == 6)//show market url for more apps by the developer
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.csDevMoreAppsURI))));
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, since ApplicationSelect is the only activity started for a
		// result. A cancelled pick keeps the earlier package.
		if(resultCode==RESULT_OK)
		{
			Settings.launchAppOnClickPackageName = data.getStringExtra(getString(R.string.appPackageNameKey));
		}
	}
	
	/**
	 * Returns null until a pick succeeds; ConfigureAnalogClock treats null or empty as no click
	 * action.
	 */
	static public String getAppToBeLaunchedOnClick()
	{
		return Settings.launchAppOnClickPackageName; 
	}
	
	static public boolean getWasSearchNewThemesClicked()
	{
		return Settings.wasSearchNewThemesClicked;
	}
}
