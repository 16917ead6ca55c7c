/*
 * Draws simple red outline button icons into new size-by-size ARGB bitmaps. The pixel size is
 * truncated to int, and radio, one tenth of size, scales both the shape and the stroke width.
 */
package com.zalmevex.mapview.util.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

public class ApplicationImageUtil {
	
	public static Bitmap createCrossButtonBimap(float size){
		Bitmap ret;
		float radio = size/10.0f;
		ret = Bitmap.createBitmap((int)size, (int)size,Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(ret);

		// Outlines a plus sign whose arms are 2*radio wide with round ends: for size 100, radio is
		// 10, the left end arc spans x 10..30 around y 50, and the path goes left, top, right,
		// then bottom arm before closing back at (40,60).
		Path path = new Path();
		path.moveTo(size/2-radio, size/2+radio);
		path.arcTo(new RectF(radio,size/2-radio,radio*3,size/2+radio),90,180);
		path.lineTo(size/2-radio, size/2-radio);
		path.arcTo(new RectF(size/2-radio,radio,size/2+radio,radio*3),180,180);
		path.lineTo(size/2+radio, size/2-radio);
		path.arcTo(new RectF(size-radio*3,size/2-radio,size-radio,size/2+radio),-90,180);
		path.lineTo(size/2+radio, size/2+radio);
		path.arcTo(new RectF(size/2-radio,size-radio*3,size/2+radio,size-radio),0,180);
		path.close();
		Paint p  =  new Paint();
		p.setStyle(Style.STROKE);
		p.setColor(Color.RED);
		p.setStrokeWidth(radio/3);
		ca.drawPath(path, p);
		return ret;
	}
	
	public static Bitmap creatBackButtonBitmap(float size){
		Bitmap ret;
		float radio = size/10.0f;
		ret = Bitmap.createBitmap((int)size, (int)size,Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(ret);

		Path path = new Path();
		path.moveTo(size/2, size/2);
		path.close();
		Paint p  =  new Paint();
		p.setStyle(Style.STROKE);
		p.setColor(Color.RED);
		// Stroke width is size/40, thinner than the size/30 used for the cross.
		p.setStrokeWidth(radio/4);
		ca.drawPath(path, p);
		return ret;
	}
}
