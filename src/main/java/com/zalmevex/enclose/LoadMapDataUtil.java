/*
 * Loads a multi-floor map through a FloorMapView2, turns each floor's raw MapData into drawable
 * models, polygons, texts and markers, and shows one floor at a time. The constructor registers
 * this object as the view's data receiver and floor-change listener, and installs the callback
 * that fetches data from the server. showMap starts a load. asyncRecvData then builds every floor
 * with refreshMapUnitAsync, shows the first floor at once and stores all floors in floorUnits
 * under their dataKeys. onChangeDataKeys and refleshData swap the current floor's lists into the
 * shared fields, and a scale listener reads those fields to switch between 3D models and flat room
 * polygons.
 */
package com.zalmevex.enclose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Toast;

import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.util.utils.StringUtil;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mapview.views.FloorMapViewCallGetData2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each constructor call replaces the view's receiver and listeners, so each FloorMapView2 should
 * have only one instance of this class.
 */
public class LoadMapDataUtil  implements MapDataUtil20.OnRecvDataLitener, FloorMapView2.OnChangeDataKeysListener
{
	/**
	 * A placeholder bitmap shared by all instances. It is created on the first getBitmap call and
	 * sized by that map's density.
	 */
	private static Bitmap unkonwBitmap;
	/**
	 * A static cache keyed by image URL string. Only bitmaps that were decoded and resized are
	 * stored here.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<String, Bitmap> markerImages = new HashMap<>();
	/**
	 * The name of the local directory that MapDataUtil20.getFilePath resolves for cached map data.
	 */
	public static String mapFilePath = "bobomap";
	/**
	 * refreshMarkers pushes markers only while this is true. Otherwise it sends an empty list to
	 * the marker layer.
	 */
	private boolean isShowMarker = false;
	/**
	 * When false, asyncRecvData builds only the first floor and then stops.
	 */
	private boolean isAllLoadMapData = true;
	/**
	 * The root key of the map already loaded. showMap compares against it, ignoring case, to skip
	 * a reload.
	 */
	private String currentRootDataKeys;
	private MapView.LMap lMap;
	private Context context;
	private FloorMapView2 floorMapView;
	private String currentDataKeys;
	private CarParkDataList.SinglePark currentPark;
	private ArrayList<MapMarker> currentMarkers;
	/**
	 * Index-aligned with the MapData list passed to asyncRecvData. stringToFloorInfo searches it.
	 */
	private ArrayList<MapDataUtil20.DataInfo> allDataInfo;
	public MapPolygon.OnClickListener modelClickListener;
	private MapPolygon.OnClickListener carbertchClickListener;
	private LoadMapDataListener listener;
	private Object searchResourse;
	/**
	 * Maps each floor's dataKeys to the eight-slot list built by refreshMapUnitAsync. It stays
	 * null until asyncRecvData finishes.
	 */
	private HashMap<String, Object> floorUnits;
	/**
	 * The map scale at which the display switches between models with building names and polygons
	 * with room names.
	 */
	public final int CHANGE_SCALE = 50;
	/**
	 * These lists hold the current floor's objects and are rebound by refleshData. The scale
	 * listener reads the fields at each callback, so they must always refer to the floor being
	 * shown.
	 */
	ArrayList<MapText> roadTexts = new ArrayList<>();
	ArrayList<MapMarker> markers = new ArrayList<>();
	ArrayList<MapPolygon> polygons = new ArrayList<>();
	ArrayList<MapModel> models = new ArrayList<>();
	/**
	 * A reused buffer for refreshMapTextsAsync. It is cleared and refilled on every switch.
	 */
	ArrayList<MapText> textList = new ArrayList<>();
	ArrayList<MapText> roomTexts = new ArrayList<>();
	ArrayList<MapText> buildTexts = new ArrayList<>();

