/*
 * Stand-in for an installed theme app: ConfigureAnalogClock loads <package>.ViewExtractor from
 * a theme package's context and calls getAllViews(Context) for the designs it adds to the gallery.
 * This one returns its single design, inflated from the theme's own context, with the view's id
 * set to the layout's id so that the design can be inflated again and placed on a widget.
 */
package org.example.clocktheme;

import android.content.Context;
import android.view.View;

public class ViewExtractor
{
	public static View[] getAllViews(Context context)
	{
		int layoutId = context.getResources().getIdentifier("theme_clock", "layout", context.getPackageName());
		View design = View.inflate(context, layoutId, null);
		design.setId(layoutId);
		return new View[] { design };
	}
}
