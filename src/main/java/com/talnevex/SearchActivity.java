/*
 * Searches users by text and lists the matches in a RecyclerView backed by SearchAdapter. Both
 * submitting and every text change in the floating search view call performSearch. performSearch
 * sends a Volley GET with the encoded query; on reply it clears the adapter and appends one
 * SearchResultsModal per user in the returned JSON array. The action bar is hidden, and the search
 * view's home button closes the activity instead.
 */
package com.talnevex;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.talnevex.RecyclerViews.SearchAdapter;
import com.talnevex.modal.SearchResultsModal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {


    private FloatingSearchView mSearchView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Raw list handed to the adapter at creation; entries are added and cleared through the
     * adapter, not through this field.
     */
    ArrayList results;
    /**
     * Tag shared by every search request so that a new search can cancel those still pending.
     */
    private final String TAG = "Search";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Search People");
        actionBar.setDisplayHomeAsUpEnabled(true);

        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);

        // Hidden right after being titled, so its title and up button never show and the search
        // view's home action takes their place.
        actionBar.hide();



        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                finish();
            }
        });

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                performSearch(currentQuery);

            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {

                // Searches on every change for whatever text is now present, which may be empty.
                performSearch(newQuery);

            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.my_srecycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        results = new ArrayList();
        // performSearch reaches this list only through SearchAdapter's clear and addItem.
        mAdapter = new SearchAdapter(this,results);


        mRecyclerView.setAdapter(mAdapter);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        AdView ad = new AdView(this);
        ad.setAdSize(AdSize.BANNER);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    public void performSearch(String query) {
        // Shared queue from config, so cancelAll below also reaches requests queued by earlier
        // calls.
        RequestQueue queue = config.queue(this);

        // Uri.encode escapes spaces and reserved characters, e.g. a query of jo ann & co becomes
        // jo%20ann%20%26%20co.
        String url="http://app.example/drlovechat/searchUsers.php?q="+Uri.encode(query);
        url = url.replaceAll(" ","%20");
        Log.d("url",url);

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ((SearchAdapter) mAdapter).clear();

                        // The list is cleared before parsing, so a reply that fails to parse
                        // leaves it empty.
                        try {
                            JSONArray jArray = new JSONArray(response);
                            for(int i=0;i<jArray.length();i++){
                                JSONObject json_data = jArray.getJSONObject(i);
                                try {
                                    // Read only as a check: an entry without a numeric id throws
                                    // and is skipped by the empty catch, as is one missing any
                                    // other field read below.
                                    json_data.getInt("id");




                                    // The third argument is always an empty string, and the
                                    // picture is passed as a full uploads URL; each item is
                                    // appended at the current end, keeping reply order.
                                    SearchResultsModal sr = new SearchResultsModal(
                                            "http://app.example/drlovechat/uploads/"+json_data.getString("profile_pic"),
                                            json_data.getString("name"),
                                            "",
                                            json_data.getString("city"),
                                            json_data.getString("profession"),
                                            json_data.getInt("id")
                                    );
                                    ((SearchAdapter) mAdapter).addItem(sr, mAdapter.getItemCount());
                                } catch (Exception e) {}
                            }
                        }
                        catch(JSONException e){
                            // A reply that is not a JSON array is only logged; the list stays
                            // cleared.
                            Log.e("log_tag", "Error parsing data "+e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((SearchAdapter) mAdapter).clear();
                        // The list is emptied before this toast, so a failed request never leaves
                        // old results beside the message.
                        config.showToast(SearchActivity.this,"Search failed");
                    }
                });
        // a reply for an earlier text is dropped, so it can't replace the results for this one
        getRequest.setTag(TAG);
        queue.cancelAll(TAG);
        queue.add(getRequest);




    }








    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // search_menu is inflated, but the action bar is hidden in onCreate, so its items are not
        // on screen.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.search:

                // Consumes the search item without acting; searching runs through the floating
                // view.
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
