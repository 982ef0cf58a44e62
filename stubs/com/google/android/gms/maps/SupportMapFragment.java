// Stand-in for Google Maps' SupportMapFragment: the fragment a layout places with
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment">. It shows a plain
// view and hands out one GoogleMap stand-in, which draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        // Never null here; Google Maps gives null until the map is ready.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
