// Stand-in for the map library's image factory (no usable release is served); own code.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Works without map initialization, whereas the library's factory throws before it.
        return new BitmapDescriptor(resourceId);
    }
}
