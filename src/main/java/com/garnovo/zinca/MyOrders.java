/*
 * Shows the logged-in user's orders on a map. onCreate reads the "uid" saved by LoginActivity,
 * asks for the map asynchronously, registers for location updates and wires the buttons. As its
 * last step it fetches the orders with FetchMyOrders and keeps the reply as a JSON object. The
 * next and previous buttons step through its "orders" array using orderIndex. Each step copies the
 * shown order's phone, order number and code into fields, and the call, confirm and cancel buttons
 * then use those fields. Confirm and cancel run a task, wait for its reply and, on "1", go back to
 * MapsActivity. Without location permission onCreate stops early and relies on recreate after the
 * grant.
 */
package com.garnovo.zinca;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends FragmentActivity implements OnMapReadyCallback, LocationListener, View.OnClickListener {
    /**
     * Stays null until onMapReady runs, and both show methods place markers on it.
     */
    private GoogleMap mMap;
    FetchMyOrders task;
    /**
     * Passed to the show methods as pindex, which they do not read; only orderIndex drives the
     * stepping.
     */
    private int recordno =0;
    /**
     * Stays null when the fetch or the JSON parse fails, and both show methods then return at
     * once.
     */
    private JSONObject jsonObject = null;
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    protected Context context;
    /**
     * Always one past the order on screen. Showing orders[0] leaves it at 1 and showing orders[2]
     * leaves it at 3. It starts at 0, before anything is shown.
     */
    int orderIndex;
    String userid;
    TextView statusText;
    TextView orderInfoText, orderListText;

    Button callButton, confirmDeliveryButton, cancelOrderButton  ;
    Button nextOrderButton, prevOrderButton;
    EditText otpField, cancelReasonField;
    /**
     * otp, phoneno and orderno stay null until a show method fills them, and each new order shown
     * replaces them.
     */
    private String otp = null;
    private String phoneno = null;
    private String orderno = null;
    /**
     * Request code for the fine-location prompt; it is the only code onRequestPermissionsResult
     * acts on.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 0;
    String cancelReason;
    SharedPreferences prefs;
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // Falls back to "" when no login was saved, and that empty id is then used for the fetch
        // and the cancel request.
        userid = prefs.getString("uid", "");

        System.out.println("FETCHING ORDER FOR" + userid);

        orderInfoText  = findViewById(R.id.textView);
        otpField = findViewById(R.id.textView3);

        statusText = findViewById(R.id.textView4);
        orderListText = findViewById(R.id.editText);
        // Lets the order list text scroll when it is longer than the view.
        orderListText.setMovementMethod(ScrollingMovementMethod.getInstance());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so mMap may still be null while the rest of
        // onCreate runs.
        mapFragment.getMapAsync(this);

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Prompts only when neither fine nor coarse location is granted, and asks for each
        // permission in its own request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
            // Returning here skips the button wiring and the order fetch below. After a
            // fine-location grant, recreate runs onCreate again and reaches them.
            return;
        }
        // Register the listener with the Location Manager to receive location updates
        // GPS needs fine location; with coarse alone the network provider is asked.
        locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 10000, 0, this);


        nextOrderButton = findViewById(R.id.button2);
        nextOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Show Next Clicked");
                // Reads jsonObject when the click happens, so clicks before the fetch finishes
                // find null and do nothing.
                showNextOrder(jsonObject, recordno);
            }
        });

        prevOrderButton = findViewById(R.id.button3);
        prevOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Show Previous Clicked");
                showPrevOrder(jsonObject, recordno);
            }
        });


        callButton = findViewById(R.id.button1);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission checked
                // below.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneno));
                int permissionCheck = ActivityCompat.checkSelfPermission(
                        MyOrders.this, Manifest.permission.CALL_PHONE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);

                } else {
                    System.out.println("CALL PERMISSION NOT THERE");
                    // The permission prompt is shown only when no rationale is due. The call is
                    // not retried after a grant, so the user has to tap again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MyOrders.this,
                            Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(MyOrders.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                0);
                    }
                    System.out.println("PERMISSION GRANTED" + 0);

                }
            }
        });


        confirmDeliveryButton = findViewById(R.id.button4);
        confirmDeliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("otp="+otp);
                // Compares the typed code with the code of the order on screen. Before any order
                // is shown otp is null, equals returns false, and nothing is sent.
                if (otpField.getText().toString().equals(otp)){
                    System.out.println("RIGHT OTP ENTERED");
                    String result;
                    try {
                        // Waits for the confirm task's reply on this click. A reply other than "1"
                        // leaves the screen as it is.
                        result = (String) new ComfirmDeliveryOrder().execute(orderno).get();
                        if (result.trim().equals("1")) {
                            System.out.println("SET DELIVERED");
                            Intent intent = new Intent(MyOrders.this, MapsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        cancelOrderButton = findViewById(R.id.button5);
        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is looked up on each click, so cancelReasonField is set before either
                // branch uses it.
                cancelReasonField = findViewById(R.id.editText3);
                cancelReason = cancelReasonField.getText().toString();
                System.out.println("order cancel request for " + orderno);
                // An empty reason sends nothing and only marks the field. The request itself
                // carries the user id and the order number.
                if (cancelReason.length() != 0) {
                    String result;
                    try {
                        result = (String) new CancelOrder().execute(userid, orderno).get();
                        System.out.println("order cancel request status " + result);
                        if (result.trim().equals("1")) {
                            orderInfoText.setText("ORDER CANCELLED AFTER PICKUP");
                            Intent intent = new Intent(MyOrders.this, MapsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    cancelReasonField.setTextColor(Color.RED);
                    cancelReasonField.setHint("ENTER VALID CANCEL REASON ");
                }
            }
        });



        // The fetch runs after all the listeners are wired, and onCreate waits for its reply.
        String result = null;
        try {
            result = (String) new FetchMyOrders(this).execute(userid, "Test").get();
        } catch (ExecutionException e) {
            System.out.println("ORDERS FETCHED TO SHOW ERROR" + e) ;
        } catch (InterruptedException e) {
            System.out.println("ORDERS FETCHED TO SHOW ERROR" + e) ;
        }
        System.out.println("ORDERS FETCHED TO SHOW") ;
        try {
            // A reply that is not a JSON object, such as "0" from a failed fetch, throws
            // JSONException here and leaves jsonObject null.
            jsonObject = new JSONObject(result);

        } catch (JSONException e) {
            System.out.println("ORDERS FETCHED TO SHOW ERROR" + e) ;
        }


    }

    /**
     * Shows orders[orderIndex], then advances orderIndex so that it stays one past the shown
     * order.
     */
    private void showNextOrder(JSONObject response,int pindex) {
        if (response == null)
            return;
        try {
            JSONArray feedArray = response.getJSONArray("orders");
            System.out.println("Show Next="+orderIndex);
            // Example with 3 orders: orderIndex values 0, 1 and 2 show an order, and once it
            // reaches 3 further clicks do nothing.
            if(orderIndex <= feedArray.length()-1) {

                // Clamps a negative index to the first order.
                if (orderIndex <= 0)
                    orderIndex = 0;
                JSONObject feedObj = feedArray.getJSONObject(orderIndex);
                System.out.println("Show Next reading="+orderIndex);
                String order = feedObj.getString("orderid");
                phoneno = feedObj.getString("phone");
                orderno = order;
                String uname = feedObj.getString("name");
                String orderlist = feedObj.getString("orderlist");
                String lat = feedObj.getString("lat");
                String lng = feedObj.getString("lng");
                otp = feedObj.getString("otp");

                LatLng latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));


                orderInfoText.setTextColor(Color.GRAY);
                orderInfoText.setText("Order Id:" + order + " | " + uname);
                orderListText.setText(orderlist);



                // Each order shown adds a new red marker, and the markers from earlier orders stay
                // on the map.
                mMap.addMarker(new MarkerOptions().position(latlng).title("order id= " + order).icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                // Zoom 10 lies inside the 8 to 14 range set in onMapReady.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                // Advances only after every field was read; a JSONException above leaves
                // orderIndex where it was.
                orderIndex++;
            }

        }  catch (JSONException ex1) {
            System.out.println("Show Next Error=" + ex1);
        }

    }



    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // The user cannot zoom the map below 8 or above 14.
        mMap.setMinZoomPreference(8f);
        mMap.setMaxZoomPreference(14f);
        // The my-location layer is turned on only when either location permission is already
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);

        // Add a default marker and move the camera
        LatLng defaultLatLng = new LatLng(-34.7865645, 151.787878);
        // This marker is placed before any order is shown and stays on the map afterwards.
        mMap.addMarker(new MarkerOptions().position(defaultLatLng).title("ORDER"));


        mMap.moveCamera(CameraUpdateFactory.newLatLng(defaultLatLng));
    }

    /**
     * Steps back one order while keeping orderIndex one past the order on screen.
     */
    private void showPrevOrder(JSONObject response,int pindex) {
        if (response == null)
            return;
        try {
            JSONArray feedArray = response.getJSONArray("orders");
            System.out.println("Show Prev="+orderIndex);
            // orderIndex is one past the shown order, so the previous one is two back.
            if(orderIndex >= 2 && orderIndex <= feedArray.length()) {
                // Example: with orders[2] shown, orderIndex is 3; it drops to 2 and orders[1] is
                // read. The upper bound keeps orderIndex - 1 inside the array.
                --orderIndex;

                JSONObject feedObj = feedArray.getJSONObject(orderIndex - 1);
                System.out.println("Show Prev reading="+orderIndex);
                String order = feedObj.getString("orderid");
                String phone = feedObj.getString("phone");
                String uname = feedObj.getString("name");
                phoneno = phone;
                orderno = order;
                String orderlist = feedObj.getString("orderlist");
                String lat = feedObj.getString("lat");
                String lng = feedObj.getString("lng");
                otp = feedObj.getString("otp");



                LatLng latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                orderInfoText.setTextColor(Color.GRAY);
                orderInfoText.setText("Order Id:" + order + " | " + uname);
                orderListText.setText(orderlist);



                mMap.addMarker(new MarkerOptions().position(latlng).title("order id= " + order).icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(10));

            }

        }  catch (JSONException ex1) {
            System.out.println("Show Prev Error=" + ex1);
        }

    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant that arrives under the coarse-location request code 0 does not trigger recreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location granted after onCreate returned early: run onCreate again to fetch and wire.
        if (requestCode == MY_PERMISSIONS_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            recreate();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity as the location listener that onCreate registered.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int status, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onClick(View view) {

    }
}
