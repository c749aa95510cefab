/*
 * Lets the current user view and edit their profile. onCreate binds the form fields, calls
 * loadProfile to fill them from the server, and sets the update button to send the fields back
 * through updateProfile. Both methods send a Volley GET on the queue from config.queue, and each
 * shows a ProgressDialog that its response or error listener closes. The load copies a JSON array
 * into the EditTexts and the gender spinner. The update only checks whether the reply contains
 * "success".
 */
package com.talnevex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicSettings extends AppCompatActivity {

    EditText name,about,mobile,email,city,state,country, profession;
    Spinner gender;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_settings);
        getSupportActionBar().setTitle("Basic Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name=(EditText)findViewById(R.id.name);
        email=(EditText)findViewById(R.id.email);
        mobile=(EditText)findViewById(R.id.mobile);
        // Hidden, but loadProfile still writes the mobile number into it. The update button does
        // not send it.
        mobile.setVisibility(View.GONE);
        about=(EditText)findViewById(R.id.about);
        gender=(Spinner)findViewById(R.id.spinner);

        profession=(EditText)findViewById(R.id.profession);
        city=(EditText)findViewById(R.id.city);
        state=(EditText)findViewById(R.id.state);
        country=(EditText)findViewById(R.id.country);

        // The fields fill asynchronously. Tapping update before the response arrives sends
        // whatever the fields hold at that moment, such as empty strings.
        loadProfile();
        View btn=findViewById(R.id.updatebtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is sent as the spinner's selected text, and the uid is turned into a
                // string by appending "". getSelectedItem returns null if the spinner has no
                // items, and toString on it would then throw.
                updateProfile(name.getText().toString(),email.getText().toString(),about.getText().toString(),gender.getSelectedItem().toString(),profession.getText().toString(),city.getText().toString(),state.getText().toString(),country.getText().toString(),config.getUid(BasicSettings.this)+"");
            }
        });

    }
    /**
     * Fetches the current user's profile and copies it into the form. The same uid is sent as both
     * uid and id. The dialog stays up until a listener closes it.
     */
    public void loadProfile() {
        final ProgressDialog loading=new ProgressDialog(this);
        loading.setTitle("loading");
        loading.show();
        RequestQueue queue = config.queue(this);

        //creating a string request to send request to the url
        String hp="http://chatserver.example/app//user_profile.php?uid="+config.getUid(BasicSettings.this)+"&id="+config.getUid(BasicSettings.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so it goes away even when the body
                        // is not valid JSON.
                        loading.hide();
                        try {
                            JSONArray jArray = new JSONArray(response);

                            JSONObject json_data;
                            // Every element writes to the same fields, so when the array has
                            // several elements the last one wins.
                            for (int i = 0; i < jArray.length(); i++) {
                                json_data = jArray.getJSONObject(i);
                                try {

                                    String uname = json_data.getString("name");
                                    // Re-encodes the text as ISO-8859-1 bytes and decodes those
                                    // bytes as UTF-8. This turns UTF-8 bytes that were read as one
                                    // Latin-1 character each back into the intended characters.
                                    // Only name and mobile go through this step.
                                    uname = new String(uname.getBytes("ISO-8859-1"), "UTF-8");
                                    String umobile = json_data.getString("mobile");
                                    umobile = new String(umobile.getBytes("ISO-8859-1"), "UTF-8");
                                    name.setText(uname);
                                    mobile.setText(umobile);
                                    email.setText(json_data.getString("email"));
                                    city.setText(json_data.getString("city"));
                                    state.setText(json_data.getString("state"));
                                    about.setText(json_data.getString("about"));
                                    profession.setText(json_data.getString("profession"));
                                    country.setText(json_data.getString("country"));
                                    // Any value other than exactly "MALE" selects position 1, so
                                    // "male" or an empty string also selects the second item.
                                    if(json_data.getString("gender").equals("MALE"))
                                    gender.setSelection(0,true);
                                    else
                                        gender.setSelection(1,true);

                                } catch (Exception e) {

                                }
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not a JSON array. The form keeps whatever
                            // the layout put there.
                            Log.e("log_tag", "Error parsing data " + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        config.showToast(BasicSettings.this,"Error in loading Profile");
                    }
                });

        // 20-second timeout with zero retries, so one slow reply goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);


    }
    /**
     * Sends every field as a URL-encoded query value on a GET and reports the result by toast. The
     * dialog cannot be dismissed by touching outside it, so it stays until a listener closes it.
     */
    public void updateProfile(String uname,String uemail,String uabout,String ugender,String uprofession,String ucity,String ustate,String ucountry,String uid){
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Updating Profile...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestQueue queue = config.queue(this);

        //creating a string request to send request to the url
        String dataUrl="http://chatserver.example/app//update_profile.php?name="+encode(uname)+"&email="+encode(uemail)+"&about="+encode(uabout)+"&gender="+encode(ugender)+"&profession="+encode(uprofession)+"&city="+encode(ucity)+"&state="+encode(ustate)+"&country="+encode(ucountry)+"&uid="+encode(uid);
        // encode has already turned spaces into "+". This replacement only matters for text that
        // encode returned unchanged.
        dataUrl=dataUrl.replaceAll(" ","%20");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, dataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.hide();
                        // Success is a substring test, so any body that contains "success"
                        // anywhere counts.
                        if (response.contains("success")) {
                           config.showToast(BasicSettings.this,"Your Profile is updated") ;
                        }
                        else{
                            config.showToast(BasicSettings.this,"Error in Profile Updation") ;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        config.showToast(BasicSettings.this,"Error in Profile Updation") ;
                    }
                });

        // 50-second timeout and no retries for the update.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    // Encodes a query value so characters like '&' or '#' stay part of it
    private static String encode(String value) {
        try {
            // Example: "a&b" becomes "a%26b" and "New York" becomes "New+York". Java requires
            // every platform to support UTF-8, so the raw-value fallback below is not expected to
            // run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // The Up arrow closes the screen. Every other item goes to the default handling.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
