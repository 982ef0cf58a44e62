// Stand-in for Google Maps' Marker: a marker added to the map, with its title, position and
// icon, and whether its info window is shown.
package com.google.android.gms.maps.model;

public final class Marker {

    public final BitmapDescriptor icon;
    private final String title;
    private final LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
