/*
 * Shows the terms and conditions layout under a "Terms & Conditions" title; the sign-up screen's
 * terms text opens it.
 */
package com.talnevex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TermsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        getSupportActionBar().setTitle("Terms & Conditions");
    }
}
