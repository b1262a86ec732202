// Stand-in for Google Maps (needs Google Play services, which no machine here has): a marker on the
// stand-in GoogleMap, read by runs and tests.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in only: the icon it was given, null for the default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
