/*
 * Shows the user's group chats, with a banner ad and a button that opens the group creation
 * screen. onCreateView builds the list and adapter, then calls loadGroupChats. loadGroupChats
 * first adds rows from the list cached under "gchatdata", then asks the server for the current
 * list. When the reply differs from the cache, it is stored and loadGroupChats runs again, so the
 * new rows come through the cache path and one more request goes out. The loop ends once a reply
 * matches what is stored.
 */
package com.talnevex.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.CreateNewGroup;
import com.talnevex.R;
import com.talnevex.RecyclerViews.GroupChatAdapter;
import com.talnevex.config;
import com.talnevex.modal.GroupChatModal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Static so that the static loadGroupChats can reach it. It holds the adapter from the most
     * recent onCreateView, so loadGroupChats must not run before one has finished.
     */
    private static RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groupchat, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        ArrayList<GroupChatModal> myDataset = new ArrayList<GroupChatModal>();
        mAdapter = new GroupChatAdapter(getActivity(), myDataset);
        mRecyclerView.setAdapter(mAdapter);

        // Rows from the cache are added synchronously here; rows from the server arrive later
        // through the Volley callback.
        loadGroupChats(getContext());
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.BANNER);


        // The banner shown is the AdView declared in the layout.
        AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        v.findViewById(R.id.newgroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),CreateNewGroup.class));
            }
        });

        return v;
    }


    public static void loadGroupChats(Context ctx){

        // show the cached group list first
        String jsonresult=config.getData(ctx,"gchatdata");
        // Empty means no cached list yet, so only the request below runs.
        if(jsonresult.length()>0) {
            try {
                JSONArray jArray = new JSONArray(jsonresult);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    // A group entry missing any of the seven keys is skipped, and the others still
                    // load.
                    try {
                        int gid = json.getInt("gid");
                        String group_name = json.getString("group_name");
                        String from_user_name = json.getString("from_user_name");
                        String group_profile_pic = json.getString("group_profile_pic");
                        String last_msg = json.getString("last_msg");
                        String last_msg_type = json.getString("last_msg_type");
                        String time = json.getString("time");
                        // The sender name gets a trailing colon here, e.g. from_user_name "x"
                        // becomes "x:", ready to stand before the last message.
                        GroupChatModal item = new GroupChatModal(
                                 from_user_name + ":",
                                "http://chat-server.example/drlovechat//image.php?width=100&height=100&cropratio=1:1&image=/uploads/" + group_profile_pic,
                                group_name,
                                time,
                                last_msg_type,
                                last_msg,
                                gid
                        );
                        ((GroupChatAdapter) mAdapter).addItem(item, 0);
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
        RequestQueue queue = config.queue(ctx);
        // Spaces in the URL are sent as %20.
        final String url = ("http://chat-server.example/drlovechat//groupsList.php?uid=" + config.getUid(ctx)).replaceAll(" ","%20");
        Log.d("groupurl",url);
        // prepare the Request
        StringRequest getRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // a changed list is stored and shown, which asks the server once more
                        if(!response.equals(config.getData(ctx,"gchatdata"))){
                            // Storing before the recursive call is what lets the next reply
                            // compare equal and end the loop.
                            config.storeData(ctx,"gchatdata",response);
                            // The cached list is read again into the same adapter; whether
                            // repeated groups are merged is up to GroupChatAdapter.addItem.
                            loadGroupChats(ctx);
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, and the cached rows remain.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // add it to the RequestQueue
        queue.add(getRequest);
    }
}
