/*
 * Sets no layout of its own: it starts LoginActivity and finishes at once, so Back from the login
 * screen never comes back here.
 */
package com.garnovo.zinca;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher, also opened from BgService's notification: goes on to the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
