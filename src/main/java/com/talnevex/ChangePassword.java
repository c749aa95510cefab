/*
 * Takes the old password and a new one typed twice, checks them on the device, and then passes the
 * change to config.requestUrl. The request is a relative script path carrying the current user id
 * and both passwords as query values. When a check fails, only a toast is shown and nothing is
 * sent.
 */
package com.talnevex;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ChangePassword extends AppCompatActivity {

    EditText opassword,password,cpassword;
    Button signupbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle("Change Password");
        actionBar.setDisplayHomeAsUpEnabled(true);
        final int uid=getIntent().getIntExtra("uid",0);
        opassword=(EditText) findViewById(R.id.input_op);
        password=(EditText) findViewById(R.id.input_password);
        cpassword = (EditText) findViewById(R.id.input_cpassword);
        signupbtn = (Button) findViewById(R.id.btn_signup);

        signupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String opass=opassword.getText().toString();
                String npass=password.getText().toString();
                String cpass=cpassword.getText().toString();

                // The match check runs first, so a mismatch shows its toast even when the
                // passwords are also too short.
                if (cpass.equals(npass)) {

                    // Both the old and the new password need at least 6 characters: "abcde" (5)
                    // fails and "abcdef" (6) passes. The confirm copy equals the new one at this
                    // point, so it needs no separate length check.
                    if (opass.length() > 5 && npass.length() > 5) {

                              // Uri.encode escapes reserved characters, so a password containing &
                              // or # stays a single query value. The user id comes from
                              // config.getUid, not from the uid intent extra.
                              String dataUrl = "change_password.php?uid="+config.getUid(ChangePassword.this)+"&opassword=" + Uri.encode(opass) + "&npassword=" + Uri.encode(npass);
                            // The path is relative and is passed to config.requestUrl along with
                            // three strings: one for the wait, one for success and one for
                            // failure.
                            config.requestUrl(ChangePassword.this, dataUrl, "Updating Your password", "Password Updated", "Error in changing password");

                    } else
                        config.showToast(ChangePassword.this, " Password >5 Chars Long");
                } else
                    config.showToast(ChangePassword.this, "Password & Confirm Password Are Not Matching!");

            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
