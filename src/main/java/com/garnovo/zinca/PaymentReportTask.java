/*
 * Posts a user id to a payment report script on a background thread and returns the first line of
 * the reply for the caller to interpret. Encoding, sending and reading share one try block. Any
 * exception becomes the string "0", which looks the same as a reply of "0". The finally block
 * disconnects if a connection was opened.
 */
package com.garnovo.zinca;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PaymentReportTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        // An empty argument array throws here, outside the try, rather than returning "0".
        String userid = String.valueOf(objects[0]);


        String serverUrl= "https://shop.example/pbbd/paymentreport.php";

        HttpURLConnection conn = null;
        try {


            URL url = new URL(serverUrl);
            // The user id is url-encoded in UTF-8; for example, "u 1" is sent as userid=u+1.
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");


            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("connecting to payment report ..");

            // Has to be set before getOutputStream so that the POST body can be written.
            conn.setDoOutput(true);
            System.out.println("data=" + data);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            System.out.println("payment details done") ;

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            // Only the first line is returned; an empty reply gives "".
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
            }
            System.out.println("SHOW payment report QUERY -" + sb.toString());
            return sb.toString();

        } catch (Exception ex){
            System.out.println("CONNECTION ERROR payment report " +ex) ;
            return "0";
        } finally {
            if (conn != null)
                conn.disconnect();
        }


    }
}
