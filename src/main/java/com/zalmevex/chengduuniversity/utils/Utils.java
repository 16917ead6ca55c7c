package com.zalmevex.chengduuniversity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** App helpers. */
public class Utils {
    private static Utils instance;

    /**
     * Created lazily. synchronized so two threads cannot each create one.
     */
    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /** The bitmap of the resource named name of the given type ("drawable"), null when there is none. */
    public Bitmap stringToBitMap(String name, String type, Context context) {
        // getIdentifier gives 0 when no resource has that name and type. That case returns null
        // instead of being decoded.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
