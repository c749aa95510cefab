/*
 * Shows another user's profile, identified by the uid intent extra, and lets the viewer add or
 * remove them as a contact, open a private chat or block them. onCreate wires the views and starts
 * loadUserProfile. The Volley callback of loadUserProfile fills the text fields, picks which of
 * the add, remove and message buttons show from the reply's status field, and loads the avatar and
 * cover with Picasso. The image URLs it builds go into static fields that the avatar and cover
 * click listeners read to open a full-size dialog. Until that callback succeeds, the whole scroll
 * view stays invisible.
 */
package com.talnevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    ScrollView sv;
    TextView pname, pabout, location, gender, mobile, email;
    /**
     * Set to the display name on each load; being static, it outlives this activity and is shared
     * by every instance.
     */
    static String usernames;
    ImageButton addbtn,msgbtn,removebtn;
    LinearLayout coverLayout;
    /**
     * Full URLs of the avatar and cover, written by the load callback and read by the two image
     * click listeners; being static, before a reply arrives they hold null or the previous
     * profile's URLs.
     */
    static String pic,cpic;
    CircleImageView profileImage;


    ActionBar ab;
    /**
     * Id of the profile shown, from the uid extra; 0 when the extra is absent.
     */
    int tuid;
    /**
     * Set true when the reply's status is anything other than no, false when it is no.
     */
    boolean friend = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profileImage = findViewById(R.id.profile_image);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Profile");
        tuid = getIntent().getIntExtra("uid",0);
        // Called before sv and the text views are looked up; this still works because Volley
        // delivers the reply on the main thread, which cannot run the callback until onCreate has
        // returned.
        loadUserProfile(tuid);
        sv = findViewById(R.id.wholeProfile);
        // Kept hidden so empty fields never show; only a successful reply makes it visible, so
        // after a network error it stays hidden.
        sv.setVisibility(View.INVISIBLE);


        pname = findViewById(R.id.pname);
        pabout = findViewById(R.id.paboutme);
        location = findViewById(R.id.location);
        gender = findViewById(R.id.gender);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        coverLayout =findViewById(R.id.ll);

        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.showOnlyImageDialog(Profile.this,cpic);
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.showOnlyImageDialog(Profile.this,pic);
            }
        });



        MobileAds.initialize(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        AdView ad = new AdView(this);
        ad.setAdSize(AdSize.BANNER);

        // Only the banner declared in the layout gets an ad request.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        addbtn = findViewById(R.id.addbtn);
        msgbtn = findViewById(R.id.msgbtn);
        removebtn = findViewById(R.id.removebtn);

        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast and button swap follow the call directly; nothing here reads a reply
                // before the UI switches to the contact state.
                config.requestUrlGetResponse(Profile.this,"addRemoveFriend.php?uid="+config.getUid(Profile.this)+"&fid="+tuid);
                config.showToast(Profile.this,"User Added To Your Contact List ");
                removebtn.setVisibility(View.VISIBLE);
                addbtn.setVisibility(View.GONE);


            }
        });
        removebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same endpoint and parameters as the add button; only the local button
                // changes differ, and the message button is hidden because no chat entry is
                // offered for a non-contact.
                config.requestUrlGetResponse(Profile.this,"addRemoveFriend.php?uid="+config.getUid(Profile.this)+"&fid="+tuid);
                config.showToast(Profile.this,"User Removed From Your Contact List");
                removebtn.setVisibility(View.GONE);
                msgbtn.setVisibility(View.INVISIBLE);
                addbtn.setVisibility(View.VISIBLE);



            }
        });



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.privatechatmenu,menu);
        // Item 0 is always hidden here; item 1 is hidden only when tuid equals the signed-in
        // user's uid, that is, on one's own profile.
        menu.getItem(0).setVisible(false);
        if(tuid==config.getUid(Profile.this))
            menu.getItem(1).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            finish();
            return true;
        }

        else if(id==R.id.block) {
            // Blocks and closes the profile; the toast and finish follow the call without reading
            // a reply.
            config.requestUrlGetResponse(Profile.this, "blockUser.php?uid="+config.getUid(Profile.this)+"&fid="+tuid);
            config.showToast(Profile.this, "This user is blocked. ");

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private  void loadUserProfile(int tid){
        // Not cancelable, so it stays up until one of the two Volley listeners dismisses it.
        ProgressDialog loading = ProgressDialog.show(this, "Please wait...", "Loading Profile...", false, false);
        RequestQueue queue = config.queue(this);

        // Carries both the viewer's uid and the target id, so the reply can hold viewer-specific
        // fields such as blocked, status and cid.
        String url="http://app.example/drlovechat//user_profile.php?uid="+config.getUid(Profile.this)+"&id="+tid;
        Log.d("profile",url);

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        sv.setVisibility(View.VISIBLE);
                        try {
                            // The reply is a JSON array and every element is applied in turn, so
                            // with several elements the last one's values stay on screen.
                            JSONArray jArray = new JSONArray(response);

                            for(int i=0;i<jArray.length();i++){
                                JSONObject json_data = jArray.getJSONObject(i);
                                // Any missing field throws into the empty catch below, skipping
                                // the rest of that element, so every field after the failing one
                                // stays unset.
                                try {

                                    // Turns the string's chars back into ISO-8859-1 bytes and
                                    // decodes them as UTF-8, rebuilding text whose UTF-8 bytes
                                    // were read one byte per char: é arrives as Ã© (bytes C3 A9)
                                    // and comes back as é. Every text field below gets the same
                                    // repair.
                                    String gname = new String(json_data.getString("name").getBytes("ISO-8859-1"),"UTF-8");

                                    // finish only schedules closing; the loop and the rest of this
                                    // element still run.
                                    if(json_data.getString("blocked").equals("yes")){
                                        config.showToast(Profile.this,"Sorry This Profile Is Not Available");
                                        finish();
                                    }
                                    // Any status other than no counts as a contact and needs a cid
                                    // field, whose absence throws to the catch before the buttons
                                    // change.
                                    if(json_data.getString("status").equals("no")){
                                        friend=false;
                                        msgbtn.setVisibility(View.INVISIBLE);
                                        removebtn.setVisibility(View.GONE);
                                        addbtn.setVisibility(View.VISIBLE);
                                    }
                                    else{

                                        final int cid = json_data.getInt("cid");

                                        msgbtn.setVisibility(View.VISIBLE);

                                        // Installed only for contacts, capturing this element's
                                        // gname and cid for the chat screen.
                                        msgbtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent i = new Intent(Profile.this,PrivateChatActivity.class);
                                                i.putExtra("fid",tuid);
                                                i.putExtra("cid",cid);
                                                i.putExtra("name",gname);
                                                startActivity(i);
                                            }
                                        });
                                        removebtn.setVisibility(View.VISIBLE);
                                        addbtn.setVisibility(View.GONE);

                                        friend = true;
                                    }
                                    // Runs after the status branch so it overrides it: on one's
                                    // own profile neither the add nor the message button shows.
                                    if(tuid==config.getUid(Profile.this)){
                                        addbtn.setVisibility(View.GONE);
                                        msgbtn.setVisibility(View.GONE);
                                    }
                                    String profilePic = new String(json_data.getString("profile_pic").getBytes("ISO-8859-1"),"UTF-8");

                                    pname.setText(gname);
                                    String sabout = new String(json_data.getString("about").getBytes("ISO-8859-1"),"UTF-8");

                                    pabout.setText(sabout);
                                    String country = new String(json_data.getString("country").getBytes("ISO-8859-1"),"UTF-8");
                                    String state = new String(json_data.getString("state").getBytes("ISO-8859-1"),"UTF-8");
                                    String city = new String(json_data.getString("city").getBytes("ISO-8859-1"),"UTF-8");

                                    // Joined with bare commas and no spaces, e.g. city A, state B,
                                    // country C shows as A,B,C.
                                    location.setText(city+","+state+","+country);
                                    String sgender = new String(json_data.getString("gender").getBytes("ISO-8859-1"),"UTF-8");

                                    gender.setText(sgender);
                                    String smobile = new String(json_data.getString("mobile").getBytes("ISO-8859-1"),"UTF-8");

                                    mobile.setText(smobile);
                                    String semail = new String(json_data.getString("email").getBytes("ISO-8859-1"),"UTF-8");

                                    email.setText(semail);
                                    String username = new String(json_data.getString("username").getBytes("ISO-8859-1"),"UTF-8");

                                    String cp = new String(json_data.getString("cover_pic").getBytes("ISO-8859-1"),"UTF-8");

                                    // The action bar gets the username, while the name field and
                                    // usernames get the display name.
                                    ab.setTitle(username);
                                    usernames = gname;

                                    Picasso.with(Profile.this)
                                            .load("http://app.example/drlovechat/uploads/"+profilePic)
                                            .into(profileImage);

                                    // Files are served from the uploads folder; these full URLs
                                    // are what the tap-to-enlarge dialogs open.
                                    pic ="http://app.example/drlovechat/uploads/"+profilePic;
                                    cpic = "http://app.example/drlovechat/uploads/"+cp;

                                    // Load the cover into an off-screen view, then copy its bitmap as the layout background
                                    ImageView imgtmp = new ImageView(Profile.this);

                                    Picasso.with(Profile.this)
                                            .load(cpic)
                                            .into(imgtmp, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    // Created without a looper inside Picasso's success
                                                    // callback, which runs on the main thread, so the
                                                    // runnable runs there too.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            // Runs 100 ms after a successful load and reuses the
                                                            // bitmap Picasso put into the off-screen view as the
                                                            // cover layout's background.
                                                            Bitmap original = ((BitmapDrawable)imgtmp.getDrawable()).getBitmap();
                                                            BitmapDrawable draw = new BitmapDrawable(getResources(), original);
                                                            coverLayout.setBackgroundDrawable(draw);


                                                        }
                                                    }, 100);


                                                }

                                                @Override
                                                public void onError() {

                                                }
                                            });






                                } catch (Exception e) {}
                            }}
                        catch(JSONException e){
                            // A reply that is not a JSON array lands here; the scroll view is
                            // already visible, so the fields stay empty.
                            Log.e("log_tag", "Error parsing data "+e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismisses the dialog but leaves the scroll view invisible, so only the
                        // toast shows.
                        loading.dismiss();
                        config.showToast(Profile.this,"Error in loading Profile");
                    }
                });
        queue.add(getRequest);

    }
}
