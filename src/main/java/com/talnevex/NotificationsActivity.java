package com.talnevex;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.talnevex.RecyclerViews.NotificationsAdapter;
import com.talnevex.modal.NotificationsListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the current user's notifications from notifications.php and turns each object in the
 * reply array into a NotificationsListModel row of the adapter. Rows appear only after the reply
 * arrives, since the adapter starts empty. The up button closes the screen.
 */
public class NotificationsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final NotificationsAdapter adapter = new NotificationsAdapter(this, new ArrayList<NotificationsListModel>());
        recyclerView.setAdapter(adapter);

        config.request(this, "notifications.php?uid=" + config.getUid(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        // Title, subtitle, date, type and id are all read as strings; img is a
                        // path relative to config.IMAGE_URL.
                        adapter.addItem(new NotificationsListModel(json.getString("title"), json.getString("subtitle"), json.getString("date"),
                                json.getString("type"), json.getString("id"), config.IMAGE_URL + json.getString("img")), i);
                    }
                } catch (JSONException e) {
                    // A missing key or malformed reply stops the loop and is only logged; rows
                    // added before it stay.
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
