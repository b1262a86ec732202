// Stand-in for Google Maps (needs Google Play services, which no machine here has): a marker icon,
// here only the hue of the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Stand-in only: the marker's hue in degrees. */
    public float getHue() {
        return hue;
    }
}
