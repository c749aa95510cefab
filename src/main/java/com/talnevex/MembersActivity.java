package com.talnevex;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.talnevex.RecyclerViews.ContactListAdapter;
import com.talnevex.modal.ContactListModal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The members of a group (fid 0, "remove") or of a chatroom (fid -1, "kick"), gid naming it
public class MembersActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-members layout for the list.
        setContentView(R.layout.activity_add_group_members);
        getSupportActionBar().setTitle("Members");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final int gid = getIntent().getIntExtra("gid", 0);
        // A missing fid defaults to 0 and is treated as a group.
        final boolean group = getIntent().getIntExtra("fid", 0) == 0;

        RecyclerView recyclerView = findViewById(R.id.my_recycler_viewContact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final ContactListAdapter adapter = new ContactListAdapter(this, new ArrayList<ContactListModal>());
        recyclerView.setAdapter(adapter);

        // A group with uid 5 and gid 12 gives "groupMembersList.php?type=added&uid=5&gid=12".
        String path = (group ? "groupMembersList.php" : "chatroomMembersList.php")
                + "?type=added&uid=" + config.getUid(this) + "&gid=" + gid;
        config.request(this, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        // profile_pic is a file name relative to config.IMAGE_URL.
                        adapter.addItem(new ContactListModal(config.IMAGE_URL + json.getString("profile_pic"), json.getString("name"),
                                group ? "remove" : "kick", json.getInt("id"), gid), 0);
                    }
                } catch (JSONException e) {
                    // A missing key stops the loop; rows added before it stay in the list.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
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
