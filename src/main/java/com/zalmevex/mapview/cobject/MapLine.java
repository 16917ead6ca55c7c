/*
 * Draws a polyline between world points that the native side projects to screen coordinates on
 * every draw. Instead of a solid stroke, the Paint stamps an arrow-shaped tile along the path,
 * turned to follow each segment.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;

public class MapLine extends MapCObject
{

	private Paint p;
	private PathEffect pathEffect;
	private int pointCount;
	private float[] screenPoints;

	int linePtr;

	public MapLine(float[] worldPoints, float point_width, int color)
	{
		linePtr = newLine(worldPoints);
		screenPoints = new float[worldPoints.length];
		p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);

		// Points are stored as x,y pairs, so the point count is half the array length; an odd
		// trailing value is never drawn, and draw needs at least one pair.
		pointCount = worldPoints.length / 2;

		// The tile is 3*point_width long and the advance is also 3*point_width, so each arrow
		// starts where the previous one ends.
		pathEffect = new PathDashPathEffect(makePathDash(point_width), 3 * point_width, 0, PathDashPathEffect.Style.ROTATE);
		p.setPathEffect(pathEffect);
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteLine(linePtr);
		super.finalize();
	}

	public void draw(Canvas ca)
	{
		Path path = new Path();
		getScreenPoints(linePtr, screenPoints);
		path.moveTo(screenPoints[0], screenPoints[1]);
		for (int i = 1; i < pointCount; i++)
			path.lineTo(screenPoints[i * 2], screenPoints[i * 2 + 1]);
		ca.drawPath(path, p);
	}

	private static Path makePathDash(float point_width)
	{
		Path p = new Path();
		// The outline runs from a notch at (w,0) through (0,±w) and (2w,±w) to a tip at (3w,0), so
		// each tile points in the direction of travel.
		p.moveTo(point_width, 0);
		p.lineTo(0, -point_width);
		p.lineTo(2 * point_width, -point_width);
		p.lineTo(3 * point_width, 0);
		p.lineTo(2 * point_width, point_width);
		p.lineTo(0, point_width);

		return p;
	}

	private native int newLine(float[] worldPoints);

	private native void deleteLine(int linePtr);

	private native void getScreenPoints(int linePtr, float[] screenPoints);
}
