// Stand-in for the map library's image reference (no usable release is served); own code.
package com.google.android.gms.maps.model;

/**
 * An image for a marker, by drawable resource id.
 */
public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
