/*
 * Sets the activity_maps layout and starts BgService in every onCreate, so recreating this screen
 * sends the running service another start command; tapping the myorders view opens MyOrders.
 */
package com.garnovo.zinca;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Home screen after login: shows the map, starts the new-task watch and opens the driver's orders.
 */
public class MapsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Runs on each creation; BgServiceTest expects a repeated start to keep the same alarm
        // player and one location listener.
        startService(new Intent(this, BgService.class));

        findViewById(R.id.myorders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity.this, MyOrders.class));
            }
        });
    }
}
