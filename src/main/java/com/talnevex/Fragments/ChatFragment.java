/*
 * Shows the user's private conversations in a list and loads a banner ad. onCreateView builds the
 * list with an empty adapter kept in a static field, then calls loadPrivateChats. That method
 * first fills the list from the JSON string stored under "pchatdata", then requests the same list
 * from the server. When the server reply differs from the stored string, the reply replaces it and
 * loadPrivateChats runs again over the new data. Because the static method reaches the adapter
 * through that static field, onCreateView must run before any call to it.
 */
package com.talnevex.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.R;
import com.talnevex.RecyclerViews.RVChat;
import com.talnevex.config;
import com.talnevex.modal.PrivateChat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Static so the static loader and its network callback can reach it; each onCreateView
     * replaces it, so later loads fill the list of the most recently created view.
     */
    private static RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<PrivateChat> data = new ArrayList<PrivateChat>();
        // Starts empty; rows arrive only through loadPrivateChats below.
        mAdapter = new RVChat(getActivity(), data);
        mRecyclerView.setAdapter(mAdapter);

        MobileAds.initialize(this.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = new AdView(this.getContext());
        mAdView.setAdSize(AdSize.BANNER);
        // The banner that is shown comes from the layout and loads with a default request.
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        Button btn = (Button)rootView.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The button is hidden right after its listener is set, so this screen shows no button.
        btn.setVisibility(View.GONE);
        loadPrivateChats(getContext());
        return rootView;
    }

    /**
     * Fills the adapter from the stored JSON, then fetches the list again. A stored value of
     * length zero skips parsing and goes straight to the request. Each array element must carry
     * cid, thatUserId, name, profile_pic, text, status, type, sent and time; an element that lacks
     * any of them is skipped by the inner catch while the rest still load. A malformed array stops
     * parsing and is only logged.
     */
    public static void loadPrivateChats(final Context ctx){
        String data = config.getData(ctx,"pchatdata");
        if(data.length()>0){
            try {
                JSONArray jArray = new JSONArray(data);
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    try {


                        int cid = json_data.getInt("cid");
                        int thatUserId = json_data.getInt("thatUserId");
                        String name = json_data.getString("name");
                        String profilePic = json_data.getString("profile_pic");
                        String text = json_data.getString("text");
                        String status = json_data.getString("status");
                        String type = json_data.getString("type");
                        String sent = json_data.getString("sent");
                        String time = json_data.getString("time");

                        // The server sends only a picture file name, which is appended to an image
                        // endpoint that asks for a 100 by 100 crop; for example "a.jpg" ends the
                        // URL with "/uploads/a.jpg".
                        PrivateChat m = new PrivateChat("http://backend.example/chat//image.php?width=100&height=100&cropratio=1:1&image=/uploads/"+profilePic,
                                name,time,status,text,thatUserId,cid,type,sent);
                        ((RVChat) mAdapter).addItem(m,i);
                    }
                    catch(Exception e){

                    }
                }
            }catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
        RequestQueue requestQueue  = config.queue(ctx);
        // The stored user id selects whose conversations are returned; spaces are escaped on the
        // next line because they are not valid in a URL.
        String url = "http://backend.example/chat//privateMsgsList.php?uid="+config.getUid(ctx);
        url = url.replaceAll(" ", "%20");
        Log.d("chaturl",url);
        StringRequest request =  new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // a changed list is stored and shown, which asks the server once more
                        if(!response.equals(config.getData(ctx,"pchatdata"))){
                            // Storing before reloading makes the second load read the new string,
                            // so the next reply matches it and the repeat stops unless the server
                            // data changes again.
                            config.storeData(ctx,"pchatdata",response);
                            loadPrivateChats(ctx);
                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {

            // Network failures are ignored, and the list keeps whatever the stored data produced.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        requestQueue.add(request);
    }
}
