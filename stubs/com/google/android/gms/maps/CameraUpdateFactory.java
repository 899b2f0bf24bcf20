// Stand-in for the map library's camera move factory (no usable release is served); own code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Works without map initialization, whereas the library's factory throws before it.
        return new CameraUpdate(position);
    }
}
