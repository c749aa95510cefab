/*
 * Checks the main screen's four lists and their adapters against the backend. A conversation row
 * shows the other user's name, the last message and a tick that moves from delivered to double
 * tick to seen as the receiver fetches and then opens the chat. A contact row opens a private chat
 * with the friend's ids, and groups and chat rooms show once created. The static helpers chain:
 * main waits for a fetched list, list picks the fragment's RecyclerView, rowOf takes a row and
 * tick reads its state icon. The last test binds adapters in a bare activity to check that
 * recycled or moved rows act for the item they show.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.Fragments.ChatFragment;
import com.talnevex.Fragments.ChatRoomListfragment;
import com.talnevex.Fragments.ContactListFragment;
import com.talnevex.Fragments.GroupChatFragment;
import com.talnevex.RecyclerViews.ChatRoomListAdapter;
import com.talnevex.RecyclerViews.ContactListAdapter;
import com.talnevex.RecyclerViews.NotificationsAdapter;
import com.talnevex.RecyclerViews.RVChat;
import com.talnevex.modal.ChatRoomModal;
import com.talnevex.modal.ContactListModal;
import com.talnevex.modal.NotificationsListModel;
import com.talnevex.modal.PrivateChat;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends AppTest {
    // a new main screen once its first fetch has stored a list holding the expected text
    static MainActivity main(String cacheKey, String expected) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on the stored data, not on the view, means the row read next reflects the server
        // state that holds the expected text rather than an earlier fetch.
        waitFor(() -> config.getData(main, cacheKey).contains(expected));
        return main;
    }

    // the first conversation row of a new main screen, with no list cached before
    static View conversation(String expected) throws Exception {
        return rowOf(list(main("pchatdata", expected), ChatFragment.class), 0);
    }

    static RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        // The contacts fragment keeps its list under its own id, and the other three share
        // my_recycler_view, so any other fragment class falls to the shared id.
        return tab(main, type).getView().findViewById(type == ContactListFragment.class ? R.id.my_recycler_viewContact : R.id.my_recycler_view);
    }

    static int tick(View row) {
        ImageView seen = row.findViewById(R.id.seen);
        // Gives the drawable resource the seen icon's bitmap was decoded from, read through
        // Robolectric's bitmap shadow, or 0 when the icon is not a BitmapDrawable, so callers
        // compare it with R.drawable ids.
        return seen.getDrawable() instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) seen.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    @Test
    public void conversationsShowTheLastMessageAndItsState() throws Exception {
        // Each signUp returns the new user's id, which the server calls below take as uid and fid.
        int cora = signUp("Cora Vale"), dan = signUp("Dan Reed");
        logIn(cora, "Cora Vale");
        int cid = befriend(cora, dan);
        // Lunch%3F is the URL-encoded form of "Lunch?", the text the row is then expected to show.
        call("sendMessage.php?uid=" + cora + "&fid=" + dan + "&cid=" + cid + "&type=TEXT&text=Lunch%3F");
        View row = conversation("Lunch?");
        assertEquals("Dan Reed", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.msg_text)).getText().toString());
        // On the sender's side, before the receiver has fetched anything, the tick is
        // R.drawable.delivered.
        waitFor(() -> tick(row) == R.drawable.delivered);

        logIn(dan, "Dan Reed");
        // On the receiver's side the same row shows its message text in Color.BLUE.
        assertEquals(Color.BLUE, ((TextView) conversation("Lunch?").findViewById(R.id.msg_text)).getCurrentTextColor());
        logIn(cora, "Cora Vale");
        // Dan's fetch turned the state to DELIVERED, and the sender's row then shows
        // R.drawable.doubletick.
        View delivered = conversation("DELIVERED");
        waitFor(() -> tick(delivered) == R.drawable.doubletick);

        logIn(dan, "Dan Reed");
        ChatTest.open(cora, cid, "Cora Vale");
        // Opening the chat changes the state on the server, so the wait checks the server's list
        // before the sender's screen is built.
        waitFor(() -> call("privateMsgsList.php?uid=" + dan).contains("SEEN"));
        logIn(cora, "Cora Vale");
        View seen = conversation("SEEN");
        // A SEEN state shows as R.drawable.seen_icon.
        waitFor(() -> tick(seen) == R.drawable.seen_icon);
    }

    @Test
    public void contactsListTheFriendAndOpenTheConversation() throws Exception {
        int eve = signUp("Eve Moss"), finn = signUp("Finn Roy");
        logIn(eve, "Eve Moss");
        int cid = befriend(eve, finn);
        MainActivity main = main("contactdata", "Finn Roy");
        // The stored list can hold the name before the adapter has its rows, so the test also
        // waits for a non-zero item count.
        waitFor(() -> list(main, ContactListFragment.class).getAdapter().getItemCount() > 0);
        View row = rowOf(list(main, ContactListFragment.class), 0);
        assertEquals("Finn Roy", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing fid or cid extra fails these checks, since
        // signUp and befriend give non-zero ids here.
        assertEquals(finn, chat.getIntExtra("fid", 0));
        assertEquals(cid, chat.getIntExtra("cid", 0));
    }

    @Test
    public void groupsAndChatroomsAppearOnceFetched() throws Exception {
        int gil = signUp("Gil Page");
        logIn(gil, "Gil Page");
        call("createGroup.php?uid=" + gil + "&name=Climbers");
        call("createChatroom.php?uid=" + gil + "&name=Lounge");
        // The groups and rooms lists are read straight after setup, with no waitFor on stored
        // data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View group = rowOf(list(main, GroupChatFragment.class), 0);
        assertEquals("Climbers", ((TextView) group.findViewById(R.id.name)).getText().toString());
        View room = rowOf(list(main, ChatRoomListfragment.class), 0);
        assertEquals("Lounge", ((TextView) room.findViewById(R.id.name)).getText().toString());
        // A room whose only member is its creator shows the count text 1/50.
        assertEquals("1/50", ((TextView) room.findViewById(R.id.count)).getText().toString());
    }

    /**
     * Gives the adapter a parent RecyclerView with a vertical LinearLayoutManager, so rowOf can
     * lay rows out and createViewHolder has a parent view.
     */
    static RecyclerView shown(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        return list;
    }

    // one holder bound to the first row, then recycled for the second
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View recycled(Activity host, RecyclerView.Adapter adapter) {
        // View type 0 is passed for both items.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(shown(host, adapter), 0);
        adapter.bindViewHolder(holder, 0);
        // Binding item 1 into the same holder sets its position to 1, so anything set for item 0
        // and not reset for item 1 stays on the view, and click handlers that read the holder's
        // position act on item 1.
        adapter.bindViewHolder(holder, 1);
        return holder.itemView;
    }

    @Test
    public void rowsActForTheItemTheyShowNow() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String pic = config.IMAGE_URL + "default.png";
        // Ida's message is an IMAGE and Jon's is TEXT, so the file icon shown for Ida must be
        // hidden again once the holder shows Jon.
        ArrayList<PrivateChat> chats = new ArrayList<>(Arrays.asList(new PrivateChat(pic, "Ida", "now", "SENT", "photo", 1, 1, "IMAGE", "YES"),
                new PrivateChat(pic, "Jon", "now", "SENT", "hi", 2, 2, "TEXT", "YES")));
        assertEquals(View.GONE, recycled(host, new RVChat(host, chats)).findViewById(R.id.fileicon).getVisibility());
        // Ida is a friend and Jon only has an add status; a click that still acts for Ida would
        // start an activity.
        ArrayList<ContactListModal> contacts = new ArrayList<>(Arrays.asList(new ContactListModal(pic, "Ida", "friends", 1, 1),
                new ContactListModal(pic, "Jon", "add", 2, 9)));
        recycled(host, new ContactListAdapter(host, contacts)).performClick();
        ArrayList<NotificationsListModel> notes = new ArrayList<>(Arrays.asList(new NotificationsListModel("Ida", "added you", "now", "freq", "1", pic),
                new NotificationsListModel("Jon", "joined", "now", "group", "9", pic)));
        // Ida's notification is a friend request that opens a screen, as the check at the end
        // shows for uid 1, while Jon's is a group notice.
        recycled(host, new NotificationsAdapter(host, notes)).performClick();
        // One check covers both clicks above: neither recycled row may start an activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // rows that an item added above has moved, and not bound again
        ContactListAdapter contactAdapter = new ContactListAdapter(host, contacts);
        View jon = rowOf(shown(host, contactAdapter), 1);
        contactAdapter.addItem(new ContactListModal(pic, "Kai", "add", 3, 9), 0);
        jon.findViewById(R.id.status).performClick();
        // Kai sits at 0 and Ida at 1, the row's stale position, so Ida still being there shows the
        // status click did not act on her.
        assertEquals(Arrays.asList("Kai", "Ida"), Arrays.asList(contacts.get(0).getName(), contacts.get(1).getName()));
        NotificationsAdapter noteAdapter = new NotificationsAdapter(host, notes);
        View ida = rowOf(shown(host, noteAdapter), 0);
        noteAdapter.addItem(new NotificationsListModel("Kai", "added you", "now", "freq", "3", pic), 0);
        ida.performClick();
        // Kai, inserted at 0, has id 3, so getting 1 shows the click opened Ida, the item the row
        // shows, not the one now at its old position.
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("uid", 0));
        ChatRoomListAdapter roomAdapter = new ChatRoomListAdapter(host, new ArrayList<>(Arrays.asList(new ChatRoomModal(pic, "Lounge", "1/50", 1))));
        View lounge = rowOf(shown(host, roomAdapter), 0);
        roomAdapter.addItem(new ChatRoomModal(pic, "Den", "1/50", 2), 0);
        lounge.performClick();
        // Den now sits at position 0, so the extra Lounge shows the click used the row's own item.
        assertEquals("Lounge", shadowOf(host).getNextStartedActivity().getStringExtra("name"));
    }
}
