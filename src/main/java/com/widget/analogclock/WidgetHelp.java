/*
 * Shows the help layout as a plain screen, with no logic of its own.
 */
package com.widget.analogclock;

import android.app.Activity;
import android.os.Bundle;

public class WidgetHelp extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
