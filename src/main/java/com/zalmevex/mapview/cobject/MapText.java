/*
 * Draws a text string anchored at a world point, registering with native code a box around the
 * text relative to that point. Each draw fetches the current screen position of the anchor and
 * offsets the baseline so the text fills that box. A null Paint falls back to a default Paint, and
 * null text becomes an empty string.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MapText extends MapCObject
{
	public String text;
	public float[] world;
	public Paint p;
	float[] offset;
	float[] screenPoint = new float[2];
	public Object obj;
	int textPtr;

	public MapText(String text, float[] world, Paint p)
	{
		if (p == null)
			p = new Paint();
		if (text == null)
			text = "";
		this.text = text;
		this.p = p;
		this.world = world;

		float[] region = new float[4];
		float width = p.measureText(text);
		float height = p.descent() - p.ascent();
		// The box is centered on the anchor horizontally and vertically.
		region[0] = -width / 2;
		region[2] = width / 2;
		region[1] = -height / 2;
		region[3] = height / 2;
		offset = new float[2];
		offset[0] = region[0];
		// Shifts the baseline so the glyphs are vertically centered: with ascent -14 and descent 4
		// the baseline is 5 below the anchor, so the glyphs span -9 to 9.
		offset[1] = -(p.descent() + p.ascent()) / 2;

		textPtr = newText(world, region);
	}

	public MapText(String text, float[] world, float offsetx ,Paint p)
	{
		if (p == null)
			p = new Paint();
		if (text == null)
			text = "";
		this.text = text;
		this.p = p;
		this.world = world;

		float[] region = new float[4];
		float width = p.measureText(text);
		float height = p.descent() - p.ascent();
		// Here the box starts offsetx from the anchor instead of being centered, so a text 40 wide
		// with offsetx 10 spans 10 to 50.
		region[0] = offsetx;
		region[2] =width + offsetx;
		region[1] = -height / 2;
		region[3] = height / 2;
		offset = new float[2];
		offset[0] = region[0];
		offset[1] = -(p.descent() + p.ascent()) / 2;

		textPtr = newText(world, region);
	}

	public void draw(Canvas ca)
	{
		getScreenPoint(textPtr, screenPoint);
		ca.drawText(text, screenPoint[0] + offset[0], screenPoint[1] + offset[1], p);
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteText(textPtr);
		super.finalize();
	}

	private native int newText(float[] world, float[] region);

	private native void deleteText(int textPtr);

	private native void getScreenPoint(int textPtr, float[] screenPoint);
}
