/*
 * Exercises MyOrders for driver1, whose picked orders in the data file are 501 and then 502. Each
 * test starts with driver1 logged in through the "login" preferences, location already granted and
 * the screen fully set up, so the orders are fetched before the first click. The click, text and
 * nextScreen helpers read results back through the views and the started intents. As the tests use
 * the ids: button2 is Next, button3 Prev, button1 Call, button4 Confirm with the OTP in textView3,
 * and button5 Cancel with the reason in editText3.
 */
package com.garnovo.zinca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My orders, call, confirm delivery and cancel, for driver1's picked orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MyOrders> controller;
    private MyOrders screen;

    @Before
    public void openMyOrders() {
        app.getSharedPreferences("login", 0).edit().putBoolean("logged", true).putString("uid", "driver1").apply();
        // Granted before setup, so the screen fetches at creation; the permission-later test
        // covers the other path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MyOrders.class).setup();
        screen = controller.get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Returns the class name of the next activity the screen started, or null if it started
        // none; each call consumes one recorded intent.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void nextAndPrevShowEachOrderWithARedMarker() {
        // The position starts before the first order: one Next shows 501, two show 502, and Prev
        // from 502 goes back to 501.
        click(R.id.button2);
        click(R.id.button2);
        assertEquals("Order Id:502 | Ben Ortiz", text(R.id.textView));
        assertEquals("1 x Rice 5kg", text(R.id.editText));
        click(R.id.button3);
        assertEquals("Order Id:501 | Asha Rao", text(R.id.textView));

        // The fragment calls back at once, so map[0] is already filled when getMapAsync returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // Only the newest marker is checked, because the GoogleMap used here keeps every marker
        // ever added, oldest first.
        Marker last = map[0].getMarkers().get(map[0].getMarkers().size() - 1);
        assertEquals(12.9716, last.getPosition().latitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_RED, last.getIcon().getHue(), 0);
        assertEquals(77.5946, map[0].getCameraTarget().longitude, 1e-9);
        assertEquals(10, map[0].getZoom(), 0);
    }

    @Test
    public void callDialsTheCustomerOnceAllowed() {
        click(R.id.button2);
        // Without CALL_PHONE the first press asks for it; Robolectric records that request as a
        // started activity with the REQUEST_PERMISSIONS action.
        click(R.id.button1);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the same press dials the shown order's phone directly with ACTION_CALL.
        click(R.id.button1);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
    }

    @Test
    public void rightOtpDeliversTheShownOrderAndWrongOtpDoesNothing() throws Exception {
        // After Prev, the OTP asked for is the shown order's.
        click(R.id.button2);
        click(R.id.button2);
        click(R.id.button3);
        ((EditText) screen.findViewById(R.id.textView3)).setText("7310");
        // A wrong OTP starts nothing and leaves the screen open.
        click(R.id.button4);
        assertNull(nextScreen());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.textView3)).setText("4821");
        // The right OTP for 501 returns to MapsActivity, finishes this screen and removes 501 from
        // driver1's orders.
        click(R.id.button4);
        assertEquals(MapsActivity.class.getName(), nextScreen());
        assertTrue(screen.isFinishing());
        assertFalse(((String) new FetchMyOrders(screen).execute("driver1", "Test").get()).contains("\"501\""));
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        click(R.id.button2);
        // With an empty reason, cancel only marks the field: red text, the warning hint, and no
        // screen started.
        click(R.id.button5);
        EditText reason = screen.findViewById(R.id.editText3);
        assertEquals(Color.RED, reason.getCurrentTextColor());
        assertEquals("ENTER VALID CANCEL REASON ", reason.getHint().toString());
        assertNull(nextScreen());

        reason.setText("Customer not at home");
        click(R.id.button5);
        // Once a reason is given, the status line shows the cancel message, home opens and 501 is
        // gone from the list.
        assertEquals("ORDER CANCELLED AFTER PICKUP", text(R.id.textView));
        assertEquals(MapsActivity.class.getName(), nextScreen());
        assertFalse(((String) new FetchMyOrders(screen).execute("driver1", "Test").get()).contains("\"501\""));
    }

    @Test
    public void aReopenedScreenStartsAtTheFirstOrderAndAClosedOneStopsLocationUpdates() {
        click(R.id.button2);
        click(R.id.button2);
        // Destroying the first screen must remove its location listener.
        controller.destroy();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // A new instance starts before the first order again, even though the old one had reached
        // 502.
        screen = Robolectric.buildActivity(MyOrders.class).setup().get();
        click(R.id.button2);
        assertEquals("Order Id:501 | Asha Rao", text(R.id.textView));
    }

    @Test
    public void locationGrantedLaterFetchesTheOrdersAndWiresTheButtons() {
        // Denied at setup, so no fetch runs at creation; granting afterwards and delivering the
        // result under request code 1 must start the fetch.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MyOrders> later = Robolectric.buildActivity(MyOrders.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        later.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs any work the permission result left on the main thread before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen = later.get();
        click(R.id.button2);
        assertEquals("Order Id:501 | Asha Rao", text(R.id.textView));
    }

    @Test
    public void withTheServerDownNextAndPrevShowNothing() {
        // Stopped before a fresh screen is built, because the screen from openMyOrders already
        // fetched while the server was up.
        server.server.stop();
        screen = Robolectric.buildActivity(MyOrders.class).setup().get();
        click(R.id.button2);
        click(R.id.button3);
        // A failed fetch leaves no orders, so Next and Prev leave the status line empty.
        assertEquals("", text(R.id.textView));
    }
}
