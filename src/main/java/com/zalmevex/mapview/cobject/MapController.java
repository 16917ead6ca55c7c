/*
 * Wraps a native map engine that is reached only through int handles: the constructor creates the
 * native controller plus three native object groups, and initailize must then be called with a
 * MapInitStruct, usually built by createMapInitStruct, before map is set. Overlays are handed to
 * native code as arrays of handles in list order, and the previous Java list is returned to the
 * caller. The refreshShow methods then ask native code for visible indices and rebuild the public
 * show lists from the stored lists. Clicks and scale changes reach listeners through the static
 * onClick and onScale methods.
 */
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class MapController extends MapCObject
{
	/**
	 * Arguments for the native init call; createMapInitStruct fills every field, either with
	 * defaults or with the caller's arrays.
	 */
	public static class MapInitStruct
	{
		public float ratio;
		public float density;
		public double[] mapRegion;
		public double[] mapMoveBound;
		public int[] levelRegion;
		public double maxResolution;
	}
	
	/**
	 * Holds a from/to float coordinate pair plus integer x, y and level, and is reached through
	 * MapCalculator.underMostImages.
	 */
	public static class UndermostImageNeed
	{
		public float fromXCoord;
		public float fromYCoord;
		public float toXCoord;
		public float toYCoord;
		public int x;
		public int y;
		public int level;
	};
	
	/**
	 * Called through the static onClick method with the controller, two float arrays and a world
	 * position.
	 */
	public interface OnClickListener
	{
		public void onClick(MapController mc, float[] screenPoints, float[] scrpos, double[] worldPos);
	}
	
	public interface OnScaleListener
	{
		public void onScale(MapController mc, float scale, boolean isZooming);
	}
	
	/**
	 * Pairs a native group handle, which the MapController constructor assigns, with MapObject
	 * handles, so native code edits a single object inside that group.
	 */
	public class MapObjects
	{
		/**
		 * Stays 0 until the MapController constructor copies in the handle from newObject.
		 */
		int objectsPtr;
		public void changeColor4F(MapObject mo, int color4f, int borderColor4f)
		{
			changeColor4F(objectsPtr, mo.objectPtr, color4f, borderColor4f);
		}
		public void changeVertex3F(MapObject mo, float[] vertics3f)
		{
			changeVertex3F(objectsPtr, mo.objectPtr, vertics3f);
		}
		
		private native void changeColor4F(int objectsPtr, int objectPtr, int color4f, int borderColor4f);
		private native void changeVertex3F(int objectsPtr, int objectPtr, float[] vertics3f);
	}
	
	/**
	 * The instance in map comes from native getMapCaculator during initailize, so calculatorPtr
	 * and level hold whatever that call put into the returned object.
	 */
	public class MapCalculator
	{
		
		int calculatorPtr;
		ByteBuffer level;
		public ByteBuffer underMostVertext;
		public ArrayList<UndermostImageNeed> underMostImages;
		
		public int getCurrentLevel()
		{
			// Reads the first four bytes as an int; initailize sets level to native byte order,
			// without which the ByteBuffer default of big-endian would scramble the value on
			// little-endian hardware.
			return level.getInt(0);
		}
		
		/**
		 * Results are written into dest rather than returned, so the caller supplies an array of
		 * the right size; transformWorld2fToMap works the same way in reverse.
		 */
		public void transformMapToWorld2f(double[] source, float[] dest)
		{
			transformMapToWorld2f(calculatorPtr, source, dest);
		}
		
		public void transformWorld2fToMap(float[] source, double[] dest)
		{
			transformWorld2fToMap(calculatorPtr, source, dest);
		}
		
		public float getMeterFromWorld(float world)
		{
			return getMeterFromWorld(calculatorPtr, world);
		}
		
		public float getWorldFromMeter(float meter)
		{
			return getWorldFromMeter(calculatorPtr, meter);
		}
		
		private native void transformMapToWorld2f(int calculatorPtr, double[] source, float[] dest);
		private native void transformWorld2fToMap(int calculatorPtr, float[] source, double[] dest);
		private native float getMeterFromWorld(int calculatorPtr, float world);
		private native float getWorldFromMeter(int calculatorPtr, float meter);
	}
	
	/**
	 * Handle of the native controller; every native instance method takes it as its first
	 * argument.
	 */
	int objectPtr;
	
	public MapCalculator map;
	private OnClickListener clickListener;
	private OnScaleListener scaleListener;
	
	/**
	 * Uses the caller's region arrays directly, without copying them, and fixes the level range
	 * and resolution regardless of input.
	 */
	public static MapInitStruct createMapInitStruct(float windowWidth, 
			float windowHeight, float windowDensity, double[] mapRegion, double[] mapMoveBound)
	{
		MapInitStruct mis = new MapInitStruct();
		// A null region falls back to {-180, -90, 180, 270}, and the move bound below does the
		// same.
		if (mapRegion == null)
		{
			mis.mapRegion = new double[] {-180, -90, 180, 270};
		}
		else
		{
			mis.mapRegion = mapRegion;
		}
		if (mapMoveBound == null)
		{
			mis.mapMoveBound = new double[] {-180, -90, 180, 270};
		}
		else
		{
			mis.mapMoveBound = mapMoveBound;
		}
		mis.levelRegion = new int[] {0, 9};
		mis.maxResolution = 1.40625;
		// Uses the longer window side, for example 1920 by 1080 at density 3: 1920 / 800 = 2.4, /
		// 3 = 0.8, * 1.3 = 1.04.
		mis.ratio = (windowWidth>windowHeight?windowWidth:windowHeight) / 800/windowDensity*1.3f;
		mis.density = windowDensity;
		return mis;
	}
	
	
	/**
	 * Stored overlay lists; their order matches the handle arrays last sent to native code, and
	 * the visible indices index into them.
	 */
	ArrayList<MapText> mapTexts = new ArrayList<MapText>();
	ArrayList<MapLabel> mapLabels = new ArrayList<MapLabel>();
	ArrayList<MapLine> mapLines = new ArrayList<MapLine>();
	ArrayList<MapMarker> mapMarkers = new ArrayList<MapMarker>();
	ArrayList<MapPolygon> mapPolygons = new ArrayList<MapPolygon>();
	ArrayList<MapModel> mapModels = new ArrayList<MapModel>();
	/**
	 * Rebuilt by refreshShowTexts and refreshShowOverlaysExceptTexts; any earlier contents are
	 * cleared.
	 */
	public ArrayList<MapText> showTexts = new ArrayList<MapText>();
	public ArrayList<MapLabel> showLabels = new ArrayList<MapLabel>();
	public ArrayList<MapLine> showLines = new ArrayList<MapLine>();
	public ArrayList<MapMarker> showMarkers = new ArrayList<MapMarker>();
	/**
	 * Single-value buffers that setters change in place at offset 0 instead of passing values
	 * through a native call.
	 */
	private ByteBuffer needRefresh;
	private ByteBuffer rotateAble;
	private ByteBuffer skewAble;
	private ByteBuffer skewRegion;

	public MapObjects showPolygons = new MapObjects();
	public MapObjects showModels = new MapObjects();
	public MapObjects showPolygonsTranslateOnly_single_char = new MapObjects();
	
	/**
	 * newObject returns the controller handle and fills the three slots in order: polygons,
	 * models, then the translate-only polygons.
	 */
	public MapController()
	{
		int[] objectsPtrs = new int[3];
		objectPtr = newObject(objectsPtrs);
		showPolygons.objectsPtr = objectsPtrs[0];
		showModels.objectsPtr = objectsPtrs[1];
		showPolygonsTranslateOnly_single_char.objectsPtr = objectsPtrs[2];
	}
	
	/**
	 * Order matters: native init comes first, then the calculator is fetched, then its level
	 * buffer is set to native byte order so getCurrentLevel reads correctly.
	 */
	public void initailize(MapInitStruct mis)
	{
		init(objectPtr, mis.ratio, mis.mapRegion, mis.mapMoveBound, mis.maxResolution, mis.levelRegion, mis.density);
		map = getMapCaculator(objectPtr);
		map.level.order(ByteOrder.nativeOrder());
	}

	/**
	 * Frees the native controller when this object is garbage collected, so the handle is unusable
	 * afterwards.
	 */
	protected void finalize() throws Throwable
	{
		deleteObject(objectPtr);
		super.finalize();
	}

	
	public void setNeedsRefresh()
	{
		// Sets the flag to 1; no Java code here sets it back to 0.
		needRefresh.put(0, (byte)1);
	}
	
	public void setRotateAble(boolean ra)
	{
		if (ra)
		{
			rotateAble.put(0, (byte)1);
		}
		else
		{
			rotateAble.put(0, (byte)0);
		}
	}
	
	public void setSkewAble(boolean sa)
	{
		if (sa)
		{
			skewAble.put(0, (byte)1);
		}
		else
		{
			skewAble.put(0, (byte)0);
		}
	}
	
	/**
	 * A null array or one with fewer than two values is ignored without any error.
	 */
	public void setSkewRegion(float[] sr)
	{
		if (sr != null && sr.length >= 2)
		{
			// Byte order is set before the writes so the two floats at byte offsets 0 and 4 are
			// laid out in the platform's order.
			skewRegion.order(ByteOrder.nativeOrder());
			skewRegion.putFloat(0, sr[0]);
			skewRegion.putFloat(4, sr[1]);
		}
	}
	
	/**
	 * Swaps in the new list and returns the old one; for example, old [A, B] and new [C] returns
	 * [A, B] and sends only C's handle. Passing null sends an empty array, which clears all
	 * polygons.
	 */
	public ArrayList<MapPolygon> refreshMapPolygons(ArrayList<MapPolygon> mps)
	{
		ArrayList<MapPolygon> ret = new ArrayList<MapPolygon>();
		ret.addAll(mapPolygons);
		mapPolygons.clear();
		if (mps != null)
		{
			mapPolygons.addAll(mps);
		}
		int[] ptrs = new int[mapPolygons.size()];
		for (int i = 0; i < ptrs.length; ++i)
		{
			ptrs[i] = mapPolygons.get(i).objectPtr;
		}
		refreshMapPolygons(objectPtr, ptrs);
		return ret;
	}
	
	/**
	 * Same swap as refreshMapPolygons, applied to models.
	 */
	public ArrayList<MapModel> refreshMapModels(ArrayList<MapModel> mms)
	{
		ArrayList<MapModel> ret = new ArrayList<MapModel>();
		ret.addAll(mapModels);
		mapModels.clear();
		if (mms != null)
		{
			mapModels.addAll(mms);
		}
		int[] ptrs = new int[mapModels.size()];
		for (int i = 0; i < ptrs.length; ++i)
		{
			ptrs[i] = mapModels.get(i).objectPtr;
		}
		refreshMapModels(objectPtr, ptrs);
		return ret;
	}
	
	public boolean animateActive()
	{
		return animateActive(objectPtr);
	}
	
	public void animateToNormal()
	{
		animateToNormal(objectPtr);
	}
	
	public void animateZoomOut()
	{
		animateZoomOut(objectPtr);
	}
	public void animateZoomIn()
	{
		animateZoomIn(objectPtr);
	}
	/**
	 * The center array is forwarded to native code as a lon/lat pair.
	 */
	public void animateToCenter(double[] center)
	{
		animateToLonlat(objectPtr, center);
	}
	
	public void animateToRotate(float angle)
	{
		animateToRotate(objectPtr, angle);
	}
	
	public void animateToSkew(float angle)
	{
		animateToSkew(objectPtr, angle);
	}
	
	public float getWorldPerPx()
	{
		return getWorldPerPx(objectPtr);
	}
	
	public float getRotateX()
	{
		return getRotateX(objectPtr);
	}
	
	public float getRotateZ()
	{
		return getRotateZ(objectPtr);
	}
	
	public float getScale()
	{
		return getScale(objectPtr);
	}
	
	public void setCenter(double[] center)
	{
		setCenter(objectPtr, center);
	}
	
	public void setScale(float scale)
	{
		setScale(objectPtr, scale);
	}
	
	/**
	 * Rotation maps to the native Z angle and skew maps to the X angle, which matches the
	 * getRotateZ and getRotateX getters.
	 */
	public void setRotateAngle(float angle)
	{
		setRotateZ(objectPtr, angle);
	}
	
	public void setSkewAngle(float angle)
	{
		setRotateX(objectPtr, angle);
	}
	
	/**
	 * Null becomes an empty array, so native code always receives an array and treats the call as
	 * zero touch points.
	 */
	public void onTouch(float[] points)
	{
		if (points == null)
		{
			points = new float[0];
		}
		onTouch(objectPtr,  points);
	}
	
	/**
	 * The listener is kept in Java for the static onClick dispatcher and is also handed to native
	 * code.
	 */
	public void setOnClickListener(OnClickListener listener)
	{
		clickListener = listener;
		setOnClickListener(objectPtr, listener);
	}
	
	/**
	 * needScales is forwarded to native code along with the listener.
	 */
	public void setOnScaleListener(OnScaleListener listener, float[] needScales)
	{
		scaleListener = listener;
		setOnScaleListener(objectPtr, needScales, listener);
	}

	/**
	 * Same swap as refreshMapPolygons; texts, labels, lines and markers each use their own handle
	 * field.
	 */
	public ArrayList<MapText> refreshMapTexts(ArrayList<MapText> texts)
	{
		ArrayList<MapText> ret = new ArrayList<MapText>();
		ret.addAll(mapTexts);
		mapTexts.clear();
		if (texts != null)
		{
			mapTexts.addAll(texts);
		}
		int[] ptrs = new int[mapTexts.size()];
		for (int i = 0; i < ptrs.length; ++i)
		{
			ptrs[i] = mapTexts.get(i).textPtr;
		}
		refreshMapTexts(objectPtr, ptrs);
		return ret;
	}
	
	public ArrayList<MapLabel> refreshMapLabels(ArrayList<MapLabel> labels)
	{
		ArrayList<MapLabel> ret = new ArrayList<MapLabel>();
		ret.addAll(mapLabels);
		mapLabels.clear();
		if (labels != null)
		{
			mapLabels.addAll(labels);
		}
		int[] ptrs = new int[mapLabels.size()];
		for (int i = 0; i < ptrs.length; ++i)
		{
			ptrs[i] = mapLabels.get(i).labelPtr;
		}
		refreshMapLabels(objectPtr, ptrs);
		return ret;
	}
	
	public ArrayList<MapLine> refreshMapLines(ArrayList<MapLine> lines)
	{
		ArrayList<MapLine> ret = new ArrayList<MapLine>();
		ret.addAll(mapLines);
		mapLines.clear();
		if (lines != null)
		{
			mapLines.addAll(lines);
		}
		int[] ptrs = new int[mapLines.size()];
		for (int i = 0; i < ptrs.length; ++i)
		{
			ptrs[i] = mapLines.get(i).linePtr;
		}
		refreshMapLines(objectPtr, ptrs);
		return ret;
	}
	
	public ArrayList<MapMarker> refreshMapMarkers(ArrayList<MapMarker> markers)
	{
		ArrayList<MapMarker> ret = new ArrayList<MapMarker>();
		ret.addAll(mapMarkers);
		mapMarkers.clear();
		if (markers != null)
		{
			mapMarkers.addAll(markers);
		}
		int[] ptrs = new int[mapMarkers.size()];
		for (int i = 0; i < ptrs.length; ++i)
		{
			ptrs[i] = mapMarkers.get(i).markerPtr;
		}
		refreshMapMarkers(objectPtr, ptrs);
		return ret;
	}
	
	/**
	 * Native code recomputes visibility first, and the indices are read afterwards; each index is
	 * a position in the list last passed to the matching refresh method, and a stale index throws
	 * IndexOutOfBoundsException.
	 */
	public void refreshShowOverlaysExceptTexts()
	{
		refreshShowOverlaysExceptTexts(objectPtr);
		showLabels.clear();
		showLines.clear();
		showMarkers.clear();
		// overlay types: 0 texts, 1 labels, 2 lines, 3 markers
		int[] labelIndices = getShowMapOverlaysIndices(objectPtr, 1);
		int[] lineIndices = getShowMapOverlaysIndices(objectPtr, 2);
		int[] markerIndices = getShowMapOverlaysIndices(objectPtr, 3);
		int i;
		for (i = 0; i < labelIndices.length; ++i)
		{
			showLabels.add(mapLabels.get(labelIndices[i]));
		}
		for (i = 0; i < lineIndices.length; ++i)
		{
			showLines.add(mapLines.get(lineIndices[i]));
		}
		for (i = 0; i < markerIndices.length; ++i)
		{
			showMarkers.add(mapMarkers.get(markerIndices[i]));
		}
	}
	
	/**
	 * Texts are handled apart from the other overlays, with type 0 in the index query.
	 */
	public void refreshShowTexts()
	{
		refreshShowTexts(objectPtr);
		showTexts.clear();
		int[] textIndices = getShowMapOverlaysIndices(objectPtr, 0);
		for (int i = 0; i < textIndices.length; ++i)
		{
			showTexts.add(mapTexts.get(textIndices[i]));
		}
	}
	
	public void screenChange(float width, float height)
	{
		screenChange(objectPtr, width, height);
	}
	
	public void setLightPosition(float x, float y, float z)
	{
		setLightPosition(objectPtr, x, y, z);
	}
	
	private native int newObject(int[] objectsPtrs);
	private native void deleteObject(int objectPtr);
	private native void init(int objectPtr, float ratio, double[] mapRegion, double[] mapMoveBound, double maxResolution, int[] levelRegion, float density);
	private native MapCalculator getMapCaculator(int objectPtr);
	private native void refreshMapPolygons(int objectPtr, int[] polygons);
	private native void refreshMapModels(int objectPtr, int[] models);
	private native boolean animateActive(int objectPtr);
	private native void animateToNormal(int objectPtr);
	private native void animateZoomOut(int objectPtr);
	private native void animateZoomIn(int objectPtr);
	private native void animateToLonlat(int objectPtr, double[] lonlat);
	private native void animateToRotate(int objectPtr, float angle);
	private native void animateToSkew(int objectPtr, float angle);
	private native float getWorldPerPx(int objectPtr);
	private native float getRotateX(int objectPtr);
	private native float getRotateZ(int objectPtr);
	private native float getScale(int objectPtr);
	private native void setCenter(int objectPtr, double[] lonlat);
	private native void setScale(int objectPtr, float scale);
	private native void setRotateZ(int objectPtr, float angle);
	private native void setRotateX(int objectPtr, float angle);
	private native void refreshMapTexts(int objectPtr, int[] mapTexts);
	private native void refreshMapLabels(int objectPtr, int[] mapLabels);
	private native void refreshMapLines(int objectPtr, int[] mapLines);
	private native void refreshMapMarkers(int objectPtr, int[] mapMarkers);
	private native int[] getShowMapOverlaysIndices(int objectPtr, int type);
	private native void refreshShowOverlaysExceptTexts(int objectPtr);
	private native void refreshShowTexts(int objectPtr);
	private native void onTouch(int objectPtr, float[] points);
	private native void screenChange(int objectPtr, float newWidth, float newHeight);
	private native void setOnClickListener(int objectPtr, OnClickListener listener);
	private native void setOnScaleListener(int objectPtr, float[] scales, OnScaleListener listener);
	private native void setLightPosition(int objectPtr, float x, float y, float z);
	
	
	/**
	 * Static method that takes the controller explicitly and forwards to its click listener, doing
	 * nothing when none is set; onScale below works the same way.
	 */
	private static void onClick(MapController map, float[] screenPoints, float[] screenPos, double[] worldPos)
	{
		if (map.clickListener != null)
		{
			map.clickListener.onClick(map, screenPoints, screenPos, worldPos);
		}
	}
	
	private static void onScale(MapController map, float scale, boolean isZooming)
	{
		if (map.scaleListener != null)
		{
			map.scaleListener.onScale(map, scale, isZooming);
		}
	}
}
