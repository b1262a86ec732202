/*
 * Posts an order id to the cancel-order endpoint on the AsyncTask background thread and returns
 * the first line of the server's reply. It returns "0" instead when any exception is thrown, so
 * callers see one string either way.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CancelOrder extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {

        String uid = String.valueOf(params[0]);
        // The order id comes from the second parameter; an id of 42 is sent as orderid=42.
        String id = String.valueOf(params[1]);

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL("https://tasks-server.example/pbbd/cancelorder.php");

            String data = URLEncoder.encode("orderid","UTF-8") + "=" +
                    URLEncoder.encode(id,"UTF-8");

            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            System.out.println("connecting to cancel order ..");
            httpURLConnection.setDoOutput(true);

            System.out.println("data=" + data);
            // The writer uses the platform default charset, which does not matter here because
            // URLEncoder output is plain ASCII.
            OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
            wr.write(data);
            wr.flush();

            System.out.println("cancel order details done");

            // getInputStream throws for an HTTP error status, so a rejected cancel also ends in
            // the catch and yields "0".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(httpURLConnection.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            String line = reader.readLine();
            // Only the first line is kept; an empty reply gives an empty string, not "0".
            if (line != null)
                stringBuilder.append(line);

            System.out.println("SHOW cancel order QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {
            System.out.println("CONNECTION ERROR cancel ORDER " + e);

        } finally {
            // The connection is closed on success and on failure; it is still null only if
            // building the URL or encoding the form threw first.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return "0";
    }
}
