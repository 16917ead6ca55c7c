/*
 * Holds an app-wide color palette in static fields, with four of them set by setColors1 when the
 * class loads. getDrawable and getColorStateList pick a normal/pressed color pair from two
 * parallel three-entry arrays and pass it to DrawableUtil. All colors are ARGB ints with alpha FF,
 * so they are fully opaque.
 */
package com.zalmevex.mapview.util.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class ColorUtil {

	private static int[] color_list_level_normal = new int[3];
	private static int[] color_list_level_pressed = new int[3];
	
	public static int titleFrameColor;
	public static int titleSubFrameColor;
	public static int subjectColor;
	public static int subjectSubColor;
	public static int titleTextColor;
	public static int popupWindowFrameColor;
	public static int popupWindowSubjectColor;
	
	public static int frame_color_title_level_1;
	public static int frame_color_title_level_2;
	
	public static int text_color_title_level_1;
	public static int text_color_title_level_2;
	
	public static int text_color_important_level_1;
	public static int text_color_important_level_2;
	public static int text_color_important_level_3;
	
	static{
		setColors1();
	}
	
	public static Drawable getDrawable(int index) {
		// Wraps the index over the three pairs, so index 4 selects pair 1.
		index = index % color_list_level_normal.length;
		return DrawableUtil.createDrawable(color_list_level_normal[index], color_list_level_pressed[index]);
	}
	
	public static ColorStateList getColorStateList(int index) {
		index = index % color_list_level_normal.length;
		return DrawableUtil.createColorList(color_list_level_normal[index], color_list_level_pressed[index]);
	}
	
	public static void setColors1() {
		titleFrameColor=0xFF5B8800;
		titleSubFrameColor=0xFF8CC83A;
		subjectColor=0xFFF5CA7A;
		subjectSubColor=0xFFFFC7D1;
	}
}
