/*
 * Sends a user id and a password as two form fields to a login script on a background thread and
 * returns the first line of the reply. LoginActivity treats a reply of "1" as a successful login.
 * Any failure while connecting, writing or reading is caught and returned as "0". The connection
 * is always disconnected in the finally block.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginCheckTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        // objects[0] must be the user id and objects[1] the password. Fewer than two arguments
        // throws here, before the try block.
        String uid = String.valueOf(objects[0]);
        String pwd = String.valueOf(objects[1]);

        String serverUrl= "https://shop.example/pbbd/loginchkapp.php";

        HttpURLConnection conn = null;
        try {


            URL url = new URL(serverUrl);
            String data = URLEncoder.encode("uid", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");
            // Example: uid "ann" and pwd "p&q" give uid=ann&pwd=p%26q. Because encoding escapes
            // any '&' inside a value, the logging below can cut the string at the first '&'.
            data += "&" + URLEncoder.encode("pwd", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("login CONNECTED");

            conn.setDoOutput(true);
            // log only the user id part, never the password
            System.out.println("login data=" + data.substring(0, data.indexOf('&')));

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            System.out.println("WRITTEN login") ;

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            // Only the first line of the reply is compared by the caller; later lines are dropped.
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
            }
            System.out.println("QUERY login -" + sb.toString());
            return sb.toString();

        } catch (Exception ex){
            System.out.println("login CONNECTION ERROR" +ex) ;
            return "0";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