	public LoadMapDataUtil(LoadMapDataListener listener, FloorMapView2 floorMapView, 
			MapPolygon.OnClickListener modelClickListener, 
			MapPolygon.OnClickListener carbertchClickListener, boolean isAllLoadMapData)
	{
		lMap = floorMapView.getLMap();
		context = floorMapView.getContext();
		floorMapView.setOnRecvDataListener(this);
		floorMapView.setOnChangeDataKeysListener(this);
		this.modelClickListener = modelClickListener;
		this.carbertchClickListener = carbertchClickListener;
		this.isAllLoadMapData = isAllLoadMapData;
		this.floorMapView = floorMapView;
		this.listener = listener;
		// The fetch callback passes the local cache directory, an endpoint built from
		// URLUtil.rootURL and the session key parameter to asyncGetMapData.
		floorMapView.setCallGetDataListener(new FloorMapViewCallGetData2()
		{
			@Override
			public void callGetData(MapDataUtil20.OnRecvDataLitener listener, ArrayList<String> dataKeys)
			{
				MapDataUtil20.asyncGetMapData(listener, MapDataUtil20.getFilePath(context, mapFilePath),
						URLUtil.rootURL + "appMap_getMapData?",
						"xiaoyuan", dataKeys, "&" + URLUtil.getSkeyParam());

			}
		});
	}

	public Object getSearchResourse()
	{
		return searchResourse;
	}

	public ArrayList<MapMarker> getCurrentMarkers()
	{
		return currentMarkers;
	}

	public ArrayList<MapDataUtil20.DataInfo> getDataInfoList()
	{
		return allDataInfo;
	}

	public ArrayList<MapMarker> getMarkers()
	{
		return markers;
	}

	/**
	 * Resets markers to a copy of currentMarkers. A null currentMarkers makes the copy constructor
	 * throw NullPointerException.
	 */
	public void clearMakers()
	{
		// currentMarkers is often this same list, so it is copied before the clear
		ArrayList<MapMarker> current = new ArrayList<>(currentMarkers);
		markers.clear();
		markers.addAll(current);
	}

	/**
	 * Compares the first six characters of the input with the third comma-separated field of each
	 * DataInfo.dataKeys. For example, "ABCDEFG" is checked as "ABCDEF". Inputs of six characters
	 * or fewer, and inputs with no match, return the first entry.
	 */
	public MapDataUtil20.DataInfo stringToFloorInfo(String string)
	{
		if (string.length() > 6)
		{
			for (int i = 0; i < allDataInfo.size(); i++)
			{
				if (string.substring(0, 6).equals(allDataInfo.get(i).dataKeys.split(",")[2]))
				{
					return allDataInfo.get(i);
				}
			}
		}
		return allDataInfo.get(0);
	}
	
	/**
	 * If this root is already loaded, no fetch is made: the end callback fires and the default
	 * floor is selected. Otherwise the view loads the data, which later arrives through
	 * onRecvList, asyncRecvData and onRecvData. rootDateKeys must not be null.
	 */
	public void showMap(CarParkDataList.SinglePark singlePark, String rootDateKeys, String defaultDataKeys)
	{
		if (rootDateKeys.equalsIgnoreCase(currentRootDataKeys))
		{
			listener.onLoadMapEnd();
			if (defaultDataKeys != null)
			{
				onChangeDataKeys(defaultDataKeys);
			}
		}
		else 
		{
			currentRootDataKeys = rootDateKeys;
			currentPark = singlePark;
			floorMapView.showMap(rootDateKeys, defaultDataKeys);
		}
	}

	private void refreshMarkers()
	{
		// Builds a new list so that the marker layer never holds currentMarkers itself.
		ArrayList<MapMarker> markers = new ArrayList<>();
		if (isShowMarker)
		{
			if (currentMarkers != null)
			{
				markers.addAll(currentMarkers);
			}
		}
		lMap.refreshMapMarkersAsync(markers);
	}

