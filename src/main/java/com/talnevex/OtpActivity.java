/*
 * Screen where the user types a one-time code, which is checked with the backend for the user id
 * given by the launching Intent. Tapping the button reads the text field and passes the code and
 * id to verify. verify shows a blocking spinner and sends one GET request. On the reply it either
 * opens the registration success screen and closes itself, or shows a toast. The spinner is
 * dismissed in both the response and the error callback.
 */
package com.talnevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class OtpActivity extends AppCompatActivity {

    EditText editText;
    String code;
    Button btn;
    int uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        getSupportActionBar().hide();
        editText = findViewById(R.id.input_otp);
        btn = findViewById(R.id.vbtn);
        // If the Intent carries no "uid" extra, 0 is used as the id.
        uid = getIntent().getIntExtra("uid",0);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read on each tap, so a corrected code is sent when the user taps
                // again.
                code =  editText.getText().toString();
                verify(uid,code);
            }
        });


        config.showToast(OtpActivity.this,"Enter OTP sent on Your Mobile or Email");

    }

    public void  verify(int uid,String code){



        RequestQueue queue = config.queue(this);
        // Uri.encode escapes the typed code so characters such as & or spaces cannot split the
        // query string; uid is an int and is appended directly.
        String url = "http://backend.example/drlovechat//verify_phone.php?code="+Uri.encode(code)+"&uid="+uid;

        Log.d("gcm","verify_phone.php?uid="+uid);
        final ProgressDialog dialog = new ProgressDialog(OtpActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Verifying OTP");
        dialog.setIndeterminate(true);
        // Touches outside the dialog do not close it, so the spinner stays up until one of the
        // callbacks below dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // This is a substring check, so any response body containing "success"
                        // counts as a verified code.
                        if (response.contains("success")) {


                                startActivity(new Intent(OtpActivity.this,RegistrationSuccesActivity.class));
                                // Finishing here removes the code screen from the back stack, so
                                // pressing back on the success screen does not return to code
                                // entry.
                                finish();

                        }else
                        {
                            config.showToast(OtpActivity.this,"Invalid OTP ");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                config.showToast(OtpActivity.this,"Error in verifying OTP");
            }

        });
        // The request waits up to 50000 ms and is never retried, so a slow server is asked only
        // once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }
}
