/*
 * Draws a bitmap marker anchored at a world point, in a screen rectangle the native side computes
 * from the world point and the offsetRect edges. Each draw picks the normal or pressed bitmap from
 * the pressed flag that the native region query returns. Click callbacks arrive through
 * nativeOnClick, which finds the marker by id in the controller's mapMarkers and calls its
 * listener, and finalize deletes the native marker.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class MapMarker extends MapCObject
{

	public float[] world;
	private Bitmap bitmap, bitmapPressed;
	private OnMarkerClickListener listener;
	private float[] screenRegion = new float[4];

	int markerPtr;

	public MapMarker(float[] world, Bitmap bitmap, RectF offsetRect)
	{
		// The offset edges are passed to native code in left, top, right, bottom order.
		float[] offset = { offsetRect.left, offsetRect.top, offsetRect.right, offsetRect.bottom };
		markerPtr = newMarker(world, offset);
		this.bitmap = bitmap;
		this.world = world;
	}

	public void setOnClickListener(OnMarkerClickListener listener, Bitmap bitmapPressed)
	{
		// The pressed bitmap is kept beside the listener because draw shows it whenever the native
		// side reports the marker as pressed.
		this.bitmapPressed = bitmapPressed;
		this.listener = listener;
		setClickListener(markerPtr, listener);
	}

	public void draw(Canvas ca)
	{
		// the native call reports whether the marker is currently pressed
		if (getScreenRegion(markerPtr, screenRegion))
			ca.drawBitmap(bitmapPressed, null, new RectF(screenRegion[0], screenRegion[1], screenRegion[2], screenRegion[3]), null);
		else
			ca.drawBitmap(bitmap, null, new RectF(screenRegion[0], screenRegion[1], screenRegion[2], screenRegion[3]), null);

	}

	private static void nativeOnClick(MapController mc, int id)
	{
		mc.mapMarkers.get(id).listener.onClick(mc.mapMarkers.get(id));
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteMarker(markerPtr);
		super.finalize();
	}

	private native int newMarker(float[] world, float[] offset);

	private native void deleteMarker(int markerPtr);

	private native void setClickListener(int markerPtr, OnMarkerClickListener listener);

	private native boolean getScreenRegion(int markerPtr, float[] screenRegion);

	public interface OnMarkerClickListener
	{
		void onClick(MapMarker m);
	}

	public Bitmap getBitmapPressed()
	{
		return bitmapPressed;
	}

	public void setBitmapPressed(Bitmap bitmapPressed)
	{
		this.bitmapPressed = bitmapPressed;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
