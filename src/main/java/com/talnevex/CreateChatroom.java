package com.talnevex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

public class CreateChatroom extends AppCompatActivity {
    EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        getSupportActionBar().setTitle("New Chatroom");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = findViewById(R.id.input_name);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String roomName = name.getText().toString().trim();
                if (roomName.length() == 0) {
                    config.showToast(CreateChatroom.this, "Enter a chatroom name");
                    return;
                }
                config.request(CreateChatroom.this, "createChatroom.php?uid=" + config.getUid(CreateChatroom.this) + "&name=" + Uri.encode(roomName),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // the answer is the new chatroom's id
                                setResult(RESULT_OK, new Intent().putExtra("name", roomName).putExtra("crid", Integer.parseInt(response.trim())));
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
