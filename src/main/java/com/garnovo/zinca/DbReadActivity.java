/*
 * Posts a user id and an order id to the order-update endpoint on the AsyncTask background thread
 * and returns the first line of the server's reply. Any exception is printed and gives "0"
 * instead, so callers get a string in both cases.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DbReadActivity extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {

        // The user id is the first parameter and the order id the second; swapping them at the
        // call site would send each under the other's key.
        String userid = String.valueOf(params[0]);
        String id = String.valueOf(params[1]);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://tasks-server.example/pbbd/orderupdate.php");

            // User 7 and order 42 encode to uid=7&id=42.
            String data = URLEncoder.encode("uid","UTF-8") + "=" +
                    URLEncoder.encode(userid,"UTF-8");
            data+="&" + URLEncoder.encode("id","UTF-8") + "=" +
                    URLEncoder.encode(id,"UTF-8");

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("CONNECTED order picking..");
            conn.setDoOutput(true);

            System.out.println("data=" + data);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            System.out.println("ORDER PICKED");

            // getInputStream throws for an HTTP error status, so such a reply yields "0" through
            // the catch.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            // Only the first line of the reply is returned; later lines are dropped.
            String line = reader.readLine();
            if (line != null)
                stringBuilder.append(line);

            System.out.println("QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {

            System.out.println("CONNECTION ERROR ORDER PICK" + e);
        } finally {
            // The connection is closed on both success and failure.
            if (conn != null)
                conn.disconnect();
        }
        return "0";
    }
}
