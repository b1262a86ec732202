/*
 * Runs as a foreground service that reports the device's location to the server and sounds a
 * looping alarm when a reply lists orders. onCreate starts a handler thread. Each onStartCommand
 * creates the channel, starts the silent alarm, shows the ongoing notification, reads the stored
 * user id and registers a location listener on that thread. Each fix is posted through
 * DbEntryActivity, and the service waits for the reply. The reply's orders array then sets the
 * alarm volume and the notification text. onDestroy removes the listener, releases the player and
 * stops the thread.
 */
package com.garnovo.zinca;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class BgService extends Service {

    /**
     * Names the channel made in createNotificationChannel and used by both notifications; the
     * channel is created before startForeground, so it already exists when the first notification
     * is posted.
     */
    public static final String CHANNEL_ID = "TaskAppChannel1";
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION=0 ;
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION=1;

    /**
     * Read from the login preferences on each start; it is an empty string when no uid is stored
     * and is sent as is with every fix.
     */
    String userid;
    Location myloc;
    SharedPreferences prefs;
    MediaPlayer mp;
    /**
     * Kept so a later start or onDestroy can remove this same listener from the location manager.
     */
    LocationListener listener;
    HandlerThread thread;

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Location fixes are handled on this thread, since each one waits for the server's reply.
        thread = new HandlerThread("BgService");
        thread.start();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        createNotificationChannel();

        // Silent looping alarm, one per service; its volume is raised when a new task arrives.
        if (mp == null)
            mp = MediaPlayer.create(this,R.raw.alarm);
        System.out.println("MP CREATED");
        mp.setLooping(true);
        mp.setVolume(0,0);
        mp.start();

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // Tapping the ongoing notification opens SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("TaskApp")
                .setContentText("Scanning For New Task..")
                .setSmallIcon(R.drawable.z2)
                .setContentIntent(pendingIntent)
                .build();

        // Id 1 is reused by the new-task notification below, which replaces this one rather than
        // adding a second.
        startForeground(1, notification);

        prefs = getSharedPreferences("login", MODE_PRIVATE);
        userid = prefs.getString("uid","");

        // With neither location permission granted, the service stays in the foreground with its
        // silent alarm but registers no listener.
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return START_STICKY;
        }

        // A start after the first replaces the listener rather than adding one.
        if (listener != null)
            locationManager.removeUpdates(listener);
        // Fixes at most every 1,000,000 ms, which is about 16.7 minutes, with no minimum distance,
        // from GPS, which needs fine location, or else from the network provider. Callbacks run on
        // the service's own thread, not the main one.
        locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 1000000, 0, listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                myloc  = location;
                try {
                    DbEntryActivity db = new DbEntryActivity(BgService.this);
                    // get() blocks the handler thread until the post ends, so fixes are handled
                    // one at a time and the result is known before the volume is set; latitude,
                    // longitude and user id go in the order DbEntryActivity reads them.
                    String res = (String)db.execute(myloc.getLatitude(),myloc.getLongitude(),userid).get();

                    // A reply listing orders counts as a new order. The "0" failure value, or any
                    // reply without an orders list, is not JSON of that form and changes nothing.
                    if(new JSONObject(res).getJSONArray("orders").length() > 0)
                    {
                        System.out.println("New Order Received");
                        Intent notificationIntent = new Intent(BgService.this, SplashActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(BgService.this, 0, notificationIntent, 0);

                        Notification notification = new NotificationCompat.Builder(BgService.this, CHANNEL_ID)
                                .setContentTitle("TASKAPP")
                                .setContentText("NEW TASK RECEIVED")
                                .setSmallIcon(R.drawable.z2)
                                .setContentIntent(pendingIntent)
                                .build();
                        // Reusing id 1 switches the ongoing notification to the new-task text; an
                        // empty reply later does not switch it back.
                        startForeground(1, notification);
                        // The alarm keeps looping at full volume until a later reply with an
                        // empty list sets it back to 0.
                        mp.setVolume(1,1);
                    }
                    else
                    {
                        System.out.println("No New Order Received");
                        mp.setVolume(0,0);
                    }

                    System.out.println("BG Checking onLocationChanged"+myloc.getLatitude()+" "+myloc.getLongitude()+"Result="+res);
                } catch (ExecutionException e) {
                    System.out.println("BG Checking Loc Error"+e);
                } catch (InterruptedException e ) {
                    System.out.println("BG Checking Loc Error"+e);
                } catch (JSONException e) {
                    System.out.println("BG Checking Loc Error"+e);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        }, thread.getLooper());

        // START_STICKY asks the system to recreate the service if it is killed; the new start
        // re-reads the user id and registers a fresh listener.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        // Both fields are checked for null because a start without location permission never sets
        // the listener.
        if (listener != null)
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(listener);
        if (mp != null)
            mp.release();
        thread.quit();
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions nothing is created here and the
        // builder's channel id is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             // The channel sound is the same raw alarm resource the player uses, addressed by an
             // android.resource URI built from the package name and the resource id.
             Uri alarmsound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+
                    "://"+ getApplicationContext().getPackageName()+
                    "/"+R.raw.alarm);

             AudioAttributes audioAttributes = new AudioAttributes.Builder()
                     .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                     .build();

            String name = "TaskApp";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,name,importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setSound(alarmsound,audioAttributes);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Calling this again with the same id keeps a single channel.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
