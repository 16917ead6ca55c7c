/*
 * Shows the map by drawing a MapController's visible overlays on a plain canvas and passing
 * touches to it. LMap is the app's handle: its refresh, move, zoom and init calls change the
 * controller inside synchronized(mc), the same lock onDraw and onTouchEvent hold. A
 * SurfaceHolder.Callback is driven from size changes and detach, each time with a null holder. A
 * background texture fetches one tile on a worker thread, and the view redraws once it arrives.
 */
package com.zalmevex.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;

import java.util.ArrayList;

/**
 * The map view: a MapController holds the map's state and overlays, LMap drives it. The drawing is
 * plain: a background (the undermost tile when there is one), then the lines, texts, markers and
 * labels the controller shows, and the progress while a load runs.
 */
public class MapView extends View {
	private final LMap lMap = new LMap();
	private final MapController mc = new MapController();
	private final Paint paint = new Paint();
	private SurfaceHolder.Callback surfaceCallback;
	/**
	 * True from the first size change until detach; it decides whether a callback still needs
	 * surfaceCreated and whether a newly set callback is told at once.
	 */
	private boolean surfaceCreated;

	private boolean showProgress;
	private float progress;
	private String progressMessage = "";
	private MapBackgroundTexture backgroundTexture;
	/**
	 * Drawn as the background while a texture source is set but undermost has not been loaded.
	 */
	private Bitmap unknowImage;
	private Bitmap undermost;
	private MapController.MapInitStruct initStruct;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LMap getLMap() {
		return lMap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mc.screenChange(w, h);
		if (surfaceCallback != null) {
			// surfaceCreated is sent only on the first size change after creation or detach; later
			// resizes send only surfaceChanged.
			if (!surfaceCreated) {
				surfaceCallback.surfaceCreated(null);
			}
			surfaceCallback.surfaceChanged(null, 0, w, h);
		}
		surfaceCreated = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (surfaceCallback != null && surfaceCreated) {
			surfaceCallback.surfaceDestroyed(null);
		}
		surfaceCreated = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int count = event.getPointerCount();
		boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_CANCEL;
		// Builds flat x, y pairs of the pointers still down: none on cancel, and on an up the
		// lifted pointer at getActionIndex is left out. For example, with two fingers down and the
		// second lifting, count is 2, the array has length 2 and holds only pointer 0's x and y.
		float[] points = new float[action == MotionEvent.ACTION_CANCEL ? 0 : (up ? count - 1 : count) * 2];
		int skip = up ? event.getActionIndex() : -1;
		for (int i = 0, j = 0; i < count && j < points.length; i++) {
			if (i != skip) {
				points[j++] = event.getX(i);
				points[j++] = event.getY(i);
			}
		}
		// The controller is updated under the same lock that onDraw and the LMap calls hold.
		synchronized (mc) {
			mc.onTouch(points);
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xfff2efe9);
		synchronized (mc) {
			// The loaded undermost tile comes first; failing that, unknowImage is used only when a
			// texture source is set; otherwise only the fill colour shows. The bitmap is stretched
			// over the whole view.
			Bitmap bg = undermost != null ? undermost : (backgroundTexture != null ? unknowImage : null);
			if (bg != null) {
				canvas.drawBitmap(bg, null, new RectF(0, 0, getWidth(), getHeight()), null);
			}
			// Drawn in this order, so texts cover lines, markers cover texts, and labels cover
			// everything else.
			for (MapLine line : mc.showLines) {
				line.draw(canvas);
			}
			for (MapText text : mc.showTexts) {
				text.draw(canvas);
			}
			for (MapMarker marker : mc.showMarkers) {
				marker.draw(canvas);
			}
			for (MapLabel label : mc.showLabels) {
				label.draw(canvas);
			}
		}
		if (showProgress) {
			paint.setColor(0xff3366cc);
			// The bar's width is progress times the view width, so progress is meant to run from 0
			// to 1; for example 0.5 on a 1080 px view fills 540 px. The value is not clamped.
			canvas.drawRect(0, getHeight() - 6, getWidth() * progress, getHeight(), paint);
			paint.setTextSize(14 * getDensity());
			canvas.drawText(progressMessage, 10, getHeight() - 12, paint);
		}
	}

	private float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/** What the app calls on the map; the *Async calls may come from any thread. */
	public class LMap {

		public MapController.MapInitStruct createDefaultInitStruct() {
			// Falls back to the screen size while the view has not been laid out and its width or
			// height is still 0.
			int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
			return MapController.createMapInitStruct(w, h, getDensity(), null, null);
		}

		public void initMapView(MapController.MapInitStruct mis) {
			synchronized (mc) {
				initStruct = mis;
				mc.initailize(mis);
				// Before layout, sizing waits for onSizeChanged, which calls screenChange itself.
				if (getWidth() > 0) {
					mc.screenChange(getWidth(), getHeight());
				}
			}
			postInvalidate();
		}

		public MapController.MapCalculator getMapCalculator() {
			return mc.map;
		}

		public float getDensity() {
			return MapView.this.getDensity();
		}

		public void refreshMapPolygonsAsync(ArrayList<MapPolygon> polygons) {
			synchronized (mc) {
				mc.refreshMapPolygons(polygons);
			}
			postInvalidate();
		}

		public void refreshMapModelsAsync(ArrayList<MapModel> models) {
			synchronized (mc) {
				mc.refreshMapModels(models);
			}
			postInvalidate();
		}

