/*
 * Wraps a native filled shape built either from a line buffer with a stroke width or from a
 * polygon buffer, in both cases projected through a calculator's native handle. Click handling is
 * split: the native side gets the selected fill and border colors, while the Java side keeps the
 * listener that nativeOnClick looks up by id in the controller's mapPolygons.
 */
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;

public class MapPolygon extends MapObject
{

	public float[] centerWorld;
	private OnClickListener clickListener;
	public Object obj;

	public MapPolygon(ByteBuffer lineMapPointBuffer, MapController.MapCalculator map, int color, int borderColor, float width)
	{
		objectPtr = newLinePolygon(lineMapPointBuffer, map.calculatorPtr, color, borderColor, width);
		initialize();
	}

	public MapPolygon(ByteBuffer polygonMapPointBuffer, MapController.MapCalculator map, int color, int borderColor)
	{
		objectPtr = newPolygonPolygon(polygonMapPointBuffer, map.calculatorPtr, color, borderColor);
		initialize();
	}

	public void setOnClickListener(OnClickListener listener, int selectedColor, int borderSColor)
	{
		// The listener is kept on the Java side too, because nativeOnClick calls it from this
		// field.
		clickListener = listener;
		setOnClickListener(objectPtr, selectedColor, borderSColor, listener);
	}

	/**
	 * Unlike the inherited setColor, which writes the shared color buffer, this overload passes
	 * fill and border colors straight to native code.
	 */
	public void setColor(int c, int b)
	{
		setColor(objectPtr, c, b);
	}

	public boolean isPolygonValid()
	{
		return isPolygonValid(objectPtr);
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteMapPolygon(objectPtr);
		super.finalize();
	}

	private static void nativeOnClick(MapController mc, int id, float[] screen, float[] world, double[] map)
	{
		MapPolygon polygon = mc.mapPolygons.get(id);
		// A polygon without a listener ignores the click; the screen, world and map coordinates
		// are handed through unchanged.
		if (polygon.clickListener != null)
			polygon.clickListener.onClick(polygon, screen, world, map);
	}

	private native void deleteMapPolygon(int polygonPtr);

	private native int newLinePolygon(ByteBuffer lineMapPointBuffer, int calculatorPtr, int color, int borderColor, float width);

	private native int newPolygonPolygon(ByteBuffer polygonMapPointBuffer, int calculatorPtr, int color, int borderColor);

	private native boolean isPolygonValid(int polygonPtr);

	private native void setOnClickListener(int polygonPtr, int selectedColor, int borderSColor, OnClickListener listener);

	private native void setColor(int polygonPtr, int c, int b);

	private native void setPColor(int polygonPtr, int c, int b);

	public interface OnClickListener
	{
		void onClick(MapPolygon p, float[] screen, float[] world, double[] map);
	}
}
