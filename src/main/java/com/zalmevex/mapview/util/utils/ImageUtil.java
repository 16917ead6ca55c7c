/*
 * Builds map-overlay bitmaps on ARGB_8888 canvases: a circular direction arrow, a compass face,
 * flat colour swatches, dimmed or recoloured copies of a bitmap, text badges, zoom buttons, and
 * resized or padded copies. Each public method allocates a fresh bitmap, draws into it through a
 * local Canvas and Paint, and returns it. drawTextOnBitmapCenter starts from a copy of its input,
 * so no method alters the bitmap it is given. createCompassImage hands its canvas, paint and
 * measured offsets to drawArrows, which resets the canvas matrix before drawing. No state is kept
 * between calls.
 */
package com.zalmevex.mapview.util.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {
	/**
	 * Draws a translucent disc inside a grey-under-white ring, then a two-tone arrow pointing
	 * toward negative y, centred in a size-by-size bitmap.
	 */
	public static Bitmap createArrowImage(int size) {
		Bitmap ret = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		ca.drawColor(0x00000000);
		Paint p = new Paint();
		// size / 2 is integer division, so for an odd size such as 61 the centre is 30, not 30.5.
		float center = size / 2;
		p.setStyle(Style.FILL);
		p.setColor(0x55888888);
		
		ca.drawCircle(center, center, size / 2, p);
		
		p.setStyle(Style.STROKE);
		p.setColor(0xff666666);
		// The grey ring is stroked 2px wider than the white ring drawn over it at the same radius,
		// which leaves 1px of grey showing on each side. Pulling the radius in by size/30 + 1
		// keeps both strokes inside the bitmap.
		p.setStrokeWidth(size / 30f + 2);
		ca.drawCircle(center, center, size / 2 - size / 30f - 1, p);
		p.setColor(0xffffffff);
		p.setStrokeWidth(size / 30f);
		ca.drawCircle(center, center, size / 2 - size / 30f - 1, p);
		p.setStrokeWidth(1);
		
		// Both arrow halves are built around the origin and drawn after translating to the centre.
		// With size 60 the tip is at y = -20, the inner notch at y = 10 and the tail corners at
		// (∓12, 20).
		Path pathl = new Path();
		float top = -size / 3;
		float bottom = size / 3;
		float mid = size / 6;
		float left = -size / 5;
		float right = -left;
		pathl.moveTo(0, top);
		pathl.lineTo(0, mid);
		pathl.lineTo(left, bottom);
		pathl.close();
		
		Path pathr = new Path();
		pathr.moveTo(0, top);
		pathr.lineTo(0, mid);
		pathr.lineTo(right, bottom);
		pathr.close();
		
		ca.translate(center, center);		
		p.setStyle(Style.FILL);
		p.setColor(0xffff0000);
		// Each half is filled in its own red shade, then both are outlined with the 1px stroke set
		// earlier so the shared edge stays visible.
		ca.drawPath(pathr, p);
		p.setColor(0xffc80000);
		ca.drawPath(pathl, p);
		p.setColor(0xff640000);
		p.setStyle(Style.STROKE);
		ca.drawPath(pathr, p);
		ca.drawPath(pathl, p);
		
		return ret;
	}

	/**
	 * Draws the needles and hub over createCompassImage's face, using ty from that method to scale
	 * their lengths and radii.
	 */
	private static void drawArrows(Canvas ca, Paint p, int size, float tx, float ty) {
		// The identity matrix discards the caller's translation and its three 90° rotations before
		// the origin is moved to the exact centre.
		ca.setMatrix(new Matrix());
		ca.translate(size / 2f, size / 2f);
		Path pathl = new Path();
		Path pathr = new Path();
		// Each needle half is a triangle from (0, size/40 + ty) through the origin to (∓size/20,
		// 0). The rotations below draw it at 0°, 90°, 180° and 270° in red, white, blue and white,
		// and each second half gets a darker shade.
		pathl.moveTo(0, size / 40f + ty);
		pathl.lineTo(0, 0);
		pathl.lineTo(-size / 20f, 0);

		pathr.moveTo(0, size / 40f + ty);
		pathr.lineTo(0, 0);
		pathr.lineTo(size / 20f, 0);
		
		p.setStyle(Style.FILL);
		
		p.setColor(0xffff0000);
		ca.drawPath(pathl, p);
		p.setColor(0xff880000);
		ca.drawPath(pathr, p);
		
		ca.rotate(90);
		
		p.setColor(0xffffffff);
		ca.drawPath(pathl, p);
		p.setColor(0xff888888);
		ca.drawPath(pathr, p);
		
		ca.rotate(90);
		
		p.setColor(0xff0000ff);
		ca.drawPath(pathl, p);
		p.setColor(0xff000088);
		ca.drawPath(pathr, p);
		
		ca.rotate(90);
		
		p.setColor(0xffffffff);
		ca.drawPath(pathl, p);
		p.setColor(0xff888888);
		ca.drawPath(pathr, p);

		//绘制45°基准线的angel箭头
		ca.setMatrix(new Matrix());
		// The matrix is reset again and turned 45°, so four shorter marks (length 0.7·ty,
		// half-width size/30.7) fall between the main needles, all white over grey.
		ca.translate(size / 2, size / 2);
		ca.rotate(45);
		Path pathl1 = new Path();
		Path pathr1 = new Path();
		pathl1.moveTo(0, ty * 0.7f);
		pathl1.lineTo(0, 0);
		pathl1.lineTo(-size / 30.7f, 0);

		pathr1.moveTo(0, ty * 0.7f);
		pathr1.lineTo(0, 0);
		pathr1.lineTo(size / 30.7f, 0);
		
		p.setColor(0xffffffff);
		ca.drawPath(pathl1, p);
		p.setColor(0xff888888);
		ca.drawPath(pathr1, p);
		
		ca.rotate(90);
		
		p.setColor(0xffffffff);
		ca.drawPath(pathl1, p);
		p.setColor(0xff888888);
		ca.drawPath(pathr1, p);
		
		ca.rotate(90);
		
		p.setColor(0xffffffff);
		ca.drawPath(pathl1, p);
		p.setColor(0xff888888);
		ca.drawPath(pathr1, p);
		
		ca.rotate(90);
		
		p.setColor(0xffffffff);
		ca.drawPath(pathl1, p);
		p.setColor(0xff888888);
		ca.drawPath(pathr1, p);

		// A final reset draws two concentric hub circles at the centre without rotation: white
		// with radius -0.2·ty, then grey with radius -0.16·ty.
		ca.setMatrix(new Matrix());
		ca.translate(size / 2, size / 2);
		p.setColor(0xffffffff);
		ca.drawCircle(0, 0, -ty * 0.2f, p);
		p.setColor(0xff888888);
		ca.drawCircle(0, 0, -ty * 0.16f, p);
	}
	
	
	/**
	 * Draws a compass face: a translucent dark disc, faint concentric rings, four text draws at
	 * 90° steps, then the needles from drawArrows.
	 */
	public static Bitmap createCompassImage(int size) {
		Bitmap ret = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Rect textBound = new Rect();
		Canvas ca = new Canvas(ret);
		ca.translate(size / 2, size / 2);
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(0x44000000);

		ca.drawCircle(0, 0, size / 2, p);
		
		p.setStyle(Style.STROKE);
		p.setTextSize(size * 0.15f);
		p.setStrokeWidth(size / 80f);
		// tx and ty come from text bounds measured at 15% of size. ty is the baseline for the
		// drawText calls, the lower limit of the ring loop, and the scale drawArrows uses.
		p.getTextBounds(new char[] {}, 0, 0, textBound);
		float tx = -textBound.width() / 2;
		float ty = -textBound.top - size / 2 + size * 0.075f;
		p.setColor(0x44ffffff);
		p.setStrokeWidth(size / 80f);
		
		int i;
		// Rings start 2px inside the edge and shrink by size/40 while the radius is above -ty. One
		// more ring is drawn at the first radius not above it; with size 200 the radii run 98, 93,
		// 88 and so on.
		for (i = size / 2 - 2; i > -ty; i -= size / 40) {
			ca.drawCircle(0, 0, i, p);
		}
		ca.drawCircle(0, 0, i, p);
		

		p.setStyle(Style.FILL);
		p.setColor(0xffff0000);

		ca.drawText("", tx, ty, p);

		// Rotations accumulate, so each later drawText lands 90° further round; the first is red
		// and the rest are white.
		ca.rotate(90);
		p.setColor(0xffffffff);

		ca.drawText("", tx, ty, p);

		ca.rotate(90);

		ca.drawText("", tx, ty, p);

		ca.rotate(90);

		ca.drawText("", tx, ty, p);


		drawArrows(ca,p,size,tx,ty);
		
		return ret;
	}
	
	public static Bitmap createColorBitmap(int color) {
		Bitmap ret = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		ca.drawColor(color);
		return ret;
	}
	
	/**
	 * Fills a same-size bitmap with backgroundColor, then draws the source over it, so transparent
	 * source pixels show the background.
	 */
	public static Bitmap createBitmapWithBackGroundColor(Bitmap bitmap, int backgroundColor) {
		Paint paint = new Paint();
		paint.setColor(backgroundColor);
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		ca.drawRect(rect, paint);
		ca.drawBitmap(bitmap, null, rect, null);
		return ret;
	}
	
	/**
	 * DST_OUT with paint alpha 0x88 keeps about 47% of each pixel's alpha. This mode ignores the
	 * paint's colour channels.
	 */
	public static Bitmap createBitmapHighlighted(Bitmap bitmap) {
		Paint shadowPaint = new Paint();
		PorterDuffXfermode d = new PorterDuffXfermode(Mode.DST_OUT);
		shadowPaint.setXfermode(d);
		shadowPaint.setColor(0x88000000);
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		ca.drawBitmap(bitmap, null, rect, null);
		ca.drawRect(rect, shadowPaint);
		return ret;
	}
	
	/**
	 * The caller supplies the removed fraction in alpha, which is shifted into the top byte. For
	 * example, 0x40 becomes 0x40000000 and keeps about 75% of each pixel's opacity.
	 */
	public static Bitmap createBitmapHighlighted(Bitmap bitmap, int alpha) {
		Paint shadowPaint = new Paint();
		PorterDuffXfermode d = new PorterDuffXfermode(Mode.DST_OUT);
		shadowPaint.setXfermode(d);
		shadowPaint.setColor(alpha << 24);
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		ca.drawBitmap(bitmap, null, rect, null);
		ca.drawRect(rect, shadowPaint);
		return ret;
	}
	
	/**
	 * SRC_ATOP paints color only where the copied bitmap already has alpha, so the shape and
	 * transparency stay and the pixels are recoloured. An opaque color replaces every visible
	 * pixel's colour.
	 */
	public static Bitmap createBitmapColorOnNoAlpha(Bitmap bitmap, int color) {
		Paint shadowPaint = new Paint();
		PorterDuffXfermode d = new PorterDuffXfermode(Mode.SRC_ATOP);
		shadowPaint.setXfermode(d);
		shadowPaint.setColor(color);
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		ca.drawBitmap(bitmap, null, rect, null);
		ca.drawRect(rect, shadowPaint);
		return ret;
	}
	
	/**
	 * The bitmap is size wide and size/2 tall, and the circle is centred on its top edge, so only
	 * the lower half shows. Subtracting (ascent + descent)/2 centres the glyphs on size/4: with
	 * ascent -28 and descent 7 the baseline is size/4 + 10.5.
	 */
	public static Bitmap createTopTextBitmap(String text, int textColor, int backgroundColor,float size,float textSize) {
		Bitmap ret = Bitmap.createBitmap((int)size, (int)size / 2, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setColor(backgroundColor);
		ca.drawCircle(size/2, 0, size / 2, p);
		p.setColor(textColor);
		ca.drawText(text, size/2 - p.measureText(text) / 2, size/4 - (p.ascent() + p.descent()) / 2, p);
		return ret;
	}
	
	/**
	 * Makes a square badge filled with backgroundColor. The antialiased text is centred on size/2
	 * by the same baseline rule.
	 */
	public static Bitmap createRectTextBitmap(String text, int textColor, int backgroundColor,float size,float textSize) {
		final RectF rect = new RectF(0 , 0, size, size);
		Bitmap ret = Bitmap.createBitmap((int)size, (int)size, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		p.setColor(backgroundColor);
		ca.drawRect(rect, p);
		p.setColor(textColor);
		ca.drawText(text, size/2 - p.measureText(text) / 2, size/2 - (p.ascent() + p.descent()) / 2, p);
		return ret;
	}
	
	/**
	 * Half of the size/10 border stroke falls outside the bitmap and is clipped. A size/5 bar
	 * across the middle half forms a minus, and zoomIn adds a vertical bar to make a plus.
	 */
	public static Bitmap createZoomBitmap(float size, boolean zoomIn) {
		RectF rect = new RectF(0 , 0, size, size);
		Bitmap ret = Bitmap.createBitmap((int)size, (int)size, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		Paint p = new Paint();
		p.setColor(0x88ffffff);
		ca.drawRect(rect, p);
		
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(size / 10);
		p.setColor(0xdd888888);
		ca.drawRect(rect, p);

		p.setStrokeWidth(size / 5);
		p.setColor(0xffDDDDDD);
		if (zoomIn) {
			ca.drawLine(size / 2, size / 4, size / 2, size - size / 4, p);
		}
		ca.drawLine(size / 4, size / 2, size - size / 4, size / 2, p);
		
		
		return ret;
	}
	
	/**
	 * Width and height are truncated to whole pixels, and filtering smooths the scaled image.
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, float width, float height) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		Bitmap ret = Bitmap.createBitmap((int)width, (int)height, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);

		ca.drawBitmap(bmp, null, new Rect(0, 0, (int)width, (int)height), p);
		
		return ret;
	}
	
	/**
	 * Draws on a mutable ARGB_8888 copy, centring the text with the same baseline rule as the
	 * badge methods.
	 */
	public static Bitmap drawTextOnBitmapCenter(Bitmap bmp, String text, float textSize, int color) {
		Bitmap ret = bmp.copy(Config.ARGB_8888, true);
		float width = ret.getWidth();
		float height = ret.getHeight();
		Canvas ca = new Canvas(ret);
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setColor(color);
		ca.drawText(text, width / 2 - p.measureText(text) / 2, height / 2 - (p.ascent() + p.descent()) / 2, p);
		return ret;
	}

	/**
	 * Pads by extraSize on every side, so 100×50 with extraSize 8 becomes 116×66, with color
	 * behind the unscaled source.
	 */
	public static Bitmap extraBmpWithBackGroudColor(Bitmap bmp, int extraSize, int color) {
		Bitmap ret = Bitmap.createBitmap(bmp.getWidth() + extraSize * 2, bmp.getHeight() + extraSize * 2, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		ca.drawColor(color);
		ca.drawBitmap(bmp, extraSize, extraSize, null);
		return ret;
	}
}
