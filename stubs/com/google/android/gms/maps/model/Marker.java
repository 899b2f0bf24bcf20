// Stand-in for the map library's marker (no usable release is served); own code.
package com.google.android.gms.maps.model;

/**
 * A marker made from its options.
 */
public final class Marker {

    /**
     * Position and icon are kept but never read.
     */
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    /**
     * The options carry no snippet, so there is none.
     */
    public String getSnippet() {
        // Always null, unlike the library, which returns the snippet its options set.
        return null;
    }
}
