/*
 * Collects the sign-up form, checks it on the device and sends it to the server as a URL-encoded
 * GET query. The register button calls validateInputThenSignUp. It checks that every field is
 * filled, then applies one rule at a time and shows a toast for the first rule that fails. Only
 * when no rule fails does it build the query with encode and call signUp. signUp shows a progress
 * dialog and sends the request without retries; a "success" status opens OtpActivity with the
 * returned user id and closes this screen, and any other status shows the server message in a
 * dialog.
 */
package com.talnevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    /**
     * Form fields bound in onCreate; validateInputThenSignUp reads them, so onCreate must run
     * before it.
     */
    EditText name;
    EditText email;
    EditText username;
    EditText mobile;
    EditText password;
    EditText cpassword;
    EditText yyyy;
    EditText mm;
    EditText dd;
    EditText city;
    EditText country;
    EditText state;
    EditText profession;
    EditText about;
    TextView termsT;
    CheckBox termsCb;
    /**
     * Supplies the gender value, whose selected item text is sent as it is.
     */
    Spinner spinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Sign Up");
        actionBar.setDisplayHomeAsUpEnabled(true);
        name = findViewById(R.id.input_name);
        state= findViewById(R.id.input_state);
        country= findViewById(R.id.input_country);
        email = findViewById(R.id.input_email);
        username = (EditText)findViewById(R.id.input_username);
        mobile = (EditText)findViewById(R.id.input_mobile);
        password = (EditText)findViewById(R.id.input_password);
        cpassword = (EditText)findViewById(R.id.input_cpassword);
        yyyy = (EditText)findViewById(R.id.input_yyyy);
        mm = (EditText)findViewById(R.id.input_mm);
        dd = (EditText)findViewById(R.id.input_dd);
        city = (EditText)findViewById(R.id.input_city);
        profession = (EditText)findViewById(R.id.input_profession);
        about = (EditText)findViewById(R.id.input_about);
        termsT = (TextView)findViewById(R.id.termsText);
        termsT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the terms text opens the terms screen; accepting the terms still needs
                // the checkbox.
                startActivity(new Intent(SignupActivity.this,TermsActivity.class));
            }
        });
        termsCb = (CheckBox)findViewById(R.id.termsCb);

        spinner = findViewById(R.id.spinner1);


        Button register = this.<Button>findViewById(R.id.btn_signup);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInputThenSignUp();
            }
        });
    }
    /**
     * Reads every field as text. The outer check needs fourteen non-empty text values and a
     * selected gender; if any is missing, only the "Fill the complete form" toast appears.
     */
    public void validateInputThenSignUp(){
        String namet = name.getText().toString();
        String statet = state.getText().toString();
        String countryt = country.getText().toString();
        String usernamet = username.getText().toString();
        String mobilet = mobile.getText().toString();
        String passwordt = password.getText().toString();
        String cpasswordt = cpassword.getText().toString();
        String yyyyt = yyyy.getText().toString();
        String mmt = mm.getText().toString();
        String ddt = dd.getText().toString();
        String cityt = city.getText().toString();
        String professiont = profession.getText().toString();
        String emailt = email.getText().toString();
        String aboutt = about.getText().toString();
        String gender = spinner.getSelectedItem().toString();
        // The date of birth is joined as year-month-day; for example "1990", "05" and "07" give
        // "1990-05-07".
        String dob = yyyyt +"-"+mmt+"-"+ddt;
        // Set by any failed rule, and it blocks the request; the rules form one else-if chain, so
        // one tap shows at most one toast.
        boolean check= false;
        if(namet.length()>0 && statet.length()>0&&countryt.length()>0
                && emailt.length()>0&&usernamet.length()>0&&mobilet.length()>0
                &&passwordt.length()>0&&cpasswordt.length()>0&&yyyyt.length()>0
                &&mmt.length()>0&&ddt.length()>0&&cityt.length()>0
                &&aboutt.length()>0&&gender!=null && professiont.length()>0){

            // Rules run in this order and stop at the first failure: a name of at least 3
            // characters, a username of at least 6 characters with no space, an email containing
            // "@", a password of at least 6 characters that equals the confirmation, then the date
            // and terms checks.
            if(namet.length()<3) {
                check = true;
                config.showToast(SignupActivity.this, "Enter your Full Name ");
            }else if(usernamet.length()<6) {
                check = true;
                config.showToast(SignupActivity.this, "Username Must be grater than 5 chars");
            }else if(usernamet.contains(" ")) {
                check = true;
                config.showToast(SignupActivity.this, "Remove Space from username");
            }else if(!emailt.contains("@")) {
                check = true;
                config.showToast(SignupActivity.this, "Enter correct email !");
            }
            else if(passwordt.length()<6) {
                    check = true;
                    config.showToast(SignupActivity.this, "Password Must be grater than 5 chars");
                }
            else if(!passwordt.equals(cpasswordt)) {
                check = true;
                config.showToast(SignupActivity.this, "Password & Confirm Password Are Not Matching!");
            }else if(yyyyt.length()>=4 && mmt.length()>=2&& ddt.length()>=2){
                // Then a day up to 31, a month up to 12 and a year from 1950 pass; for example
                // year 1949 or month 13 shows the date toast. Only a date that passes reaches the
                // terms check.
                if(Integer.parseInt(ddt)<=31&&Integer.parseInt(mmt)<=12&&Integer.parseInt(yyyyt)>=1950) {

                    // Terms acceptance is checked last, after the date is valid.
                    if (!termsCb.isChecked()) {
                        check = true;
                        config.showToast(SignupActivity.this, "Accept Terms");
                    }
                }else{
                    check = true;
                    config.showToast(SignupActivity.this, "Enter correct date of birth");
                }
            }else{
                check = true;
                config.showToast(SignupActivity.this, "Enter Your DOB Carefuly!");
            }

            if(!check){
                // Each value is encoded on its own before being joined with & and =, so user text
                // cannot add or split parameters.
                signUp("name="+encode(namet)+"&username="+encode(usernamet)+"&password="+encode(passwordt)+"&mobile="+encode(mobilet)+"&email="+encode(emailt)+"&gender="+encode(gender)+"&dob="+encode(dob)+"&city="+encode(cityt)+"&profession="+encode(professiont)+"&about="+encode(aboutt)+"&state="+encode(statet)+"&country="+encode(countryt));
            }
        }else{
            config.showToast(SignupActivity.this, "Fill the complete form!!");
        }
    }

    // Encodes a single query parameter value so that characters like '&' or '=' cannot alter the request
    private static String encode(String value){
        try {
            // Java requires every platform to support UTF-8, so the raw-value fallback below does
            // not happen in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sends the encoded query to the signup endpoint. Callers must pass values that are already
     * encoded: this method escapes only literal spaces, and encoded values contain none because
     * URLEncoder writes a space as "+".
     */
    public  void signUp(final  String params){
        final ProgressDialog dialog = new ProgressDialog(SignupActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Registering You...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog do not close it; both the success listener and the error
        // listener dismiss it first.
        dialog.show();

        RequestQueue requestQueue = config.queue(SignupActivity.this);
        String url = "http://backend.example/chat//app_signup.php?"+params;
        url = url.replaceAll(" ", "%20");

        StringRequest request =  new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            // The reply is a JSON array, and each element is handled on its own;
                            // an element that lacks a field is skipped by the inner catch.
                            JSONArray jArray = new JSONArray(response);
                            for(int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                try {
                                    // Reinterprets the string's Latin-1 bytes as UTF-8, which
                                    // restores UTF-8 text that was read as Latin-1; plain ASCII
                                    // such as "success" comes through unchanged.
                                    String status = new String (json_data.getString("status").getBytes("ISO-8859-1"),"UTF-8");
                                    String msg = new String (json_data.getString("msg").getBytes("ISO-8859-1"),"UTF-8");
                                    // Only an exact "success" status moves on: the user id goes to
                                    // OtpActivity and this activity finishes, so going back does
                                    // not return to the form.
                                    if(status.compareTo("success")==0) {
                                        int uid = json_data.getInt("uid");
                                            Intent intent = new Intent(SignupActivity.this,OtpActivity.class);
                                            intent.putExtra("uid",uid);
                                            startActivity(intent);
                                            finish();
                                    }
                                    else{
                                        // Any other status shows the server message after
                                        // "Registration Failed!" in a dialog the user can cancel.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                        builder.setMessage("Registration Failed! "+msg);
                                        builder.setCancelable(true);
                                        builder.create();
                                        builder.show();
                                    }

                                }
                                catch(Exception e){

                                }
                            }
                        }catch (JSONException e) {
                            // A reply that is not a JSON array is only logged; the dialog is
                            // already dismissed, so the form stays usable.
                            Log.e("log_tag", "Error parsing data " + e.toString());
                        }
                    }

                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // Timeouts and HTTP errors arrive here.
                    config.showToast(SignupActivity.this, "Registration Failed! Network error");
                }
            });

        // A 50 second timeout with zero retries, so a slow server is never sent the same
        // registration a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The action bar up arrow closes the screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
