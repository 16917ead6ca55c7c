package com.github.lorsavan.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view used as an icon button (its text is the icon's word or glyph).
 */
public class IconView extends TextView {
    public IconView(Context context) {
        super(context);
    }

    /**
     * The usual view constructors, so it can be built in code or inflated from XML, with or
     * without a default style.
     */
    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
