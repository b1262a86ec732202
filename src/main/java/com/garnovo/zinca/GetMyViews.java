/*
 * Posts the user id given as the first execute argument to a fixed server script on a background
 * thread and returns the first line of the reply as a String. Building the request, sending the
 * form body and reading the reply share one try block. Any exception there turns into the string
 * "0", so a server reply of "0" and a failed request look the same to the caller. The connection
 * is released in the finally block whether the call succeeds or fails.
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

public class GetMyViews extends AsyncTask {

    private Context context;

    public GetMyViews( Context context) {

        this.context = context;

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // String.valueOf turns a null argument into the text "null". An empty argument array
        // throws here, before the try, so that case is not turned into "0".
        String userid = String.valueOf(objects[0]);


        String serverUrl= "https://shop.example/racing/myviews.php";

        HttpURLConnection conn = null;
        try {


            URL url = new URL(serverUrl);
            // Form encoding; for example, a user id of "a b" is sent as userid=a+b.
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");


            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("CONNECTED");

            // Must be set before getOutputStream so that the connection accepts a request body.
            conn.setDoOutput(true);
            System.out.println("data=" + data);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            System.out.println("WRITTEN") ;

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            // Only the first reply line is kept, and an empty body gives "".
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
            }
            System.out.println("QUERY -" + sb.toString());
            return sb.toString();

        } catch (Exception ex){
            System.out.println("CONNECTION ERROR" +ex) ;
            return "0";
        } finally {
            if (conn != null)
                conn.disconnect();
        }

    }
}
