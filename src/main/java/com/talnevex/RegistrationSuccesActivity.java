/*
 * Confirmation screen shown without an action bar; its one button opens the login screen and
 * finishes this one, so Back from login does not return here.
 */
package com.talnevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class RegistrationSuccesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_succes);
        getSupportActionBar().hide();

        Button btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistrationSuccesActivity.this,LoginActivity.class));
                finish();
            }
        });
    }
}
