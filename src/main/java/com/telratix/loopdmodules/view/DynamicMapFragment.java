/*
 * Map fragment that passes its GoogleMap to one registered callback once the host activity has
 * been created.
 */
package com.telratix.loopdmodules.view;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class DynamicMapFragment extends SupportMapFragment {
    public static final String TAG = "ContactProfileFragment";

    /**
     * Must be set before onActivityCreated runs; a callback set later is never called.
     */
    private MapCallback callback;

    public void setMapCallback(MapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a callback the map is not handed out.
        if (callback != null) {
            callback.onMapReady(getMap());
        }
    }

    public interface MapCallback {
        void onMapReady(GoogleMap googleMap);
    }
}
