/*
 * Posts a user id to the my-orders endpoint on the AsyncTask background thread and returns the
 * first line of the server's reply. Any exception is printed and becomes the string "0", which
 * callers must tell apart from a real list.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FetchMyOrders extends AsyncTask {

    public FetchMyOrders(MyOrders activity)
    {
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // The user id comes from the first parameter; String.valueOf sends a null as the word
        // null.
        String id = String.valueOf(params[0]);
        String status = String.valueOf(params[1]);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://tasks-server.example/pbbd/myorders.php");

            // The form carries just uid, so user 7 is sent as uid=7.
            String data = URLEncoder.encode("uid","UTF-8") + "=" +
                    URLEncoder.encode(id,"UTF-8");
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("connecting to show order deatils..");
            conn.setDoOutput(true);

            System.out.println("data=" + data);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            System.out.println("show order details done");

            // getInputStream throws for an HTTP error status, which ends in the catch and returns
            // "0".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            // Only the first line is read, so the reply must fit on one line to arrive whole.
            String line = reader.readLine();
            if (line != null)
                stringBuilder.append(line);

            System.out.println("SHOW QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {

            System.out.println("CONNECTION ERROR SHOW ORDER " + e);

        } finally {
            // The connection is closed whether the request succeeded or threw.
            if (conn != null)
                conn.disconnect();
        }
        return "0";
    }
}
