/*
 * Posts a campaign id and a user id as a URL-encoded form to the addtopage endpoint on the
 * AsyncTask background thread. It returns the first line of the server's reply as the task result.
 * Any exception on the way is printed and turns into the string "0", so callers must tell that
 * value apart from a real reply.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AddToPage extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {

        // String.valueOf turns any passed object into text, so a null parameter is sent as the
        // word null rather than failing here.
        String campid = String.valueOf(params[0]);
        String userid = String.valueOf(params[1]);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://tasks-server.example/racing/addtopage.php");

            // Each key and value is encoded on its own, so campid 12 and userid 7 give
            // campid=12&userid=7.
            String data = URLEncoder.encode("campid","UTF-8") + "=" +
                    URLEncoder.encode(campid,"UTF-8");
            data+="&" + URLEncoder.encode("userid","UTF-8") + "=" +
                    URLEncoder.encode(userid,"UTF-8");

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("CONNECTED");
            conn.setDoOutput(true);

            System.out.println("add to page data=" + data);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            System.out.println("ADDED TO PAGE");

            // getInputStream throws for an HTTP error status, which lands in the catch and yields
            // "0".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder stringBuilder  = new StringBuilder();
            // Only the first line of the reply is read; anything after it is dropped.
            String line = reader.readLine();
            if (line != null)
                stringBuilder.append(line);

            System.out.println("QUERY -" + stringBuilder.toString());

            return stringBuilder.toString();

        } catch (Exception e) {
            System.out.println("ADD TO PAGE ERROR" + e);

        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return "0";
    }
}
