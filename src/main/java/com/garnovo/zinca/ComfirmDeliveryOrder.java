/*
 * Posts one order id to the deliver-order endpoint on the AsyncTask background thread and returns
 * the first line of the server's reply. Any exception is printed and the result becomes "0", which
 * callers must tell apart from a real reply.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ComfirmDeliveryOrder extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {

        // Only the first parameter is read; String.valueOf means a number such as 42 is sent as
        // the text 42.
        String id = String.valueOf(params[0]);

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL("https://tasks-server.example/pbbd/deliverorder.php");

            // The form has the single field orderid, so an id of 42 becomes orderid=42.
            String data = URLEncoder.encode("orderid","UTF-8") + "=" +
                    URLEncoder.encode(id,"UTF-8");

            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            System.out.println("connecting to cancel order ..");
            httpURLConnection.setDoOutput(true);

            System.out.println("data=" + data);
            OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
            wr.write(data);
            wr.flush();

            System.out.println("confirm order details done");

            // getInputStream throws for an HTTP error status, which ends in the catch and returns
            // "0".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(httpURLConnection.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            String line = reader.readLine();
            // A reply with no lines leaves the builder empty, so the result is an empty string
            // rather than "0".
            if (line != null)
                stringBuilder.append(line);

            System.out.println(" confirm order QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {
            System.out.println("CONNECTION ERROR confirm ORDER " + e);

        } finally {
            // The connection is closed whether the request succeeded or threw.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return "0";
    }
}
