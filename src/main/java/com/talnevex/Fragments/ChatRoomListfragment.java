/*
 * Lists chat rooms in a RecyclerView with a banner ad and a control that opens CreateChatroom.
 * loadChatrooms fills the list from the JSON string stored under "crdata", then asks the server;
 * when the reply differs, it stores the reply and runs again. The adapter lives in a static field
 * set by onCreateView, so onCreateView must run before loadChatrooms. A room made in
 * CreateChatroom comes back through onActivityResult with request code 100 and is added straight
 * to the list, with no server round trip.
 */
package com.talnevex.Fragments;

import android.app.Activity;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.CreateChatroom;
import com.talnevex.R;
import com.talnevex.RecyclerViews.ChatRoomListAdapter;
import com.talnevex.config;
import com.talnevex.modal.ChatRoomModal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomListfragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Static so loadChatrooms and its network callback can reach it; each newly created view
     * replaces it.
     */
    private static RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chatroomlist, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        //ad
        MobileAds.initialize(this.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = new AdView(this.getContext());
        mAdView.setAdSize(AdSize.BANNER);
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        View create = rootView.findViewById(R.id.llcreateChatroom);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is the value onActivityResult checks to recognise this result.
                startActivityForResult(new Intent(getContext(),CreateChatroom.class),100);
            }
        });


        ArrayList<ChatRoomModal> data = new ArrayList<ChatRoomModal>();
        mAdapter = new ChatRoomListAdapter(getActivity(), data);
        mRecyclerView.setAdapter(mAdapter);

        loadChatrooms(getContext());
        return rootView;
    }


    /**
     * Works the same way as the cache-then-fetch flow of the private chat list. An empty stored
     * string skips parsing. Each element needs id, name, limit and profile_pic; an element that
     * lacks any of them is skipped while the others load, and a malformed array is only logged.
     */
    public static void loadChatrooms(final Context ctx){
            String data = config.getData(ctx,"crdata");

        if(data.length()>0){
            try {
                JSONArray jArray = new JSONArray(data);
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    try {
                        int id = json_data.getInt("id");
                        String name = json_data.getString("name");
                        String limit = json_data.getString("limit");
                        String profilePic = json_data.getString("profile_pic");
                        // The picture file name is appended to the image endpoint for a cropped
                        // 100 by 100 picture, and each room is then passed to addItem with
                        // position 0.
                        ChatRoomModal m = new ChatRoomModal("http://backend.example/chat//image.php?width=100&height=100&cropratio=1:1&image=/uploads/"+profilePic,name,limit,id);
                        ((ChatRoomListAdapter) mAdapter).addItem(m,0);
                    }
                    catch(Exception e){

                    }
                }
            }catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }

        RequestQueue requestQueue  = config.queue(ctx);
        // The stored user id selects whose rooms are returned; spaces are escaped on the next
        // line.
        String url = "http://backend.example/chat//chatroomList.php?uid="+config.getUid(ctx);
        url = url.replaceAll(" ", "%20");
        Log.d("chatroomurl",url);
        StringRequest request =  new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // a changed list is stored and shown, which asks the server once more
                        if(!response.equals(config.getData(ctx,"crdata"))){
                            // Storing first lets the reload read the new string, so a later reply
                            // equal to it ends the repeat.
                            config.storeData(ctx,"crdata",response);
                            loadChatrooms(ctx);
                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {

            // Failures are ignored, and the list keeps what the stored data produced.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        requestQueue.add(request);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the create screen is handled; a cancel or any other
        // request code changes nothing here.
        if(requestCode ==100 && resultCode== Activity.RESULT_OK){
            // The new room gets a default picture and the fixed limit string "1/50"; its name
            // comes from the "name" extra and its id from "crid", which is 0 if the extra is
            // missing.
            ChatRoomModal m = new ChatRoomModal("http://backend.example/chat//uploads/chatroomdefault.png",data.getStringExtra("name"),"1/50",data.getIntExtra("crid",0));
            ((ChatRoomListAdapter) mAdapter).addItem(m,0);
        }
    }
}
