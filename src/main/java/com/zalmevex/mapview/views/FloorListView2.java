/*
 * Draggable horizontal list of floor names, backed by MapDataUtil20 entries, that snaps the chosen
 * entry under a centre marker and tells a listener its index. refreshFloors, showDataKeys and a
 * finished touch all select through floorChange, which recentres scrollx and calls the listener
 * only when the index differs. drawItem places entry i at scrollx + i × itemWidth. The context
 * passed in must be an Activity, because the constructor reads display metrics through it.
 */
package com.zalmevex.mapview.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;

public class FloorListView2 extends View {
	private float itemWidth;
	private float height;
	/**
	 * Current index; refreshFloors sets it to -1 so the following floorChange always reports.
	 */
	private int currentFloorID;
	private float width;
	/**
	 * Pixel x of the left edge of entry 0.
	 */
	private float scrollx = 0;
	private float startx;
	private long startTime;
	private float startScrollx;
	ArrayList<MapDataUtil20.DataInfo> infos = new ArrayList<MapDataUtil20.DataInfo>();

	private OnFloorChangeListener listener;

	/**
	 * Selects the first entry whose dataKeys equal the argument, ignoring case; null or no match
	 * gives false without changing the selection.
	 */
	boolean showDataKeys(String dataKeys) {
		if (dataKeys != null) {
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).dataKeys.equalsIgnoreCase(dataKeys)) {
					floorChange(i);
					return true;
				}
			}
			return false;
		} else
			return false;
	}

	public void refreshFloors(ArrayList<MapDataUtil20.DataInfo> infos, int defaultShow) {
		this.infos = infos;
		currentFloorID = -1;
		if (infos.size() > 0) {
			// A defaultShow at or past the end falls back to entry 0.
			if (infos.size() > defaultShow) {
				floorChange(defaultShow);
			} else {
				floorChange(0);
			}
		}
	}

	public void setOnFloorChangeListener(OnFloorChangeListener listener) {
		this.listener = listener;
	}

	// 楼层变换接口
	public interface OnFloorChangeListener {
		public void onFloorChange(int floor);
	}

	@SuppressWarnings("deprecation")
	public FloorListView2(Context context) {
		super(context);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		itemWidth = 40 * dm.density; // 设置Item宽度为分辨率密度的40
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Entry 0 is centred by this line alone, so floorChange runs only for a saved index above
		// 0.
		scrollx = width / 2 - itemWidth / 2;
		if (currentFloorID > 0)
			floorChange(currentFloorID);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			startx = me.getX();
			startScrollx = scrollx;
			startTime = System.currentTimeMillis();
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			int selectIndex;
			// Held under 100 ms, the touch is a tap that picks the entry under the finger, e.g.
			// (150 − 0) / 80 gives index 1; held longer, the entry under the centre line is
			// picked.
			if (System.currentTimeMillis() - startTime < 100) {
				selectIndex = (int) ((startx - startScrollx) / itemWidth);
			} else {
				selectIndex = (int) ((width / 2 - scrollx) / itemWidth);
			}
			if (infos.size() > 0) {
				if (selectIndex >= infos.size())
					floorChange(infos.size() - 1);
				else if (selectIndex < 0)
					floorChange(0);
				else
					floorChange(selectIndex);
			}

		} else {
			// Moves and other actions shift the strip by the finger's travel, clamped so the
			// centre line never passes either end.
			scrollx = startScrollx + (me.getX() - startx);

			if (scrollx > width / 2)
				scrollx = width / 2;
			if (scrollx < width / 2 - infos.size() * itemWidth)
				scrollx = width / 2 - infos.size() * itemWidth;

		}
		invalidate();
		return true;
	}

	@Override
	public void draw(Canvas ca) {
		ca.drawColor(0xeeeeeeee);
		for (int i = 0; i < infos.size(); i++) {
			drawItem(ca, i);
		}
		Paint p = new Paint();
		// Two translucent, inward-pointing triangles at the top and bottom centre mark the
		// selection.
		RectF rect = new RectF(width / 2 - itemWidth * 3 / 10, 0, width / 2
				+ itemWidth * 3 / 10, height);
		Path pUp = new Path();
		pUp.moveTo(rect.left, rect.top);
		pUp.lineTo((rect.left + rect.right) / 2, (rect.right - rect.left) / 2
				+ rect.top);
		pUp.lineTo(rect.right, rect.top);
		pUp.close();
		Path pDown = new Path();
		pDown.moveTo(rect.left, rect.bottom);
		pDown.lineTo((rect.left + rect.right) / 2, rect.bottom
				- (rect.right - rect.left) / 2);
		pDown.lineTo(rect.right, rect.bottom);
		pDown.close();
		p.setColor(0x220000ff);
		ca.drawPath(pUp, p);
		ca.drawPath(pDown, p);
	}

	private void drawItem(Canvas ca, int index) {
		Paint p = new Paint();
		float left = scrollx + itemWidth * index;
		p.setTextSize(height / 3);
		p.setColor(0xff555555);
		ca.drawText(infos.get(index).name,
				(left + itemWidth / 2 - p.measureText(infos.get(index).name)
						/ 2), height / 2 - (p.descent() + p.ascent()) / 2, p);
	}

	// 楼层转换
	private void floorChange(int newFloor) {
		// Puts the centre of entry newFloor at width / 2: width 400, itemWidth 80 and floor 2 give
		// a scrollx of 0.
		scrollx = width / 2 - itemWidth / 2 - itemWidth * newFloor;
		invalidate();
		if (newFloor != currentFloorID) {
			currentFloorID = newFloor;
			if (listener != null)
				listener.onFloorChange(currentFloorID);
		}
	}

}