		public void refreshMapTextsAsync(ArrayList<MapText> texts) {
			synchronized (mc) {
				mc.refreshMapTexts(texts);
				mc.refreshShowTexts();
			}
			postInvalidate();
		}

		public void refreshMapLabelsAsync(ArrayList<MapLabel> labels) {
			synchronized (mc) {
				mc.refreshMapLabels(labels);
				mc.refreshShowOverlaysExceptTexts();
			}
			postInvalidate();
		}

		public void refreshMapLinesAsync(ArrayList<MapLine> lines) {
			synchronized (mc) {
				mc.refreshMapLines(lines);
				mc.refreshShowOverlaysExceptTexts();
			}
			postInvalidate();
		}

		public void refreshMapMarkersAsync(ArrayList<MapMarker> markers) {
			synchronized (mc) {
				mc.refreshMapMarkers(markers);
				mc.refreshShowOverlaysExceptTexts();
			}
			postInvalidate();
		}

		public void refreshMapAsync() {
			synchronized (mc) {
				mc.refreshShowOverlaysExceptTexts();
				mc.refreshShowTexts();
				mc.setNeedsRefresh();
			}
			postInvalidate();
		}

		/** Moves to the lon/lat in the first two values. */
		public void animateToLonlat(double[] lonlat) {
			synchronized (mc) {
				// Only the first two values are copied, so a longer array may be passed and the
				// caller's array is not kept.
				mc.animateToCenter(new double[] { lonlat[0], lonlat[1] });
			}
			postInvalidate();
		}

		public void animateZoomIn() {
			synchronized (mc) {
				mc.animateZoomIn();
			}
			postInvalidate();
		}

		public void animateZoomOut() {
			synchronized (mc) {
				mc.animateZoomOut();
			}
			postInvalidate();
		}

		public void setMapCenter(double[] lonlat) {
			synchronized (mc) {
				mc.setCenter(new double[] { lonlat[0], lonlat[1] });
			}
			postInvalidate();
		}

		/** Centres on a world point. */
		public void setMapCenter(float[] world) {
			double[] lonlat = new double[2];
			synchronized (mc) {
				// The conversion runs inside the lock because it uses the controller's own
				// calculator.
				mc.map.transformWorld2fToMap(new float[] { world[0], world[1] }, lonlat);
				mc.setCenter(lonlat);
			}
			postInvalidate();
		}

		public void setMapScale(float scale) {
			synchronized (mc) {
				mc.setScale(scale);
			}
			postInvalidate();
		}

		public float getMapScale() {
			return mc.getScale();
		}

		public void setOnScaleListener(MapController.OnScaleListener listener, float[] needScales) {
			mc.setOnScaleListener(listener, needScales);
		}

		public void setOnMapClickListener(MapController.OnClickListener listener) {
			mc.setOnClickListener(listener);
		}

		public void setSkewRegion(float[] region) {
			mc.setSkewRegion(region);
		}

		public void setSkewAble(boolean able) {
			mc.setSkewAble(able);
		}

		public void setRotateAble(boolean able) {
			mc.setRotateAble(able);
		}

		public void setMapSurfaceHolderCallback(SurfaceHolder.Callback callback) {
			surfaceCallback = callback;
			// A callback set after the first size change is brought up to date at once with the
			// current size; one set earlier waits for onSizeChanged.
			if (surfaceCreated && callback != null) {
				callback.surfaceCreated(null);
				callback.surfaceChanged(null, 0, getWidth(), getHeight());
			}
		}

		public void setMapBackgroundTexture(MapBackgroundTexture texture) {
			backgroundTexture = texture;
		}

		public void setMapBackgroundTextureUnknowImage(Bitmap image) {
			unknowImage = image;
			postInvalidate();
		}

		/** Loads the map's lowest level tile as the background, when a texture source is set. */
		public void createUndermostTexture(int size) {
			// Kept in a final local so the worker thread uses the texture that was set at call
			// time, even if it is replaced later.
			final MapBackgroundTexture texture = backgroundTexture;
			if (texture == null) {
				return;
			}
			// The level is the low end of levelRegion from the last init struct, else 0; only tile
			// x 0, y 0 of that level is fetched.
			final int z = initStruct != null && initStruct.levelRegion != null ? initStruct.levelRegion[0] : 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap tile = texture.getImage(z, 0, 0);
					// On a failed fetch undermost keeps its old value, and unknowImage stays the
					// fallback.
					if (tile != null) {
						undermost = tile;
						postInvalidate();
					}
				}
			}, "MapBackgroundTexture").start();
		}

		public void showProgressAsync(boolean show) {
			// The progress fields are set without the lock; postInvalidate may be called from any
			// thread to schedule the redraw.
			showProgress = show;
			postInvalidate();
		}

		public void setProgressAsync(float value) {
			progress = value;
			postInvalidate();
		}

		public void setProgressMessageAsync(String msg) {
			progressMessage = msg == null ? "" : msg;
			postInvalidate();
		}

		/** The zoom buttons and compass are the renderer's; nothing of them is drawn here. */
		public void showZoomView(boolean show, Bitmap zoomIn, Bitmap zoomInPressed, Bitmap zoomOut,
				Bitmap zoomOutPressed) {
		}

		public void showCompass(boolean show, Bitmap compass, Bitmap compassPressed, int left, int top) {
		}

		public void showMeasure(boolean show, int color, int textColor) {
		}
	}
}
