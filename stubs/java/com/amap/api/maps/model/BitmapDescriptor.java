// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptor): the served SDK needs
// Android-only native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A marker picture: either a ready bitmap or a drawable resource decoded when the map first needs
 * it (the factory has no context of its own).
 */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /**
     * The picture, decoded from its resource with the given context on first use. Null if the
     * resource cannot be decoded. Used by the stand-in's map view.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resId != 0 && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
