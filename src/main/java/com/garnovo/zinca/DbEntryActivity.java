package com.garnovo.zinca;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts latitude, longitude and user id. BgService treats a reply that lists orders as a new
 * order.
 */
public class DbEntryActivity extends AsyncTask {
    private Context context;

    public DbEntryActivity(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Order is latitude, longitude, user id. Doubles become plain decimal text, for example
        // 12.5 becomes "12.5". These reads sit outside the try, so fewer than three elements
        // throws.
        String latitude = String.valueOf(params[0]);
        String longitude = String.valueOf(params[1]);
        String userid = String.valueOf(params[2]);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://tasks-server.example/racing/locent.php");

            String data = URLEncoder.encode("lat","UTF-8") + "=" +
                    URLEncoder.encode(latitude,"UTF-8");
            data+="&" + URLEncoder.encode("lng","UTF-8") + "=" +
                    URLEncoder.encode(longitude,"UTF-8");
            data+="&" + URLEncoder.encode("uid","UTF-8") + "=" +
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

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            // Only the first line is kept, so the whole JSON reply must arrive on one line for
            // BgService to read it.
            String line = reader.readLine();
            if (line != null)
                stringBuilder.append(line);

            System.out.println("QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {

            System.out.println("CONNECTION ERROR" + e);


        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Returned on any exception. BgService leaves its alarm as it is on this value.
        return "0";
    }
}
