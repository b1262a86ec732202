// Stand-in for the server behind tasks-server.example and shop.example, which no machine here can
// reach: a small working replacement of its 13 endpoints, run on loopback inside the test or run JVM.
// Its state (users, orders, campaigns, pages, leads, views, payments) loads from stubs/server-data.json
// and changes with the requests; each reply is computed from that state and the posted form fields.
// https URLs for those two hosts are sent to its http port; the port lives in a system property,
// since the URL handler factory can be set once per JVM and each Robolectric sandbox has its own
// class loader.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    public static final String DATA_FILE = "stubs/server-data.json";
    private static final String PORT = "standin.port";
    private static final List<String> HOSTS = Arrays.asList("tasks-server.example", "shop.example");
    private static final String[] ORDER_FIELDS = {"orderid", "phone", "name", "orderlist", "lat", "lng", "otp"};
    private static final String[] WAITING_FIELDS = {"orderid", "name", "orderlist", "lat", "lng"};

    private final HttpServer http;
    private final JSONObject data;

    private StandInServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Loads the data file, serves it on a free loopback port and routes the two hosts there. */
    public static StandInServer start(String dataFile) throws IOException, JSONException {
        StandInServer server = new StandInServer(dataFile);
        server.http.start();
        System.setProperty(PORT, String.valueOf(server.http.getAddress().getPort()));
        routeHostsHere();
        return server;
    }

    public void stop() {
        System.clearProperty(PORT);
        http.stop(0);
    }

    private static void routeHostsHere() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String port = System.getProperty(PORT);
                    if (port == null || !HOSTS.contains(url.getHost())) {
                        throw new UnknownHostException(url.getHost());
                    }
                    return new URL("http", "127.0.0.1", Integer.parseInt(port),
                            "/" + url.getHost() + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier start in this JVM; that handler reads the port property too.
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String reply;
        try {
            synchronized (data) {
                reply = reply(exchange.getRequestURI().getPath().substring(1), form);
            }
        } catch (JSONException e) {
            reply = null;
        }
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String reply(String endpoint, Map<String, String> form) throws JSONException {
        String userid = form.getOrDefault("userid", "");
        switch (endpoint) {
            case "shop.example/pbbd/loginchkapp.php": {
                JSONObject user = find("users", "uid", form.get("uid"));
                return flag(user != null && user.getString("pwd").equals(form.get("pwd")));
            }
            case "tasks-server.example/racing/locent.php": {
                JSONObject user = find("users", "uid", form.get("uid"));
                if (user != null) {
                    user.put("lat", form.get("lat")).put("lng", form.get("lng"));
                }
                return list("orders", project(select("orders", "status", "waiting"), WAITING_FIELDS));
            }
            case "tasks-server.example/pbbd/orderupdate.php": {
                JSONObject order = find("orders", "orderid", form.get("id"));
                boolean picked = order != null && order.getString("status").equals("waiting")
                        && find("users", "uid", form.get("uid")) != null;
                if (picked) {
                    order.put("status", "picked").put("driver", form.get("uid"));
                }
                return flag(picked);
            }
            case "tasks-server.example/pbbd/myorders.php": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject order : select("orders", "driver", form.get("uid"))) {
                    if (order.getString("status").equals("picked")) {
                        mine.add(order);
                    }
                }
                return list("orders", project(mine, ORDER_FIELDS));
            }
            case "tasks-server.example/pbbd/deliverorder.php":
                return close(form.get("orderid"), "delivered");
            case "tasks-server.example/pbbd/cancelorder.php":
                return close(form.get("orderid"), "cancelled");
            case "tasks-server.example/racing/addtopage.php": {
                String campid = form.get("campid");
                boolean added = find("users", "uid", userid) != null && find("campaigns", "campid", campid) != null;
                for (JSONObject page : select("pages", "userid", userid)) {
                    added &= !page.getString("campid").equals(campid);
                }
                if (added) {
                    data.getJSONArray("pages").put(new JSONObject().put("userid", userid).put("campid", campid));
                }
                return flag(added);
            }
            case "tasks-server.example/racing/mypage.php": {
                JSONArray campaigns = new JSONArray();
                for (JSONObject page : select("pages", "userid", userid)) {
                    campaigns.put(find("campaigns", "campid", page.getString("campid")));
                }
                return list("campaigns", campaigns);
            }
            case "tasks-server.example/racing/myleads.php":
                return list("leads", new JSONArray(select("leads", "userid", userid)));
            case "tasks-server.example/racing/mypayments.php":
                return list("payments", new JSONArray(select("payments", "userid", userid)));
            case "shop.example/racing/myviews.php":
                return list("views", new JSONArray(select("views", "userid", userid)));
            case "shop.example/racing/getwbalance.php":
                return String.valueOf(earned(userid) - paid(userid));
            case "shop.example/pbbd/paymentreport.php": {
                int earned = earned(userid);
                int paid = paid(userid);
                return new JSONObject().put("earned", earned).put("paid", paid).put("balance", earned - paid).toString();
            }
            default:
                return null;
        }
    }

    /** Delivers or cancels a picked order. */
    private String close(String orderid, String status) throws JSONException {
        JSONObject order = find("orders", "orderid", orderid);
        boolean open = order != null && order.getString("status").equals("picked");
        if (open) {
            order.put("status", status);
        }
        return flag(open);
    }

    /** Lead rewards of the campaigns the user's leads came from. */
    private int earned(String userid) throws JSONException {
        int sum = 0;
        for (JSONObject lead : select("leads", "userid", userid)) {
            sum += find("campaigns", "campid", lead.getString("campid")).getInt("leadreward");
        }
        return sum;
    }

    private int paid(String userid) throws JSONException {
        int sum = 0;
        for (JSONObject payment : select("payments", "userid", userid)) {
            sum += payment.getInt("amount");
        }
        return sum;
    }

    /** The given fields of each order, without the server's own status and driver. */
    private static JSONArray project(List<JSONObject> orders, String[] fields) throws JSONException {
        JSONArray shown = new JSONArray();
        for (JSONObject order : orders) {
            shown.put(new JSONObject(order, fields));
        }
        return shown;
    }

    private List<JSONObject> select(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = select(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String list(String name, JSONArray rows) throws JSONException {
        return new JSONObject().put(name, rows).toString();
    }

    private static String flag(boolean done) {
        return done ? "1" : "0";
    }
}
