/*
 * Checks LoginActivity's three outcomes, MapsActivity's start-up and one LeadList row against a
 * server loaded fresh for each test. Outcomes are read from the "login" preferences that a login
 * writes and from the intents Robolectric records. logIn sets up a login screen, types the pair,
 * presses login and returns the screen for those checks.
 */
package com.garnovo.zinca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, sign-up, home and the campaign rows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * The preferences holding the session: a good login writes logged and uid, and a later start
     * reads them.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);

    private static LoginActivity logIn(String uid, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(uid);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void rightPasswordLogsInAndOpensHome() {
        // A pair the data file accepts stores logged and uid, opens MapsActivity and finishes the
        // login screen, so Back does not return to it.
        LoginActivity login = logIn("driver1", "ride2026");
        assertTrue(prefs.getBoolean("logged", false));
        assertEquals("driver1", prefs.getString("uid", ""));
        assertEquals(MapsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        // A rejected pair shows the error text, leaves logged unset and starts nothing.
        LoginActivity login = logIn("driver1", "nope");
        assertEquals("LOGIN ERROR !!! PLEASE TRY AGAIN",
                ((TextView) login.findViewById(R.id.textView5)).getText().toString());
        assertFalse(prefs.getBoolean("logged", false));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loggedInUserGoesHomeAtOnce() {
        // With a session already saved, setup alone goes to MapsActivity, without any click.
        prefs.edit().putBoolean("logged", true).putString("uid", "driver1").apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpOpensTheSalesPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Sign-up leaves the app: it sends a VIEW intent for the sales page instead of opening one
        // of its own screens.
        login.findViewById(R.id.signup).performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.shop.example/onlinesales", view.getDataString());
    }

    @Test
    public void homeShowsTheMapStartsTheWatchAndOpensMyOrders() {
        MapsActivity home = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // The layout's map must be the SupportMapFragment class, and its view must be visible;
        // onCreate must also have started BgService.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertTrue(home.findViewById(R.id.map).isShown());
        assertEquals(BgService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.myorders).performClick();
        assertEquals(MyOrders.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leadListFillsEachRowFromItsPosition() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Takes four parallel arrays indexed by row: name, description, price and reward.
        LeadList list = new LeadList(activity, new String[] {"Lamp", "Filter"}, new String[] {"Desk", "Home"},
                new String[] {"899", "4500"}, new String[] {"40", "150"});
        // Row 1 takes the second entry of each array; convertView is null, so there is no row to
        // reuse.
        View row = list.getView(1, null, new FrameLayout(activity));
        assertEquals("Filter", ((TextView) row.findViewById(R.id.pnm)).getText().toString());
        assertEquals("Home", ((TextView) row.findViewById(R.id.pdesc)).getText().toString());
        assertEquals("4500", ((TextView) row.findViewById(R.id.prodprice)).getText().toString());
        assertEquals("150", ((TextView) row.findViewById(R.id.leadreward)).getText().toString());
    }
}
