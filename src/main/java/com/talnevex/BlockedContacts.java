/*
 * Lists the users the current user has blocked. The RecyclerView and ContactListAdapter are set up
 * the same way as in the group member picker. onCreate installs an empty adapter and calls
 * loadContacts. Its Volley response listener parses the server's JSON array and inserts one
 * ContactListModal per entry. Each row carries the "UB" action tag, the blocked user's id and a
 * group id of 0.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.RecyclerViews.ContactListAdapter;
import com.talnevex.modal.ContactListModal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedContacts extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_contacts);
        ActionBar action=getSupportActionBar();
        action.setTitle("Blocked Contacts");
        action.setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_viewBC);

        // Tells RecyclerView that inserting rows does not change its own size, so it does not
        // relayout fully on each insert.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<ContactListModal> stockList = new ArrayList<>();
        // The adapter starts empty and is filled only by the response listener in loadContacts.
        mAdapter = new ContactListAdapter(BlockedContacts.this, stockList);
        mRecyclerView.setAdapter(mAdapter);
        loadContacts();
    }

    private void loadContacts() {
        RequestQueue queue = config.queue(this);

        // Sends the current uid, type=notadded and an empty gid value. Only spaces are escaped, on
        // the next line.
        String dataUrl=   "http://chatserver.example/app//blockedUsers.php?type=notadded&uid="+config.getUid(BlockedContacts.this)+"&gid=";
        dataUrl=dataUrl.replaceAll(" ","%20");
        Log.d("blockedcontactUrl",dataUrl);


        StringRequest stringRequest = new StringRequest(Request.Method.GET,dataUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jArray = new JSONArray(response);
                            JSONObject json_data;
                            // Each row is inserted at index 0, so the server's order is reversed:
                            // [A, B, C] is shown as C, B, A.
                            for(int i=0;i<jArray.length();i++){
                                json_data = jArray.getJSONObject(i);
                                try{
                                    // The id comes from blocked_id, not id. If any key is missing,
                                    // only this entry is skipped.
                                    int uid=json_data.getInt("blocked_id");
                                    String name=json_data.getString("name");
                                    String img=json_data.getString("profile_pic");
                                    String imgUrl="http://chatserver.example/app//image.php?width=100&height=100&cropratio=1:1&image=/uploads/"+img;
                                    // "UB" is the action tag handed to the adapter, and 0 fills
                                    // the group id slot because no group is involved.
                                    ContactListModal stock = new ContactListModal(imgUrl,name,"UB",uid,0);
                                    ((ContactListAdapter)mAdapter).addItem(stock, 0);
                                }catch (Exception e){

                                }

                            }
                        }
                        catch(JSONException e){

                            // A body that is not a JSON array leaves the list empty.
                            Log.e("log_tag", "Error parsing data " +e.toString());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Failures produce no toast or log, and the list simply stays empty.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                });

        queue.add(stringRequest);

    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // The Up arrow finishes the activity. Other items go to the default handling.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
