/*
 * Drives BgService under Robolectric against a server freshly loaded by ServerRule for each test.
 * logIn stores a uid and registers playback info for the alarm sound so Robolectric's MediaPlayer
 * can load it. startWatch creates and starts the service, and fix feeds it one GPS fix and then
 * runs the service's own looper, so the server reply is handled before any assertion. The tests
 * read the watch's state from the foreground notification's text and from the alarm player's left
 * volume (0 silent, 1 sounding). Steps within a test depend on each other, because each fix sees
 * server state that earlier steps changed.
 */
package com.garnovo.zinca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The new-task watch: location fixes go to the server; the reply sets notification and alarm. */
@RunWith(RobolectricTestRunner.class)
public class BgServiceTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Counts the fixes sent; fix multiplies it into each fix's elapsed time, so every fix is later
     * than the one before.
     */
    private long fixes;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void logIn() {
        // Stores uid driver1 under the "login" preferences, as a successful login does, before
        // each service starts.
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
        // Reads EXTRA_TEXT of the last notification passed to startForeground; throws
        // NullPointerException if the service never went foreground.
        return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void fix(BgService service) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.95);
        here.setLongitude(77.6);
        // The service takes a fix at most every 1,000,000 ms: each one comes 1,000 s after the last.
        here.setElapsedRealtimeNanos(++fixes * 1000_000_000_000L);
        shadowOf(locations).simulateLocation(here);
        // Fixes are handled on the service's own thread.
        shadowOf(service.thread.getLooper()).idle();
    }

    @Test
    public void aWaitingOrderRaisesTheAlarmAndTheEmptyListLowersIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BgService service = startWatch();
        assertEquals("Scanning For New Task..", shownText(service));
        assertEquals(R.drawable.z2, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        // Before any fix the alarm player already exists but is silent while the notification
        // shows the scanning text.
        assertEquals(0, shadowOf(service.mp).getLeftVolume(), 0);

        // The data file starts with a waiting order (503, picked below), so the first fix is
        // expected to turn the notification to NEW TASK RECEIVED and the volume up to 1.
        fix(service);
        assertEquals("NEW TASK RECEIVED", shownText(service));
        assertEquals(1, shadowOf(service.mp).getLeftVolume(), 0);

        // driver2 picks 503, which answers "1"; with nothing left waiting, the next fix must bring
        // the volume back to 0.
        assertEquals("1", new DbReadActivity().execute("driver2", "503").get());
        fix(service);
        assertEquals(0, shadowOf(service.mp).getLeftVolume(), 0);

        // A failed request is no new task.
        server.server.stop();
        fix(service);
        assertEquals(0, shadowOf(service.mp).getLeftVolume(), 0);
    }

    @Test
    public void aSecondStartKeepsOneAlarmAndOneListenerAndDestroyReleasesThem() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Keeps the controller, so the same service instance can get a second start with startId 2
        // and later be destroyed.
        ServiceController<BgService> watch = Robolectric.buildService(BgService.class).create().startCommand(0, 1);
        MediaPlayer alarm = watch.get().mp;
        watch.startCommand(0, 2);
        // The second start must reuse the first MediaPlayer and leave exactly one location
        // listener registered.
        assertSame(alarm, watch.get().mp);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        watch.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // END is the state MediaPlayer enters after release(), so destroy must release the alarm
        // as well as remove the listener.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
    }

    @Test
    public void withoutLocationPermissionItNeverQueries() {
        // No permission is granted here: the service still goes foreground with the scanning text
        // but registers no location listener, so no fix can reach the server.
        BgService service = startWatch();
        assertEquals("Scanning For New Task..", shownText(service));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