	/**
	 * Reinitializes the map view from this floor's region and bound before building objects. This
	 * comes first because the model and polygon constructors convert coordinates with the map's
	 * calculator. The result is an eight-slot list: carberths, road texts, markers, InitInfos,
	 * polygons in group order, models, room texts and building texts.
	 */
	@SuppressLint("UseSparseArrays")
	private Object refreshMapUnitAsync(MapData data, MapDataUtil20.DataInfo info)
	{
		MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
		mis.mapRegion = data.mapRegion;
		mis.mapMoveBound = data.mapBound;
		mis.levelRegion = new int[]{2, 8};
		lMap.setSkewRegion(new float[]{-45f, 0});
		// The bound width is divided across the 512-pixel undermost texture. For example, a width
		// of 2048 map units gives 4 units per pixel.
		mis.maxResolution = (data.mapBound[2] - data.mapBound[0]) / 512d;
		lMap.initMapView(mis);
		lMap.createUndermostTexture(512);
		MapController.MapCalculator map = lMap.getMapCalculator();
		ArrayList<MapPolygon> carberths = new ArrayList<>();
		ArrayList<MapModel> models = new ArrayList<>();
		ArrayList<MapMarker> markers = new ArrayList<>();
		ArrayList<MapText> roadTexts = new ArrayList<>();
		ArrayList<MapText> roomTexts = new ArrayList<>();
		ArrayList<MapText> buildingTexts = new ArrayList<>();
		Paint paint = new Paint();
		Paint roadPaint = new Paint();
		paint.setColor(0xff5566ee);
		roadPaint.setColor(0xffff77ff);
		paint.setTextSize(12 * lMap.getDensity());
		roadPaint.setTextSize(15 * lMap.getDensity());
		// 总共创建的对象类型
		int size = data.lineDatas.size() + data.polygonDatas.size() + data.modelDatas.size() + data.pointDatas.size();
		int count = 0;
		// 所有车位的大范围
		float[] regionBerth = new float[]{9999999f, 9999999f, -9999999f, -9999999f};
		// 主显示区域
		float[] mainRgion = new float[4];
		lMap.getMapCalculator().transformMapToWorld2f(data.mapBound, mainRgion);
		// Polygons are grouped by a one-byte key. Later only keys 'A' through 'Z' are copied out,
		// in that order, so the key sets the draw order and other keys are dropped.
		HashMap<Byte, ArrayList<MapPolygon>> groupPolygons = new HashMap<Byte, ArrayList<MapPolygon>>();
		// 三维体
		for (int i = 0; i < data.modelDatas.size(); i++)
		{
			count++;
			listener.onProgress((int) ((float) count / size * 100));
			MapData.SingleData sd = data.modelDatas.get(i);
			// In native byte order the int at offset 0 is the fill colour and the int at offset 4
			// is the second colour. Carberths also use offsets 8 and 12 for their click colours.
			sd.color.order(ByteOrder.nativeOrder());
			int color = sd.color.getInt(0);
			// Heights of 1 or less are raised to 1.
			MapModel model = new MapModel(sd.pointData, map, color, sd.color.getInt(4), (sd.height > 1 ? sd.height : 1));
			// getByteBufferString returns "null" for a missing name, so that text is treated as
			// "no label".
			String name = getByteBufferString(sd.name, "utf-8");
			if (!name.equalsIgnoreCase("null"))
			{
				MapText mt = new MapText(name, model.centerWorld, paint);
				buildingTexts.add(mt);
			}
			// Each valid model also gets a clickable flat footprint in group 'A', the lowest
			// group, so it is placed first in the polygon list.
			if (model.isModelValid())
			{
				models.add(model);
				MapPolygon p = new MapPolygon(sd.pointData, map, sd.color.getInt(0), sd.color.getInt(4));
				p.obj = new CarBerthData(name, sd.id);
				p.setOnClickListener(modelClickListener, sd.color.getInt(0), sd.color.getInt(4));
				if(p.isPolygonValid())
				{
					Byte key = (byte)'A';
					if(!groupPolygons.containsKey(key))
					{
						groupPolygons.put(key, new ArrayList<MapPolygon>());
					}
					groupPolygons.get(key).add(p);
				}
			}
		}
		// 多边形
		for (int i = 0; i < data.polygonDatas.size(); i++)
		{
			count++;
			listener.onProgress((int) ((float) count / size * 100));
			MapData.SingleData sd = data.polygonDatas.get(i);
			sd.color.order(ByteOrder.nativeOrder());
			MapPolygon p = new MapPolygon(sd.pointData, map, sd.color.getInt(0), sd.color.getInt(4));
			String name = getByteBufferString(sd.name, "utf-8");
			MapText mt = null;
			if (!name.equalsIgnoreCase("null"))
			{
				mt = new MapText(name, p.centerWorld, paint);
			}
			if (p.isPolygonValid())
			{
				// A polygon whose other buffer is empty is left out of every list, even if it has
				// a name.
				if (sd.other.capacity() > 0)
				{
					Byte key = sd.other.get(0);
					if(!groupPolygons.containsKey(key))
					{
						groupPolygons.put(key, new ArrayList<MapPolygon>());
					}
					groupPolygons.get(key).add(p);
					// A second byte of 99 marks a carberth, but only when the polygon is named. It
					// widens regionBerth by its centre, becomes clickable with the colours at 8
					// and 12, and shares its CarBerthData with its label.
					if (sd.other.capacity() > 1 && sd.other.get(1) == 99 && mt != null)
					{
						regionBerth[0] = p.centerWorld[0] < regionBerth[0] ? p.centerWorld[0] : regionBerth[0];
						regionBerth[1] = p.centerWorld[1] < regionBerth[1] ? p.centerWorld[1] : regionBerth[1];
						regionBerth[2] = p.centerWorld[0] > regionBerth[2] ? p.centerWorld[0] : regionBerth[2];
						regionBerth[3] = p.centerWorld[1] > regionBerth[3] ? p.centerWorld[1] : regionBerth[3];
						carberths.add(p);
						p.obj = new CarBerthData(name, sd.id);
						mt.obj = p.obj;
						roomTexts.add(mt);
						p.setOnClickListener(carbertchClickListener, sd.color.getInt(8), sd.color.getInt(12));
					}
					else if(mt != null)
					{
						roomTexts.add(mt);
					}
				}
			}
		}
		// 宽线
		for (int i = 0; i < data.lineDatas.size(); i++)
		{
			count++;
			listener.onProgress((int) ((float) count / size * 100));
			MapData.SingleData sd = data.lineDatas.get(i);
			sd.color.order(ByteOrder.nativeOrder());
			// A wide line is drawn as a polygon with width sd.width and a second colour of 0. Its
			// name becomes a road text even when the polygon is invalid.
			MapPolygon p = new MapPolygon(sd.pointData, map, sd.color.getInt(0), 0, sd.width);
			String name = getByteBufferString(sd.name, "utf-8");
			if (!name.equalsIgnoreCase("null"))
			{
				roadTexts.add(new MapText(name, p.centerWorld, roadPaint));
			}
			if(p.isPolygonValid())
			{
				if(sd.other.capacity() > 0)
				{
					Byte key = sd.other.get(0);
					if(!groupPolygons.containsKey(key))
					{
						groupPolygons.put(key, new ArrayList<MapPolygon>());
					}
					groupPolygons.get(key).add(p);
				}
			}
		}
		// 点
		MapMarker mk;
		for (int i = 0; i < data.pointDatas.size(); i++)
		{
			count++;
			try
			{
				lMap.setProgressAsync((float) count / size);
				listener.onProgress((int) ((float) count / size * 100));
				MapData.SingleData sd = data.pointDatas.get(i);
				// The other buffer holds an int type, then an int length, then that many UTF-8
				// bytes of the image URL. Any exception here skips only this point.
				sd.other.order(ByteOrder.nativeOrder());
				int type = sd.other.getInt();
				int len = sd.other.getInt();// buffer长度只有这么大
				byte[] b = new byte[len];
				sd.other.get(b);
				String urlstr = null;
				try
				{
					urlstr = new String(b, "utf-8");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Bitmap bmp = getBitmap(urlstr);
				float[] world = new float[2];
				double[] mapp = new double[2];
				sd.pointData.order(ByteOrder.nativeOrder());
				mapp[0] = sd.pointData.getDouble(0);
				mapp[1] = sd.pointData.getDouble(8);
				map.transformMapToWorld2f(mapp, world);
				// Integer division by 4 sets the rect to half the bitmap size. For example, an
				// 80x40 bitmap gives widthHalf 20 and heightHalf 10. Types above 2 are centred on
				// the point; other types sit above it with the rect (-20,-20,20,0).
				float widthHalf = bmp.getWidth() / 4;
				float heightHalf = bmp.getHeight() / 4;
				// 标记物
				if (type > 2)
				{
					mk = new MapMarker(world, bmp, new RectF(-widthHalf, -heightHalf, widthHalf, heightHalf));
				}
				else
				{
					mk = new MapMarker(world, bmp, new RectF(-widthHalf, -heightHalf * 2, widthHalf, 0));
				}
				markers.add(mk);
				String name = getByteBufferString(sd.name, "utf-8");
				if(!name.equalsIgnoreCase("null"))
				{
					new MapText(name, world, widthHalf, paint);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The berth region scale is the smaller of the two axis ratios, so the whole berth region
		// fits, then it is enlarged by 1.5. A floor without named carberths uses its main region.
		if (carberths.isEmpty())
		{
			regionBerth = mainRgion;
		}
		// For example, a 1000x600 main region and a 200x300 berth region give scalex 5 and scaley
		// 2, so the scale is 2 and becomes 3 after the 1.5 factor. Without carberths both ratios
		// are 1, so the scale is 1.5.
		float scalex = (mainRgion[2] - mainRgion[0]) / (regionBerth[2] - regionBerth[0]);
		float scaley = (mainRgion[3] - mainRgion[1]) / (regionBerth[3] - regionBerth[1]);
		InitInfos iis = new InitInfos();
		if(scalex < scaley)
		{
			iis.scale = scalex;
		}
		else
		{
			iis.scale = scaley;
		}
		iis.scale *= 1.5;
		iis.centerWorld = new float[]{(regionBerth[0] + regionBerth[2])/2,(regionBerth[1] + regionBerth[3])/2};
		ArrayList<Object> objs = new ArrayList<>();
		ArrayList<MapPolygon> polygons = new ArrayList<MapPolygon>();
		
		// 'Z' is below the byte maximum, so the increment cannot overflow before the loop ends.
		for (byte groupKey = (byte)'A';groupKey <= (byte)'Z';groupKey++)
		{
			if(groupPolygons.containsKey(groupKey))
			{
				polygons.addAll(groupPolygons.get(groupKey));
			}
		}
		// Slot indices are fixed: refleshData, refreshMap, asyncRecvData and onRecvData read by
		// these positions, so the order cannot change on one side only.
		objs.add(carberths);
		objs.add(roadTexts);
		objs.add(markers);
		objs.add(iis);
		objs.add(polygons);
		objs.add(models);
		objs.add(roomTexts);
		objs.add(buildingTexts);
		
		return objs;
	}


	public ArrayList<MapPolygon> getPolygons()
	{
		return polygons;
	}

	public void setPolygons(ArrayList<MapPolygon> polygons)
	{
		this.polygons = polygons;
	}

	/**
	 * Keys that are not in floorUnits, and any call before loading ends, do nothing and fire no
	 * start or end callbacks.
	 */
	@Override
	public void onChangeDataKeys(String newDataKeys)
	{
		if (floorUnits != null)
		{
			Object ar = floorUnits.get(newDataKeys);
			if (ar != null)
			{
				listener.onDataKeysChangeStart();
				currentDataKeys = newDataKeys;
				refleshData(ar);
				listener.onDataKeysChangeEnd(newDataKeys);
			}
		}
	}

	/**
	 * ar must be an eight-slot list from refreshMapUnitAsync. The listener reads the fields rather
	 * than locals, so a later floor switch changes what it shows. The choice for the current scale
	 * is applied here directly rather than waiting for a callback.
	 */
	public void refleshData(Object ar)
	{
		roadTexts = (ArrayList<MapText>) ((ArrayList<Object>) ar).get(1);
		markers = (ArrayList<MapMarker>) ((ArrayList<Object>) ar).get(2);
		polygons = (ArrayList<MapPolygon>) ((ArrayList<Object>) ar).get(4);
		models = (ArrayList<MapModel>) ((ArrayList<Object>) ar).get(5);
		roomTexts = (ArrayList<MapText>) ((ArrayList<Object>) ar).get(6);
		buildTexts = (ArrayList<MapText>) ((ArrayList<Object>) ar).get(7);
		lMap.setOnScaleListener(new MapController.OnScaleListener()
		{
			@Override
			public void onScale(MapController mc, float scale, boolean zoomIn)
			{
				if (zoomIn)
				{
					textList.clear();
					lMap.refreshMapModelsAsync(null); // 删除所有模型
					lMap.refreshMapPolygonsAsync(polygons);
					textList.addAll(roomTexts);
				}
				else
				{
					textList.clear();
					lMap.refreshMapModelsAsync(models);
					textList.addAll(buildTexts);
				}
				textList.addAll(roadTexts);
				lMap.refreshMapPolygonsAsync(polygons);
				lMap.refreshMapTextsAsync(textList);
				currentMarkers = markers;
			}
		}, new float[]{CHANGE_SCALE});
		// For example, at scale 60 the models are removed and room names are shown. At scale 50 or
		// below, models and building names are shown.
		if (lMap.getMapScale() > CHANGE_SCALE)
		{
			textList.clear();
			lMap.refreshMapModelsAsync(null); // 删除所有模型
			textList.addAll(roomTexts);
		}
		else
		{
			textList.clear();
			lMap.refreshMapModelsAsync(models);
			textList.addAll(buildTexts);
		}
		textList.addAll(roadTexts);
		lMap.refreshMapPolygonsAsync(polygons);
		lMap.refreshMapTextsAsync(textList);
		currentMarkers = markers;
	}

	@Override
	public void asyncStringMessage(String msg)
	{
		lMap.setProgressMessageAsync(msg);
	}

	public HashMap<String, Object> getFloorUnits()
	{
		return floorUnits;
	}

	@Override
	public void asyncProgress(float progress)
	{
		lMap.setProgressAsync(progress);
	}

	@Override
	public void onRecvEnd(ArrayList<String> dataKeyss, int info_error)
	{
		// The toast is shown only when both ERROR_NO_DATA and ERROR_NO_LIST are set.
		if ((info_error & MapDataUtil20.ERROR_NO_DATA) != 0 && (info_error & MapDataUtil20.ERROR_NO_LIST) != 0)
		{
			Toast.makeText(context, "未读取到数据", Toast.LENGTH_SHORT).show();
		}
		lMap.showProgressAsync(false);
	}

	/**
	 * Only the first root entry's name is used. currentPark must already have been set by showMap.
	 */
	@Override
	public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos)
	{
		listener.onLoadMapStart();
		currentPark.name = rootInfo.get(0).name;
	}

	/**
	 * Reads the first floor's InitInfos from floorUnits, so asyncRecvData must have stored
	 * floorUnits before this runs.
	 */
	@Override
	public void onRecvData(ArrayList<MapDataUtil20.DataInfo> info, Object obj)
	{
		InitInfos infos = (InitInfos) ((ArrayList<Object>) floorUnits.get(info.get(0).dataKeys)).get(3);
		listener.onLoadMapEnd();
	}

	/**
	 * info and data are index-aligned. The first floor is shown and reported as soon as it is
	 * built. floorUnits is assigned only after the loop, so floor switches are ignored while
	 * loading; with isAllLoadMapData false it holds one floor.
	 */
	@Override
	public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> info, ArrayList<MapData> data)
	{
		allDataInfo = info;
		HashMap<String, Object> objs = new HashMap<>();
		HashMap<MapDataUtil20.DataInfo, ArrayList<MapText>> items = new HashMap<>();
		for (int i = 0; i < info.size(); i++)
		{
			Object obj = refreshMapUnitAsync(data.get(i), info.get(i));
			ArrayList<MapText> texts = (ArrayList<MapText>) ((ArrayList<Object>) obj).get(1);
			items.put(info.get(i), texts);
			objs.put(info.get(i).dataKeys, obj);
			if(i == 0)
			{
				refreshFristMap(objs.get(info.get(i).dataKeys));
				InitInfos ii = (InitInfos) ((ArrayList<Object>) obj).get(3);
				listener.onLoadMapFristEnd(ii);
				if(!isAllLoadMapData)
				{
					break;
				}
			}
		}
		lMap.showProgressAsync(false);
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(objs);
		floorUnits = objs;
		return ret;
	}

	/**
	 * Reads the whole capacity from position 0 and restores position 0, so repeated reads return
	 * the same bytes. A null or empty buffer, or an unsupported charset, yields "null" through
	 * concatenation. A name that really is "null" in any case is therefore treated as missing.
	 */
	private String getByteBufferString(ByteBuffer bb, String charset)
	{
		String str = null;
		if (bb != null && bb.capacity() > 0)
		{
			byte[] b = new byte[bb.capacity()];
			((Buffer) bb).position(0);
			bb.get(b);
			((Buffer) bb).position(0);
			try
			{
				str = new String(b, charset);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return "" + str;
	}

	/**
	 * Looks in the memory cache first, then the local file, then downloads into that file.
	 * Download errors and undecodable downloads return the placeholder, which is never cached.
	 * Images are resized to a quarter size times density: 200 pixels wide at density 2 becomes
	 * 100.
	 */
	private Bitmap getBitmap(String urlstr)
	{
		if (unkonwBitmap == null)
		{
			unkonwBitmap = ImageUtil.createRectTextBitmap("?", 0xff0000ff, 0xaaff8888, 40 * lMap.getDensity(),
					20 * lMap.getDensity());
		}
		Bitmap bmp = unkonwBitmap;
		File imgFile;
		if (markerImages.containsKey(urlstr))
		{
			bmp = markerImages.get(urlstr);
		}
		else
		{
			imgFile = new File(StringUtil.getImageURLLocalFile(context, urlstr));
			if (imgFile.exists())
			{
				try
				{
					bmp = BitmapFactory.decodeFile(imgFile.toString());
					bmp = ImageUtil.resizeBitmap(bmp, bmp.getWidth() / 4f * lMap.getDensity(),
							bmp.getHeight() / 4f * lMap.getDensity());
					markerImages.put(urlstr, bmp);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
					// Both timeouts are in milliseconds.
					conn.setConnectTimeout(6000);
					conn.setReadTimeout(8000);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(imgFile);
					int len;
					byte[] buf = new byte[1024];
					// Copies in 1 KB chunks until read returns -1.
					while ((len = is.read(buf)) > 0)
					{
						os.write(buf, 0, len);
					}
					is.close();
					os.close();
					bmp = BitmapFactory.decodeFile(imgFile.toString());
					if (bmp != null)
					{
						bmp = ImageUtil.resizeBitmap(bmp, bmp.getWidth() / 4f * lMap.getDensity(),
								bmp.getHeight() / 4f * lMap.getDensity());
						markerImages.put(urlstr, bmp);
					}
					else
					{
						bmp = unkonwBitmap;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// a download cut off partway must not stay behind as the image
					imgFile.delete();
				}
			}
		}
		return bmp;
	}

	/**
	 * A null argument is ignored. currentMarkers is set before refleshData so that refreshMarkers
	 * pushes this floor's markers.
	 */
	public void refreshFristMap(Object obj)
	{
		if (obj != null)
		{
			currentMarkers = markers;
			refleshData(obj);
			refreshMarkers();
		}
	}

	/**
	 * Redraws a stored floor without installing a scale listener. It shows every polygon and model
	 * and only the road texts from slot 1, whatever the scale. currentDataKeys is not changed.
	 */
	public void refreshMap(String currentDataKey)
	{
		if (floorUnits != null)
		{
			ArrayList<Object> ar = (ArrayList<Object>) floorUnits.get(currentDataKey);
			if (ar != null)
			{
				ArrayList<MapText> texts = (ArrayList<MapText>) ar.get(1);
				ArrayList<MapMarker> markers = (ArrayList<MapMarker>) ar.get(2);
				ArrayList<MapPolygon> polygons = (ArrayList<MapPolygon>) ar.get(4);
				ArrayList<MapModel> models = (ArrayList<MapModel>) ar.get(5);
				lMap.refreshMapPolygonsAsync(polygons);
				lMap.refreshMapModelsAsync(models);
				lMap.refreshMapTextsAsync(texts);
				currentMarkers = markers;
				refreshMarkers();
			}
		}
	}

	/**
	 * onLoadMapStart comes from onRecvList, onProgress from building each floor, and
	 * onLoadMapFristEnd after the first floor. onLoadMapEnd comes from onRecvData or from showMap
	 * with the same root. The change-start and change-end callbacks bracket a floor switch.
	 */
	public interface LoadMapDataListener
	{
		public void onLoadMapFristEnd(InitInfos iis);
		public void onLoadMapEnd();
		public void onLoadMapStart();
		public void onProgress(int value);
		public void onDataKeysChangeEnd(String dataKeys);
		public void onDataKeysChangeStart();
	}

	/**
	 * The initial view suggested for a floor: the centre of its berth region and the scale from
	 * refreshMapUnitAsync.
	 */
	public class InitInfos
	{
		public float[] centerWorld;
		public float scale;
	}

	/**
	 * Pairs a polygon with the DataInfo of its floor.
	 */
	public class CarberthPolygonInfo
	{
		public MapDataUtil20.DataInfo dataInfo;
		public MapPolygon polygon;
	}
	
}
