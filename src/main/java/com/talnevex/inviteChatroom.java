/*
 * Lists the user's friends so they can be invited into a chat room. onCreate reads the room id
 * from the "gid" extra, sets up an empty list and calls loadContacts. loadContacts fetches the
 * friend list from the server and adds one row per friend, each carrying that room id. Nothing is
 * cached, so each opening of the screen asks the server again, and a network failure shows a
 * toast.
 */
package com.talnevex;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.RecyclerViews.ContactListAdapter;
import com.talnevex.modal.ContactListModal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class inviteChatroom extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Room id from the launching intent, 0 when the extra is absent. Every row gets this value, so
     * it must be read before loadContacts runs, as onCreate does.
     */
    int gid = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_chatroom);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Invite Members");
        actionBar.setSubtitle("tap on members name to invite");
        actionBar.setDisplayHomeAsUpEnabled(true);
        mRecyclerView = (RecyclerView)findViewById(R.id.my_recycler_viewContact);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<ContactListModal> data = new ArrayList<ContactListModal>();
        mAdapter = new ContactListAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);
        gid = getIntent().getIntExtra("gid",0);

        loadContacts();
    }
    private void loadContacts(){

        RequestQueue requestQueue  = config.queue(inviteChatroom.this);
        // The stored user id selects whose friends are returned; spaces are escaped on the next
        // line.
        String url = "http://backend.example/chat//friendsList.php?uid="+config.getUid(inviteChatroom.this);
        url = url.replaceAll(" ", "%20");
        Log.d("contactUrl",url);
        StringRequest request =  new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The reply must be a JSON array of objects with id, name and
                            // profile_pic; an object missing one of these is skipped while the
                            // rest load, and a malformed reply is only logged.
                            JSONArray jArray = new JSONArray(response);
                            for(int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                try {

                                    int id = json_data.getInt("id");
                                    String name = json_data.getString("name");
                                    String profile_pic = json_data.getString("profile_pic");

                                    // Each row carries the cropped 100 by 100 picture URL, the
                                    // label "invite", the friend's id and the room id, and is
                                    // added at position 0.
                                    ContactListModal m = new ContactListModal("http://backend.example/chat//image.php?width=100&height=100&cropratio=1:1&image=/uploads/"+profile_pic,name,"invite",id,gid);
                                    ((ContactListAdapter) mAdapter).addItem(m,0);

                                }
                                catch(Exception e){

                                }
                            }
                        }catch (JSONException e) {
                            Log.e("log_tag", "Error parsing data " + e.toString());
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The list stays empty, and this toast is the only sign of the failure.
                config.showToast(inviteChatroom.this,"Error in loading contacts");
            }
        });


        requestQueue.add(request);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The action bar up arrow finishes the screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
