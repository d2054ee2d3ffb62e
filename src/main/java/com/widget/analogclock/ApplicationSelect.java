/*
 * Shows a list of launchable apps and returns the chosen app's package name to the caller.
 * onCreate shows a progress dialog and starts a background thread that builds and sorts the
 * entries, then posts loadApps to the UI thread to fill the adapter. A tap on a row puts the
 * package name under the appPackageNameKey string and finishes with RESULT_OK, which Settings
 * reads in onActivityResult.
 */
package com.widget.analogclock;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationSelect extends ListActivity
{
	/**
	 * getInstalledApplications replaces this with a fresh sorted list, so after loading it is no
	 * longer the list the adapter was built on. Row taps read positions from this sorted list, and
	 * loadApps appends its entries in the same order.
	 */
	private ArrayList<ApplicationDetails> applicationList;
	private ApplicationDetailsAdapter appDetailsAdapter;
	private Runnable loadApplicationListThread;
	private ProgressDialog loadingDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_selection_list);
        
        this.applicationList = new ArrayList<ApplicationDetails>();
        // ArrayAdapter keeps this list, still empty here, as its backing store, so the add calls
        // in loadApps append to it and getView reads from it.
        this.appDetailsAdapter = new ApplicationDetailsAdapter(this, R.layout.application_row, this.applicationList);
        setListAdapter(this.appDetailsAdapter);
        this.loadApplicationListThread = new Runnable()
        {	
			@Override
			public void run() 
			{				
				getInstalledApplications();
			}
		};
		// The indeterminate dialog stays up until loadApps dismisses it on the UI thread.
		this.loadingDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
		
		Thread thread =  new Thread(null, loadApplicationListThread, "Analog Clock Loading Apps Thread");
		thread.start();
		
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> l, View view, int position, long id) 
			{
				Intent resultBack = new Intent();
				// position indexes the sorted list. For example, labels Maps, calendar and Browser
				// sort to Browser, calendar, Maps, so tapping row 1 returns calendar's package.
				resultBack.putExtra(getString(R.string.appPackageNameKey), applicationList.get(position).getAppPackageName());
				setResult(RESULT_OK, resultBack);
				finish();
			}
		});
    }
	
	/**
	 * Posted to the UI thread at the end of getInstalledApplications, because adapter changes must
	 * happen there. With an empty result it only dismisses the dialog and refreshes the list.
	 */
	private Runnable loadApps = new Runnable() 
	{

        @Override
        public void run() 
        {
            if(applicationList!=null && applicationList.size()>0)
            {
            	appDetailsAdapter.notifyDataSetChanged();
            	for(int i=0;i<applicationList.size();i++)
            		appDetailsAdapter.add(applicationList.get(i));
            }
            loadingDialog.dismiss();
            appDetailsAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Runs on the background thread and queries activities that match ACTION_MAIN with
     * CATEGORY_LAUNCHER. An app with several launcher activities therefore yields several entries,
     * each with that activity's label and icon and the app's package name.
     */
    private void getInstalledApplications() 
    {
    	this.applicationList = new ArrayList<ApplicationDetails>();
    	final PackageManager pm = getPackageManager();
    	//get a list of launchable apps.
    	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    	List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);

    	for (int i = 0; i < packages.size(); i++)
    	{
    		this.applicationList.add(new ApplicationDetails(packages.get(i).loadLabel(pm).toString(), 
    													    packages.get(i).activityInfo.packageName, 
    													    packages.get(i).loadIcon(pm)));
    	}
    	Collections.sort(this.applicationList, new Comparator<ApplicationDetails>() 
    	{
			@Override
			public int compare(ApplicationDetails ad1, ApplicationDetails ad2) 
			{
				// Case-insensitive order keeps "calendar" between "Browser" and "Maps" rather than
				// after every capitalised label.
				return ad1.getApplicationName().compareToIgnoreCase(ad2.getApplicationName());
			}
		});
		runOnUiThread(loadApps);
	}
    
    private class ApplicationDetails
    {
    	private String applicationName;
    	private String appPackageName;
    	private Drawable applicationIcon;
    	public ApplicationDetails(String applicationName, String appPackageName, Drawable applicationIcon) 
    	{
        	this.applicationIcon = applicationIcon;
        	this.appPackageName = appPackageName;
        	this.applicationName = applicationName;
    	}
		public String getApplicationName() 
		{
			return this.applicationName;
		}
		public String getAppPackageName() 
		{
			return this.appPackageName;
		}
		public Drawable getApplicationIcon() 
		{
			return this.applicationIcon;
		}
    };
    
    /**
     * items is the same list passed to super, so it sees every add made through the adapter.
     */
    private class ApplicationDetailsAdapter extends ArrayAdapter<ApplicationDetails>
    {
    	private ArrayList<ApplicationDetails> items;

        public ApplicationDetailsAdapter(Context context, int textViewResourceId, ArrayList<ApplicationDetails> items) 
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                // A recycled row is reused as it is; only a new row is inflated from
                // application_row.
                if (v == null) 
                {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.application_row, null);
                }
                ApplicationDetails appDetails = items.get(position);
                if (appDetails != null) 
                {
                	ImageView applicationIcon = (ImageView) v.findViewById(R.id.appIcon);
                	TextView txtApplicationName = (TextView) v.findViewById(R.id.txtApplicationName);
                	if(applicationIcon != null)
                	{
                		applicationIcon.setImageDrawable(appDetails.getApplicationIcon());
                	}
                	if(txtApplicationName != null)
                	{
                		txtApplicationName.setText(appDetails.getApplicationName());
                	}
                }
                return v;
        }
    }
}
