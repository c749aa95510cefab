/*
 * Screen for three visibility settings: profile picture, mobile number and email, each shown in a
 * Spinner. onCreate starts loadPrivacy, which fetches the user's current settings as JSON and
 * moves each spinner to the matching position. The update button calls updatePrivacy, which sends
 * the selected item of each spinner through config.requestUrl. The action bar up arrow closes the
 * screen.
 */
package com.talnevex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettings extends AppCompatActivity {
    /**
     * loadPrivacy selects positions 0, 1 and 2 for EVERYONE, FRIENDS and HIDDEN. Each spinner's
     * entries must be in that order, or the loaded value shows the wrong choice.
     */
    Spinner mobile,profile,email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        getSupportActionBar().setTitle("Privacy Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profile =  findViewById(R.id.profileP);
        mobile = findViewById(R.id.mobileP);
        email  = findViewById(R.id.emailP);

        // The load is asynchronous, so the spinners keep their default selections until the
        // response arrives.
        loadPrivacy();

        findViewById(R.id.updatebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePrivacy();
            }
        });

    }

    public void loadPrivacy()
    {
        final ProgressDialog mProgressDialog = new ProgressDialog(PrivacySettings.this);
        mProgressDialog.setTitle("loading");
        mProgressDialog.show();
        RequestQueue queue = config.queue(PrivacySettings.this);
        // The same user id is sent in both the uid and id parameters.
        String url = "http://backend.example/drlovechat//userPrivacy.php?uid="+config.getUid(this)+"&id="+config.getUid(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.hide();

                        try
                        {
                            // The body must be a JSON array of objects. Every element is applied
                            // in turn, so if there are several, the last valid one decides the
                            // final selections.
                            JSONArray jArray = new JSONArray(response);

                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jObject = jArray.getJSONObject(i);
                                // All three getString calls run before any setSelection. If one
                                // key is missing in an element, that element changes nothing and
                                // the loop moves on to the next.
                                try {
                                    // re-decode values that arrive as UTF-8 bytes read as Latin-1
                                    String p = new String(jObject.getString("profile_pic_privacy").getBytes("ISO-8859-1"), "UTF-8");
                                    String m = new String(jObject.getString("mobile_privacy").getBytes("ISO-8859-1"), "UTF-8");
                                    String e = new String(jObject.getString("email_privacy").getBytes("ISO-8859-1"), "UTF-8");

                                    // A value that matches none of the three strings leaves that
                                    // spinner on its current selection; for example, "PUBLIC" for
                                    // profile keeps whatever was shown before.
                                    if(p.equals("EVERYONE")){
                                        profile.setSelection(0,true);
                                    }
                                    if(p.equals("FRIENDS")){
                                        profile.setSelection(1,true);
                                    }
                                    if(p.equals("HIDDEN")){
                                        profile.setSelection(2,true);
                                    }
                                    if(m.equals("EVERYONE")){
                                        mobile.setSelection(0,true);
                                    }
                                    if(m.equals("FRIENDS")){
                                        mobile.setSelection(1,true);
                                    }
                                    if(m.equals("HIDDEN")){
                                        mobile.setSelection(2,true);
                                    }
                                    if(e.equals("EVERYONE")){
                                        email.setSelection(0,true);
                                    }
                                    if(e.equals("FRIENDS")){
                                        email.setSelection(1,true);
                                    }
                                    if(e.equals("HIDDEN")){
                                        email.setSelection(2,true);
                                    }




                                } catch (Exception e) {

                                }

                            }
                        }
                        catch (JSONException e)
                        {
                            // A body that is not a JSON array is only logged. The spinners keep
                            // their current values, and the dialog has already been hidden above.
                            Log.e("log_tag", "Error parsing data " + e.toString());
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                config.showToast(PrivacySettings.this,"Error in loading privacy settings");
            }

        });
        // Waits up to 20000 ms and never retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    public void updatePrivacy()
    {

        // The query values are the display text of each spinner's selected item. If FRIENDS is
        // shown for mobile, mobile=FRIENDS is sent, so the spinner labels are exactly what the
        // server receives.
        config.requestUrl(PrivacySettings.this,"updatePrivacy.php?uid="+config.getUid(this)
                +"&mobile="+mobile.getSelectedItem().toString()
                +"&email="+email.getSelectedItem().toString()
                +"&profile_pic="+profile.getSelectedItem().toString()
        ,"Updating","Updated","Error");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate. Returning true marks the tap as handled
            // after the screen is finished.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
