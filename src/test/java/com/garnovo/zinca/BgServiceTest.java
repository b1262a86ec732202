package com.garnovo.zinca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The new-task watch (J5): location fixes go to the server; the reply sets notification and alarm. */
@RunWith(RobolectricTestRunner.class)
public class BgServiceTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private long fixes;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void logIn() {
        app.getSharedPreferences("login", 0).edit().putString("uid", "driver1").apply();
        // The host's media info for raw/alarm.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.alarm), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private BgService startWatch() {
        return Robolectric.buildService(BgService.class).create().startCommand(0, 1).get();
    }

    private static String shownText(BgService service) {
        Notification shown = shadowOf(service).getLastForegroundNotification();
        return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void fix() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.95);
        here.setLongitude(77.6);
        // The service takes a fix at most every 1,000,000 ms: each one comes 1,000 s after the last.
        here.setElapsedRealtimeNanos(++fixes * 1000_000_000_000L);
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWaitingOrderRaisesTheAlarmAndTheEmptyListLowersIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BgService service = startWatch();
        assertEquals("Scanning For New Task..", shownText(service));
        assertEquals(R.drawable.z2, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals(0, shadowOf(service.mp).getLeftVolume(), 0);

        fix();
        assertEquals("NEW TASK RECEIVED", shownText(service));
        assertEquals(1, shadowOf(service.mp).getLeftVolume(), 0);

        assertEquals("1", new DbReadActivity().execute("driver2", "503").get());
        fix();
        assertEquals(0, shadowOf(service.mp).getLeftVolume(), 0);
    }

    @Test
    public void withoutLocationPermissionItNeverQueries() {
        BgService service = startWatch();
        assertEquals("Scanning For New Task..", shownText(service));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
