/*
 * Shows the user's friends in a list and offers a way into a random stranger chat. onCreateView
 * first fills the adapter from the list cached under "contactdata". It then requests the same list
 * from the server. When the reply differs from the cache, it stores the reply, rebuilds the shared
 * dataset in place and refreshes the adapter. The adapter holds the same ArrayList that the
 * fragment clears and refills, so notifyDataSetChanged is enough to show the new rows.
 * connectStranger runs separately on a tap: it shows a spinner until the server answers, then
 * opens a chat with the conversation id taken from the reply.
 */
package com.talnevex.Fragments;

import android.app.ProgressDialog;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnevex.PrivateChatActivity;
import com.talnevex.R;
import com.talnevex.RecyclerViews.ContactListAdapter;
import com.talnevex.config;
import com.talnevex.modal.ContactListModal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Created in onCreateView over myDataset, and cast to ContactListAdapter wherever its addItem
     * is needed.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contactlist, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_viewContact);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        ArrayList<ContactListModal> myDataset = new ArrayList<ContactListModal>();
        // The adapter keeps this very list, so later clear and add calls on myDataset change what
        // it displays once it is notified.
        mAdapter = new ContactListAdapter(getActivity(), myDataset);
        mRecyclerView.setAdapter(mAdapter);

        v.findViewById(R.id.llstranger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectStranger(getContext());
            }
        });


        // show the cached contact list first
        String jsonresult=config.getData(getActivity(),"contactdata");
        // An empty string means nothing is cached yet, so only the network reply below fills the
        // list.
        if(jsonresult.length()>0) {
            try {
                JSONArray jArray = new JSONArray(jsonresult);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    // Per-entry try: an entry that lacks a key or has a non-integer id is skipped
                    // and the rest still load.
                    try {
                        int convid = json.getInt("convid");
                        int fid = json.getInt("fid");
                        String name = json.getString("name");
                        String profile_pic = json.getString("profile_pic");
                        // Each entry goes in at position 0, so the list shows the array reversed:
                        // [A, B, C] ends up as C, B, A. The status "friends" makes the adapter
                        // open a private chat when the row is tapped.
                        ContactListModal item = new ContactListModal("http://chat-server.example/drlovechat//image.php?width=100&height=100&cropratio=1:1&image=/uploads/" + profile_pic, name, "friends", fid, convid);
                        ((ContactListAdapter) mAdapter).addItem(item, 0);
                    } catch (Exception e) {

                    }
                }
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
        RequestQueue queue = config.queue(getContext());
        // Spaces anywhere in the URL, such as in the uid, are replaced by %20 before the request
        // is sent.
        final String url = ("http://chat-server.example/drlovechat//friendsList.php?uid=" + config.getUid(getContext())).replaceAll(" ","%20");
        Log.d("contactUrl",url);
        // prepare the Request
        StringRequest getRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // a changed list is stored and shown in place of the cached one
                        if(!response.equals(config.getData(v.getContext(),"contactdata"))){
                            config.storeData(v.getContext(),"contactdata",response);
                            // Clearing the shared list drops the cached rows, so the fresh reply
                            // does not appear alongside them twice.
                            myDataset.clear();
                            try {
                                JSONArray jArray = new JSONArray(response);
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);
                                    try {
                                        // Uses the same reversal as the cached path, but adds
                                        // straight to the list instead of going through addItem,
                                        // so no per-item insert notifications are sent; one full
                                        // refresh follows.
                                        myDataset.add(0, new ContactListModal("http://chat-server.example/drlovechat//image.php?width=100&height=100&cropratio=1:1&image=/uploads/" + json.getString("profile_pic"),
                                                json.getString("name"), "friends", json.getInt("fid"), json.getInt("convid")));
                                    } catch (JSONException e) {
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("log_tag", "Error parsing data " + e.toString());
                            }
                            // If the reply fails to parse after the clear, this refresh shows an
                            // empty list.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures are ignored, and whatever the cache put on screen stays.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // add it to the RequestQueue
        queue.add(getRequest);


        return v;
    }


    /**
     * Sends one GET per call. The spinner stays up until a reply or error arrives, or until the
     * user taps outside it.
     */
    public void connectStranger(Context context){

        RequestQueue queue = config.queue(context);
        final String url = "http://chat-server.example/drlovechat//enter_stranger_chat.php?uid=" + config.getUid(context);
        Log.d("sturl",url);
        final ProgressDialog mBusyDialog = new ProgressDialog(context);
        mBusyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBusyDialog.setMessage("Finding Strangers");
        mBusyDialog.setIndeterminate(true);
        // Tapping outside closes the spinner but does not cancel the request, so a late reply
        // still opens the chat.
        mBusyDialog.setCanceledOnTouchOutside(true);
        mBusyDialog.show();

        // prepare the Request
        StringRequest getRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        mBusyDialog.hide();
                        // Only the toast text depends on these words; the chat opens either way.
                        if(response.contains("connected")) {
                            config.showToast(context, "Connected to stranger . Say hello!!");
                        }
                        else if(response.contains("waiting")){
                            config.showToast(context, "Waiting for starnger to stranger");
                        }
                        // the rest of the response is the conversation id
                        String cid=response.replace("waiting","");
                        // Example: a reply of "connected 42" becomes " 42", then 42 after trim.
                        // Any non-digit text left over makes parseInt throw NumberFormatException.
                        cid=cid.replace("connected","");
                        Intent a = new Intent(getActivity(), PrivateChatActivity.class);
                        a.putExtra("cid", Integer.parseInt(cid.trim()));
                        // fid -2 is sent where a friend's id would go; chat-room rows send -1
                        // instead.
                        a.putExtra("fid", -2);
                        a.putExtra("name","Stranger Chat");
                        // The unmodified reply travels along with the parsed id.
                        a.putExtra("response",response);
                        startActivity(a);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // dismiss removes the dialog from the window, unlike the hide call on
                        // success.
                        mBusyDialog.dismiss();
                        config.showToast(context, "Error in finding strangers");
                    }
                }
        );
        // A 50000 ms timeout with 0 retries gives the server up to 50 seconds for a single
        // attempt, and a timeout goes straight to the error listener.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add it to the RequestQueue
        queue.add(getRequest);

    }
}
