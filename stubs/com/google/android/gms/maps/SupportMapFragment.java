// Stand-in for the map library's support fragment (no usable release is served); own code.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that shows a plain view and holds one {@link GoogleMap}.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * @return the same map on every call
     */
    public GoogleMap getMap() {
        // Never null here, while the library's gives null until the map is ready.
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
