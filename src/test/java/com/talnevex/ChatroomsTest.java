/*
 * Robolectric tests of two chatroom flows started from MainActivity's tabs. The first creates a
 * room through CreateChatroom, invites the only friend and kicks them, checking the "limit" text
 * that chatroomList.php returns for each user. The second signs up two users in turn and presses
 * the stranger button for each; the expected toasts show that the first one waits and the second
 * one connects, and both get the same conversation id.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.Fragments.ChatRoomListfragment;
import com.talnevex.Fragments.ContactListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChatroomsTest extends AppTest {
    @Test
    public void createInviteAndKick() throws Exception {
        int kim = signUp("Kim Lowe"), lou = signUp("Lou Marsh");
        logIn(kim, "Kim Lowe");
        befriend(kim, lou);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment rooms = tab(main, ChatRoomListfragment.class);
        rooms.getView().findViewById(R.id.llcreateChatroom).performClick();
        // The create screen is started for a result, so its intent is kept and the result is fed
        // back to main later.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        CreateChatroom create = Robolectric.buildActivity(CreateChatroom.class, request.intent).setup().get();
        // An empty name must give the toast and leave the screen open.
        create.findViewById(R.id.btn).performClick();
        assertEquals("Enter a chatroom name", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.input_name)).setText("Jazz Club");
        create.findViewById(R.id.btn).performClick();
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The new room's id comes back in the result intent and is then used for the invite and
        // members screens.
        int crid = shadowOf(create).getResultIntent().getIntExtra("crid", 0);

        // The room row is only expected after main receives this result.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        RecyclerView list = rooms.getView().findViewById(R.id.my_recycler_view);
        assertEquals("Jazz Club", ((TextView) rowOf(list, 0).findViewById(R.id.name)).getText().toString());
        // The first number moves with membership: it is 1 here, 2 after the invite, and 1 again
        // after the kick.
        assertEquals("1/50", ((TextView) rowOf(list, 0).findViewById(R.id.count)).getText().toString());

        inviteChatroom invite = Robolectric.buildActivity(inviteChatroom.class, new Intent().putExtra("gid", crid)).setup().get();
        // Lou is Kim's only friend, so row 0 of the invite list is Lou.
        rowOf(invite.findViewById(R.id.my_recycler_viewContact), 0).findViewById(R.id.status).performClick();
        waitFor(() -> call("chatroomList.php?uid=" + lou).contains("\"limit\":\"2/50\""));

        // With fid -1, the members screen is expected to label the row's button "kick".
        Intent membersIntent = new Intent().putExtra("gid", crid).putExtra("fid", -1);
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class, membersIntent).setup().get();
        TextView kick = rowOf(members.findViewById(R.id.my_recycler_viewContact), 0).findViewById(R.id.status);
        assertEquals("kick", kick.getText().toString());
        kick.performClick();
        waitFor(() -> call("chatroomList.php?uid=" + kim).contains("\"limit\":\"1/50\""));
        // After the kick, Lou's room list is empty.
        assertEquals("[]", call("chatroomList.php?uid=" + lou));
    }

    @Test
    public void strangersMeetInOneConversation() throws Exception {
        int[] cids = new int[2];
        String[] toasts = {"Waiting for starnger to stranger", "Connected to stranger . Say hello!!"};
        for (int i = 0; i < 2; i++) {
            // Each pass signs up a new user and logs in as them with an empty name; logIn cancels
            // queued requests and clears cached lists first.
            logIn(signUp(i == 0 ? "Max Neal" : "Nia Oakes"), "");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            tab(main, ContactListFragment.class).getView().findViewById(R.id.llstranger).performClick();
            Intent chat = nextStarted(main);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
            // Both users land in PrivateChatActivity with fid -2.
            assertEquals(-2, chat.getIntExtra("fid", 0));
            cids[i] = chat.getIntExtra("cid", 0);
        }
        assertTrue(cids[0] > 0);
        // Equal ids show that the second user was paired into the first user's conversation.
        assertEquals(cids[0], cids[1]);
    }
}
