/*
 * Shows the about_us layout as a plain screen, with no logic of its own.
 */
package com.widget.analogclock;

import android.app.Activity;
import android.os.Bundle;

public class AboutUs extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}
}
