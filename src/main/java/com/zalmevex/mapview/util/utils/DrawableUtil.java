/*
 * Builds StateListDrawable and ColorStateList objects that switch between a normal look and a
 * pressed or expanded look, from either bitmaps or solid colors.
 */
package com.zalmevex.mapview.util.utils;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {
	public static Drawable createDrawable(Bitmap bmp, Bitmap bmpPress) {
		int[][] states;
		// The pressed-and-enabled set must come first because the first matching set wins; an
		// enabled-only entry placed first would also match a pressed view.
		states = new int[][] {
				new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
				new int[] {android.R.attr.state_enabled}
		};
		StateListDrawable ret = new StateListDrawable();
		
		ret.addState(states[0], new BitmapDrawable(null, bmpPress));
		ret.addState(states[1], new BitmapDrawable(null, bmp));
		
		return ret;
	}
	
	public static Drawable createDrawable(int normalcolor, int presscolor) {
		StateListDrawable ret = new StateListDrawable();
		
		int[][] states;
		states = new int[][] {
				new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
				new int[] {android.R.attr.state_enabled}
		};
		ret.addState(states[0], new ColorDrawable(presscolor));
		ret.addState(states[1], new ColorDrawable(normalcolor));
		
		return ret;
	}
	
	public static Drawable createExpandableDrawable(Bitmap bmp, Bitmap bmpExpand) {
		int[][] states;
		// The empty state set matches every state, so it acts as the fallback and must stay after
		// the expanded entry.
		states = new int[][] {
				new int[] {android.R.attr.state_expanded},
				new int[] {}
		};
		StateListDrawable ret = new StateListDrawable();

		ret.addState(states[0], new BitmapDrawable(null, bmpExpand));
		ret.addState(states[1], new BitmapDrawable(null, bmp));
		
		return ret;
	}
	
	public static ColorStateList createColorList(int normal, int pressed) {
		// Colors pair by position with the state sets below, pressed first for the same
		// first-match reason.
		int[] colors = new int[] {pressed, normal};
		int[][] states = new int[][] {
				new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
				new int[] {android.R.attr.state_enabled}
		};
		ColorStateList colorList = new ColorStateList(states, colors);
		
		return colorList;
	}
}
