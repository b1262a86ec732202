/*
 * Runs each request task the way the app does, through execute().get(), against a server reloaded
 * from the data file for each test. The steps within one test depend on each other, because a
 * pick, a delivery or a cancel changes what later calls return. Each result comes back as the
 * string the task produced, "1" or "0" for an action and a JSON object for a list, and is parsed
 * here only where a field is checked.
 */
package com.garnovo.zinca;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls, each through its task class against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * get() blocks until doInBackground has returned and gives back its result; the raw AsyncTask
     * type lets one helper take every task's parameter types.
     */
    private static Object call(android.os.AsyncTask task, Object... params) throws Exception {
        return task.execute(params).get();
    }

    private static JSONArray myOrders(String uid) throws Exception {
        // Built with a null context, so the call exercises only the background request; "Test" is
        // passed on as given in the second parameter.
        return new JSONObject((String) call(new FetchMyOrders(null), uid, "Test")).getJSONArray("orders");
    }

    @Test
    public void ordersMoveFromWaitingToPickedToClosed() throws Exception {
        // Before any pick, driver2's location post returns the waiting list, whose first entry is
        // 503, while driver2 has no orders of its own.
        JSONArray waiting = new JSONObject((String) call(new DbEntryActivity(app), 12.9, 77.6, "driver2"))
                .getJSONArray("orders");
        assertEquals("503", waiting.getJSONObject(0).getString("orderid"));
        assertEquals(0, myOrders("driver2").length());

        // A successful pick answers "1" and moves 503 into driver2's orders and out of the waiting
        // list.
        assertEquals("1", call(new DbReadActivity(), "driver2", "503"));
        assertEquals("503", myOrders("driver2").getJSONObject(0).getString("orderid"));
        assertEquals("{\"orders\":[]}", call(new DbEntryActivity(app), 12.9, 77.6, "driver2"));
        // Taken now, and an unknown order: refused.
        assertEquals("0", call(new DbReadActivity(), "driver1", "503"));
        assertEquals("0", call(new DbReadActivity(), "driver1", "999"));

        // Delivery succeeds only once: the second call finds 503 no longer open and answers "0";
        // cancelling 502 twice behaves the same way.
        assertEquals("1", call(new ComfirmDeliveryOrder(), "503"));
        assertEquals("0", call(new ComfirmDeliveryOrder(), "503"));
        assertEquals("1", call(new CancelOrder(), "driver1", "502"));
        assertEquals("0", call(new CancelOrder(), "driver1", "502"));
        // After these calls driver2 has nothing left, and driver1 keeps only 501 of the orders it
        // started with.
        assertEquals(0, myOrders("driver2").length());
        assertEquals("501", myOrders("driver1").getJSONObject(0).getString("orderid"));
        assertEquals(1, myOrders("driver1").length());
    }

    @Test
    public void addingACampaignPutsItOnThePageOnce() throws Exception {
        // Campaign 13 joins driver1's page, which then holds two campaigns with the new one last;
        // a repeat and an unknown campaign both answer "0".
        assertEquals("1", call(new AddToPage(), "13", "driver1"));
        JSONArray page = new JSONObject((String) call(new GetMyPage(app), "driver1")).getJSONArray("campaigns");
        assertEquals(2, page.length());
        assertEquals("Rain Jacket", page.getJSONObject(1).getString("name"));
        assertEquals("0", call(new AddToPage(), "13", "driver1"));
        assertEquals("0", call(new AddToPage(), "99", "driver1"));
    }

    @Test
    public void leadsPaymentsViewsAndBalanceComeFromTheData() throws Exception {
        JSONArray leads = new JSONObject((String) call(new GetMyLeads(app), "driver1")).getJSONArray("leads");
        assertEquals("Gopal", leads.getJSONObject(1).getString("customer"));
        JSONArray payments = new JSONObject((String) call(new GetMyPayments(app), "driver1")).getJSONArray("payments");
        assertEquals(100, payments.getJSONObject(0).getInt("amount"));
        JSONArray views = new JSONObject((String) call(new GetMyViews(app), "driver1")).getJSONArray("views");
        assertEquals(17, views.getJSONObject(0).getInt("count"));
        // Rewards 40 + 150 less 100 paid.
        assertEquals("90", call(new GetMyWBalance(app), "driver1"));
        JSONObject report = new JSONObject((String) call(new PaymentReportTask(), "driver1"));
        // The report must agree with GetMyWBalance: earned 190 less paid 100 gives the same 90.
        assertEquals(190, report.getInt("earned"));
        assertEquals(90, report.getInt("balance"));
        // A driver with no leads still gets the wrapping object, with an empty array rather than
        // an error.
        assertEquals("{\"leads\":[]}", call(new GetMyLeads(app), "driver2"));
    }

    @Test
    public void aTaskAnswersZeroWhenTheServerIsDown() throws Exception {
        server.server.stop();
        // With nothing listening, the balance task answers "0" instead of throwing.
        assertEquals("0", call(new GetMyWBalance(app), "driver1"));
    }
}
