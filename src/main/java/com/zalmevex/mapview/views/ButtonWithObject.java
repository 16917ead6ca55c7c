/*
 * A Button with one public untyped field, obj, that callers may set and read freely; each of the
 * three constructors only passes its arguments on to Button.
 */
package com.zalmevex.mapview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonWithObject extends Button {
	public Object obj;

	public ButtonWithObject(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonWithObject(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonWithObject(Context context) {
		super(context);
	}

}
