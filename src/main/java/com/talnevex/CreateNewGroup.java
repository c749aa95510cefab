package com.talnevex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

public class CreateNewGroup extends AppCompatActivity {
    EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        getSupportActionBar().setTitle("New Group");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = findViewById(R.id.input_name);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String groupName = name.getText().toString().trim();
                if (groupName.length() == 0) {
                    config.showToast(CreateNewGroup.this, "Enter a group name");
                    return;
                }
                config.request(CreateNewGroup.this, "createGroup.php?uid=" + config.getUid(CreateNewGroup.this) + "&name=" + Uri.encode(groupName),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // the answer is the new group's id
                                startActivity(new Intent(CreateNewGroup.this, AddGroupMembers.class).putExtra("gid", Integer.parseInt(response.trim())));
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
