/*
 * Sends the typed username and password to login.php through config.request while a progress
 * dialog blocks the screen. On success it saves the returned uid and name with config.storeData,
 * opens MainActivity, which shows that name as its title, and closes itself. Otherwise it shows
 * the server's message. Both the success and the error listener dismiss the dialog first.
 */
package com.talnevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText username;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Login");
        username = findViewById(R.id.input_username);
        password = findViewById(R.id.input_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is trimmed but the password is not, so spaces in a password are
                // kept.
                login(username.getText().toString().trim(), password.getText().toString());
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
    }

    /**
     * Touching outside the dialog does not close it; back still does, since cancelable stays at
     * its default.
     */
    public void login(String user, String pass) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Logging in...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Uri.encode keeps &, = and spaces in the inputs from breaking the query.
        config.request(this, "login.php?username=" + Uri.encode(user) + "&password=" + Uri.encode(pass),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            // The reply is a JSON array; its first object carries status, plus uid
                            // and name on success or msg otherwise.
                            JSONObject json = new JSONArray(response).getJSONObject(0);
                            if (json.getString("status").equals("success")) {
                                config.storeData(LoginActivity.this, "uid", json.getString("uid"));
                                config.storeData(LoginActivity.this, "name", json.getString("name"));
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // finish keeps back from returning to the login screen.
                                finish();
                            } else {
                                config.showToast(LoginActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON is only logged; the user sees
                            // no message.
                            Log.e("log_tag", "Error parsing data " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        config.showToast(LoginActivity.this, "Login Failed! Network error");
                    }
                });
    }
}
