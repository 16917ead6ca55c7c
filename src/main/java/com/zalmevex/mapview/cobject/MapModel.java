/*
 * Wraps a native 3D model whose handle is held in the inherited objectPtr. It is built either from
 * a map point buffer projected through a calculator's native handle, or by adopting an existing
 * handle such as those MapObjectUtil loads; both paths run initialize, and finalize deletes the
 * model.
 */
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;

public class MapModel extends MapObject
{

	public float[] centerWorld;

	public MapModel(ByteBuffer polygonMapPointBuffer, MapController.MapCalculator map, int color, int borderColor, float scaleUp)
	{

		objectPtr = newModel(polygonMapPointBuffer, map.calculatorPtr, color, borderColor, scaleUp);
		initialize();
	}

	MapModel(int modelPtr)
	{
		objectPtr = modelPtr;
		initialize();
	}

	public boolean isModelValid()
	{
		return isModelValid(objectPtr);
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteMapModel(objectPtr);
		super.finalize();
	}

	private native int newModel(ByteBuffer polygonMapPointBuffer, int calculatorPtr, int color, int borderColor, float scaleUp);

	private native void deleteMapModel(int modelPtr);

	private native boolean isModelValid(int modelPtr);
}
