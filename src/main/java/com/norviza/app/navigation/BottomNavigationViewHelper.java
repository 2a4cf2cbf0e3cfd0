/*
 * Forces a BottomNavigationView to label every item and drops the shifting effect by reaching into
 * its internal menu view and item views, which lint flags as restricted API.
 */
package com.norviza.app.navigation;

import android.annotation.SuppressLint;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper
{
	@SuppressLint("RestrictedApi")
	public static void disableShiftMode( BottomNavigationView bnv )
	{
		// The cast sits outside the try, so a first child that is not a BottomNavigationMenuView
		// throws to the caller.
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) bnv
				.getChildAt( 0 );
		try
		{
			// Any exception from these restricted calls is swallowed, so the bar keeps its default look.
			menuView.setLabelVisibilityMode( LabelVisibilityMode.LABEL_VISIBILITY_LABELED );
			for ( int i = 0; i < menuView.getChildCount(); i++ )
			{
				BottomNavigationItemView item = (BottomNavigationItemView) menuView
						.getChildAt( i );
				// Non-shifting items keep a fixed width instead of widening the selected one.
				item.setShifting( false );
			}
		}
		catch ( Exception e )
		{
		}
	}
}
