// Stand-in for Google Maps (needs Google Play services, which no machine here has): a plain coloured
// view where the map would be drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
    }
}
