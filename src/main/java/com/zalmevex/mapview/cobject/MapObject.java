/*
 * Base for natively backed shapes whose center and colors live in buffers shared with native code.
 * initialize must run after objectPtr is set, because the native call supplies the buffers that
 * the Java side then switches to native byte order.
 */
package com.zalmevex.mapview.cobject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MapObject extends MapCObject
{

	ByteBuffer centerWorld3F;
	ByteBuffer color;
	ByteBuffer borderColor;
	int objectPtr;

	public void setColor(int c)
	{
		setColor(color, makeColor4f(c), 0);
	}

	public void setColor(float[] c, int offset)
	{
		setColor(color, c, offset);
	}

	public void setBorderColor(int c)
	{
		setColor(borderColor, makeColor4f(c), 0);
	}

	public void setBorderColor(float[] c, int offset)
	{
		setColor(borderColor, c, offset);
	}

	protected void initialize()
	{
		initialize(objectPtr);
		// Native order matters because asFloatBuffer takes the buffer's byte order, so the floats
		// written in setColor are read back correctly by native code.
		centerWorld3F.order(ByteOrder.nativeOrder());
		color.order(ByteOrder.nativeOrder());
		borderColor.order(ByteOrder.nativeOrder());
	}

	private void setColor(ByteBuffer buffer, float[] c, int offset)
	{
		// Writes four floats starting at offset only when four remain: with length 8, offset 4
		// writes c[4] to c[7], while offset 5 leaves the buffer unchanged. The float view begins
		// at the buffer's position, hence the reset to 0 first.
		if (c.length - offset >= 4)
		{
			buffer.position(0);
			buffer.asFloatBuffer().put(c[offset]).put(c[offset + 1]).put(c[offset + 2]).put(c[offset + 3]);
			buffer.position(0);
		}
	}

	private native void initialize(int objectPtr);
}
