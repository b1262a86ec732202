/*
 * Runs the login screen. On start it checks the "logged" flag in the private "login" preferences
 * and, if the flag is set, opens MapsActivity at once. The login button sends the trimmed user
 * name and password through LoginCheckTask and waits for the task's reply. A reply of "1" saves
 * the flag and the user name as "uid", which MyOrders later reads, then opens the map screen and
 * finishes this one. Any other reply shows an error text. The sign-up button opens a web page with
 * ACTION_VIEW.
 */
package com.garnovo.zinca;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutionException;

public class LoginActivity extends AppCompatActivity  implements View.OnClickListener {
    Button loginButton, signupButton;
    Intent intent;
    EditText usernameField, passwordField;
    TextView errorText;
    String username, password;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        errorText = findViewById(R.id.textView5) ;
        prefs = getSharedPreferences("login", MODE_PRIVATE);

        // Defaults to false, so a first run always shows the login form.
        boolean loggedin = prefs.getBoolean("logged",false);
        if (loggedin){
            // This activity is not finished here, so onCreate goes on to wire the buttons and the
            // screen stays on the back stack.
            intent = new Intent(this, MapsActivity.class);
            startActivity(intent);
        }

        loginButton = findViewById(R.id.login);
        signupButton = findViewById(R.id.signup);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so leading or trailing spaces typed into the fields are
                // not sent.
                username = usernameField.getText().toString().trim();
                password=passwordField.getText().toString().trim();
                String result;
                System.out.println("values" + username);
                try {
                    // get() makes the click handler wait until doInBackground returns. The task
                    // returns "0" when the request fails, so result holds a string in both cases.
                    result = (String) new LoginCheckTask().execute(username, password).get();
                    System.out.println(" login check result-" + result);

                    // trim accepts a "1" with surrounding whitespace or a line break. Every other
                    // reply, including "0" from a failed request, goes to the error branch.
                    if (result.trim().equals("1")) {
                        intent = new Intent(LoginActivity.this, MapsActivity.class);
                        startActivity(intent);
                        // Both values are written with apply, which stores them asynchronously.
                        // They are queued before finish closes the screen.
                        prefs.edit().putBoolean("logged",true).apply();
                        prefs.edit().putString("uid",username).apply();
                        finish();

                    }
                    else
                    {
                        errorText.setText("LOGIN ERROR !!! PLEASE TRY AGAIN");

                    }

                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/onlinesales"));
                startActivity(intent);
            }
        });


    }


    @Override
    public void onClick(View view) {

    }
}
