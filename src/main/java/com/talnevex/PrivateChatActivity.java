package com.talnevex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.client.Firebase;

// One conversation: fid > 0 a private chat with that user, 0 a group, -1 a chatroom, -2 a stranger chat; cid names it
public class PrivateChatActivity extends AppCompatActivity {
    /**
     * Ids for the menu items added in code; onOptionsItemSelected compares against them.
     */
    static final int ADD_MEMBERS = 1, MEMBERS = 2, INVITE = 3;
    int fid, cid;
    String chatType;
    Firebase ref;
    ChatListAdapter adapter;
    EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        fid = getIntent().getIntExtra("fid", 0);
        cid = getIntent().getIntExtra("cid", 0);
        // Only 0 and -1 get their own paths; any other fid, -2 included, uses "private". Example:
        // fid -2 with cid 7 reads "private/7".
        chatType = fid == 0 ? "group" : fid == -1 ? "chatroom" : "private";
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getIntent().getStringExtra("name"));
        ab.setDisplayHomeAsUpEnabled(true);

        // The Firebase client needs the Android context set before any reference is created.
        Firebase.setAndroidContext(this);
        ref = new Firebase(config.FIREBASE_URL + chatType + "/" + cid);
        // The uid is passed to the adapter as a string.
        adapter = new ChatListAdapter(ref, this, R.layout.chat_message, "" + config.getUid(this));
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        input = findViewById(R.id.messageInput);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        // Marking as seen is sent only for private chats with a real user.
        if (fid > 0) {
            config.requestUrlGetResponse(this, "markSeen.php?uid=" + config.getUid(this) + "&cid=" + cid);
        }
    }

    public void sendMessage() {
        String text = input.getText().toString();
        // Whitespace-only text is ignored, but the text is sent untrimmed.
        if (text.trim().length() == 0) {
            return;
        }
        // push creates a child with a new time-ordered key; the adapter picks it up through
        // onChildAdded, so the message appears without local handling.
        ref.push().setValue(new Chat(text, "" + config.getUid(this), config.getData(this, "name"), "TEXT", "", chatType));
        input.setText("");
        // The same text goes to the server encoded, together with fid and cid.
        config.requestUrlGetResponse(this, "sendMessage.php?uid=" + config.getUid(this) + "&fid=" + fid + "&cid=" + cid
                + "&type=TEXT&text=" + Uri.encode(text));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // fid -2 matches no branch, so a stranger chat has no options items.
        if (fid > 0) {
            getMenuInflater().inflate(R.menu.privatechatmenu, menu);
        } else if (fid == 0) {
            menu.add(Menu.NONE, ADD_MEMBERS, Menu.NONE, "Add Members");
            menu.add(Menu.NONE, MEMBERS, Menu.NONE, "Members");
        } else if (fid == -1) {
            menu.add(Menu.NONE, INVITE, Menu.NONE, "Invite");
            menu.add(Menu.NONE, MEMBERS, Menu.NONE, "Members");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.viewProfile) {
            // In a private chat fid is the other user's uid.
            startActivity(new Intent(this, Profile.class).putExtra("uid", fid));
        } else if (id == R.id.block) {
            config.requestUrlGetResponse(this, "blockUser.php?uid=" + config.getUid(this) + "&fid=" + fid);
            config.showToast(this, "This user is blocked. ");
            finish();
        } else if (id == ADD_MEMBERS) {
            // For groups and chatrooms cid is the id passed on as gid.
            startActivity(new Intent(this, AddGroupMembers.class).putExtra("gid", cid));
        } else if (id == INVITE) {
            startActivity(new Intent(this, inviteChatroom.class).putExtra("gid", cid));
        } else if (id == MEMBERS) {
            // fid is passed on so MembersActivity knows whether this is a group or a chatroom.
            startActivity(new Intent(this, MembersActivity.class).putExtra("gid", cid).putExtra("fid", fid));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the Firebase listener before the activity goes away.
        adapter.cleanup();
        super.onDestroy();
    }
}
