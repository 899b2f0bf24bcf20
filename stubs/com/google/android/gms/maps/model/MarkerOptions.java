// Stand-in for the map library's marker options (no usable release is served); own code.
package com.google.android.gms.maps.model;

/**
 * Where a marker goes, its title and its icon.
 */
public class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /**
     * Package-private here, while the library makes it public.
     */
    String getTitle() {
        return mTitle;
    }
}
