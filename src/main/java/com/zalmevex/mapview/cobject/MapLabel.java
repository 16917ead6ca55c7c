/*
 * Draws a map callout on a Canvas: a rounded box with a downward arrow whose tip sits on a world
 * point, holding one line of text and up to three optional bitmap buttons. The constructor
 * measures the text with its own Paint, derives the arrow and box sizes, and registers a native
 * label whose handle stays in labelPtr for every later call. Each draw asks the native side for
 * the current screen anchor, box bounds, button rectangles and pressed states, then paints fill,
 * buttons, border and text in that order. nativeOnClick finds the label by index in the
 * controller's mapLabels and dispatches to the named button's listener, and finalize releases the
 * native label.
 */
package com.zalmevex.mapview.cobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class MapLabel extends MapCObject
{

	public Object obj;
	public String text;
	public float[] world;
	private float[] position = new float[2];
	private float[] screenRegion = new float[4];
	private float[] leftRegion = new float[4];
	private float[] centerRegion = new float[4];
	private float[] rightRegion = new float[4];
	/**
	 * Pressed state per button, indexed 0 left, 1 center, 2 right, the same indices the three
	 * listener setters pass to the native setOnClickListener.
	 */
	private boolean[] isButtonPressed = new boolean[3];
	
	/**
	 * Offset from the screen anchor to the start and baseline of the text, fixed once at
	 * construction.
	 */
	private float[] textOffset = new float[2];
	private LabelButton leftButton, centerButton, rightButton;
	private float radio = 5;
	private int backgroundColor = 0xffeeeeee;
	private int borderColor = 0xff666666;
	private float strokeWidth = 1;
	private float arrowHeight;
	private float arrowWidth;
	private int textColor;
	private float textSize;
	private Paint p;
	
	int labelPtr;

	public MapLabel(String text, float[] world, float textSize, int textColor, int backgroudColor)
	{
		p = new Paint();
		
		this.backgroundColor = backgroudColor;
		this.textColor = textColor;
		this.textSize = textSize;
		if (text == null)
			text = "";
		this.text = text;
		p.setTextSize(textSize);
		p.setColor(textColor);
		// The arrow height is the text line height, clamped to at least 10, and the arrow is half
		// as wide; with ascent -14 and descent 4 this gives arrowHeight 18 and arrowWidth 9, and
		// the box is text width plus 18 wide and 36 high.
		arrowHeight = p.descent() - p.ascent();
		this.world = world;
		if (arrowHeight < 10)
			arrowHeight = 10;
		arrowWidth = arrowHeight / 2;
		float centerWidth = p.measureText(text) + arrowHeight;
		if (centerWidth < arrowWidth)
			centerWidth = arrowWidth;
		float centerHeight = arrowHeight * 2;
		
		textOffset[0] = -p.measureText(text)/2.f;
		// Centers the text vertically on a point 2*arrowHeight above the anchor: with arrowHeight
		// 18, ascent -14 and descent 4 the baseline sits at -36 + 5 = -31.
		textOffset[1] = -arrowHeight * 2 - (p.ascent()+p.descent())/2.f; 
		
		labelPtr = this.newLabel(world, arrowHeight, centerHeight, centerWidth);
		
		// Corner radius and border width scale with the arrow, so arrowWidth 9 gives radius 4.5
		// and stroke 2.25.
		radio = arrowWidth / 2;
		strokeWidth = radio / 2;
	}
	@Override
	protected void finalize() throws Throwable {
		deleteLabel(labelPtr);
		super.finalize();
	}

	public void setBackgroundColor(int c)
	{
		backgroundColor = c;
	}

	public void setBorderColor(int c)
	{
		borderColor = c;
	}

	public void setOnLeftButtonClickListener(OnLabelButtonClickListener listener, Bitmap buttonBitmap,
			Bitmap buttonBitmapPressed)
	{
		// A null listener makes createButton return null, which clears this slot, and draw then
		// skips the button.
		leftButton = createButton(listener, buttonBitmap, buttonBitmapPressed);
		setOnClickListener(labelPtr, 0, listener);
	}

	public void setOnCenterButtonClickListener(OnLabelButtonClickListener listener, Bitmap buttonBitmap,
			Bitmap buttonBitmapPressed)
	{
		centerButton = createButton(listener, buttonBitmap, buttonBitmapPressed);
		setOnClickListener(labelPtr, 1, listener);
	}

	public void setOnRightButtonClickListener(OnLabelButtonClickListener listener, Bitmap buttonBitmap,
			Bitmap buttonBitmapPressed)
	{
		rightButton = createButton(listener, buttonBitmap, buttonBitmapPressed);
		setOnClickListener(labelPtr, 2, listener);
	}

	public void draw(Canvas ca)
	{		
		// The native side refills these reused arrays on every draw, so the label follows the map
		// as it moves.
		getScreenPoints(labelPtr, position, screenRegion, leftRegion, centerRegion, rightRegion, isButtonPressed);
		
		Path path = createPath();
		p.setStyle(Paint.Style.FILL);
		p.setColor(backgroundColor);
		ca.drawPath(path, p);
		
		RectF r;
		if (leftButton != null)
		{
			r = new RectF(leftRegion[0], leftRegion[1], leftRegion[2], leftRegion[3]);
			if (isButtonPressed[0])
				ca.drawBitmap(leftButton.buttonBitmapPressed, null, r, null);
			else
				ca.drawBitmap(leftButton.buttonBitmap, null, r, null);
		}
		if (centerButton != null)
		{
			r = new RectF(centerRegion[0], centerRegion[1], centerRegion[2], centerRegion[3]);
			if (isButtonPressed[1])
				ca.drawBitmap(centerButton.buttonBitmapPressed, null, r, null);
			else
				ca.drawBitmap(centerButton.buttonBitmap, null, r, null);
		}
		if (rightButton != null)
		{
			r = new RectF(rightRegion[0], rightRegion[1], rightRegion[2], rightRegion[3]);
			if (isButtonPressed[2])
				ca.drawBitmap(rightButton.buttonBitmapPressed, null, r, null);
			else
				ca.drawBitmap(rightButton.buttonBitmap, null, r, null);
		}

		// The border is stroked after the buttons so it overlays the bitmap edges, and the shared
		// Paint is switched back to FILL for the text.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		p.setColor(borderColor);
		ca.drawPath(path, p);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(textColor);
		ca.drawText(text, position[0] + textOffset[0], position[1] + textOffset[1], p);
	}
	
	private Path createPath()
	{
		// Corner centers are inset by the radius, and the bottom is also raised by arrowHeight
		// because screenRegion's bottom includes the arrow, so the box's bottom edge meets the
		// arrow base.
		float l = screenRegion[0] + radio, u = screenRegion[1] + radio, r = screenRegion[2] - radio, b = screenRegion[3] - arrowHeight - radio;
		Path ret = new Path();
		// Starts at the arrow's right base, runs to the tip at the anchor and back up to the left
		// base; each arcTo then joins with a line and turns the bottom-left, top-left, top-right
		// and bottom-right corners, and close returns to the start.
		ret.moveTo(position[0] + arrowWidth / 2, position[1] - arrowHeight);
		ret.lineTo(position[0], position[1]);
		ret.lineTo(position[0] - arrowWidth / 2, position[1] - arrowHeight);
		ret.arcTo(new RectF(l - radio, b - radio, l + radio, b + radio), 90, 90);
		ret.arcTo(new RectF(l - radio, u - radio, l + radio, u + radio), 180, 90);
		ret.arcTo(new RectF(r - radio, u - radio, r + radio, u + radio), 270, 90);
		ret.arcTo(new RectF(r - radio, b - radio, r + radio, b + radio), 0, 90);
		ret.close();
		return ret;
	}


	private LabelButton createButton(OnLabelButtonClickListener listener, Bitmap buttonBitmap,
			Bitmap buttonBitmapPressed)
	{
		LabelButton tem;
		if (listener == null)
			tem = null;
		else
		{
			tem = new LabelButton();
			tem.buttonBitmap = buttonBitmap;
			tem.buttonBitmapPressed = buttonBitmapPressed;
			tem.listener = listener;
		}
		return tem;
	}
	
	private static void nativeOnClick(MapController mc, int index, String place)
	{
		MapLabel label = mc.mapLabels.get(index);
		// The place name is matched case-insensitively; any other string calls no listener.
		if (place.equalsIgnoreCase("left"))
			label.leftButton.listener.onClick(label);
		else if (place.equalsIgnoreCase("center"))
			label.centerButton.listener.onClick(label);
		else if (place.equalsIgnoreCase("right"))
			label.rightButton.listener.onClick(label);
	}

	private native void getScreenPoints(int labelPtr, float[] position, float[] screenRegion,
			float[] leftRegion, float[] centerRegion, float[] rightRegion, boolean[] isBtnPressed);
	
	private native int newLabel(float[] world, float arrowHeight, float centerHeight, float centerWidth);
	
	private native void deleteLabel(int labelPtr);
	
	private native void setOnClickListener(int labelPtr, int button, OnLabelButtonClickListener listener);

	public interface OnLabelButtonClickListener
	{
		void onClick(MapLabel l);
	}

	class LabelButton
	{
		Bitmap buttonBitmap;
		Bitmap buttonBitmapPressed;
		OnLabelButtonClickListener listener;
	}
}
