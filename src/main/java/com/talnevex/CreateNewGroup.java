/*
 * Asks for a name, sends it to the server endpoint in call together with the user's uid, and reads
 * the reply as the new id, which it hands to created. By default it creates a group and opens
 * AddGroupMembers for it. A subclass such as CreateChatroom sets kind and call in its constructor,
 * which runs before onCreate, and overrides created.
 */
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
    /**
     * Any kind other than "group" gets the "New Chatroom" title; the kind also goes into the
     * empty-name message.
     */
    String kind = "group";
    String call = "createGroup.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        getSupportActionBar().setTitle(kind.equals("group") ? "New Group" : "New Chatroom");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = findViewById(R.id.input_name);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name of only spaces counts as empty and is rejected.
                final String newName = name.getText().toString().trim();
                if (newName.length() == 0) {
                    config.showToast(CreateNewGroup.this, "Enter a " + kind + " name");
                    return;
                }
                // Uri.encode keeps spaces, & and = in the name from breaking the query string.
                config.request(CreateNewGroup.this, call + "?uid=" + config.getUid(CreateNewGroup.this) + "&name=" + Uri.encode(newName),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // the answer is the new id
                                created(Integer.parseInt(response.trim()), newName);
                            }
                        });
            }
        });
    }

    /**
     * finish removes this screen, so going back from the member screen skips it.
     */
    protected void created(int gid, String groupName) {
        startActivity(new Intent(this, AddGroupMembers.class).putExtra("gid", gid));
        finish();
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
