/*
 * Posts a user id to the my-payments endpoint on the AsyncTask background thread and returns the
 * first line of the server's reply. Any exception is printed and turns into "0", so callers
 * receive a string in every case and must check for that value.
 */
package com.garnovo.zinca;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetMyPayments extends AsyncTask {
    private Context context;

    public GetMyPayments(Context c)
    {
        context = c;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        // The user id is the only parameter read; 7 is sent as userid=7.
        String userid = String.valueOf(params[0]);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://tasks-server.example/racing/mypayments.php");

            String data = URLEncoder.encode("userid","UTF-8") + "=" +
                    URLEncoder.encode(userid,"UTF-8");

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("CONNECTED");
            conn.setDoOutput(true);

            System.out.println("data=" + data);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            System.out.println("WRITTEN");

            // getInputStream throws for an HTTP error status, which lands in the catch and yields
            // "0".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            // Only the first line is kept; an empty reply gives an empty string, not "0".
            String line = reader.readLine();
            if (line != null)
                stringBuilder.append(line);

            System.out.println("QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {

            System.out.println("CONNECTION ERROR" + e);

        } finally {
            // The connection is closed whether the request succeeded or threw.
            if (conn != null)
                conn.disconnect();
        }
        return "0";
    }
}
