/*
 * Robolectric test of the group flow: a group is created from the groups tab, both of the
 * creator's friends are added through AddGroupMembers, and one is removed in MembersActivity,
 * which is reached through the chat menu. Between steps the test checks the backend through
 * groupMembersList.php. It also opens a fresh add list to check which friends can still be added.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.Fragments.GroupChatFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTest {
    /**
     * Waits for exactly count rows, checks every row's button text, and returns the names in
     * natural order so the adapter's ordering does not matter.
     */
    static List<String> names(RecyclerView list, int count, String button) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            assertEquals(button, ((Button) rowOf(list, i).findViewById(R.id.status)).getText().toString());
            names.add(((TextView) rowOf(list, i).findViewById(R.id.name)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    /**
     * A new activity is built on each call, so the list reflects the backend's membership at that
     * moment.
     */
    static RecyclerView addList(int gid) {
        AddGroupMembers add = Robolectric.buildActivity(AddGroupMembers.class, new Intent().putExtra("gid", gid)).setup().get();
        return add.findViewById(R.id.my_recycler_viewContact);
    }

    @Test
    public void createGroupAddFriendsListAndRemoveMembers() throws Exception {
        int hana = signUp("Hana Cole"), ivo = signUp("Ivo Hart"), jon = signUp("Jon Kemp");
        logIn(hana, "Hana Cole");
        befriend(hana, ivo);
        befriend(hana, jon);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, GroupChatFragment.class).getView().findViewById(R.id.newgroup).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNewGroup.class.getName(), create.getComponent().getClassName());

        CreateNewGroup newGroup = Robolectric.buildActivity(CreateNewGroup.class, create).setup().get();
        newGroup.findViewById(R.id.btn).performClick();
        assertEquals("Enter a group name", ShadowToast.getTextOfLatestToast());
        // With an empty name, no next screen is started.
        assertNull(shadowOf(newGroup).getNextStartedActivity());
        ((EditText) newGroup.findViewById(R.id.input_name)).setText("Trekkers");
        newGroup.findViewById(R.id.btn).performClick();
        Intent addIntent = nextStarted(newGroup);
        assertEquals(AddGroupMembers.class.getName(), addIntent.getComponent().getClassName());
        // The new group's id reaches AddGroupMembers as the gid extra.
        int gid = addIntent.getIntExtra("gid", 0);

        RecyclerView add = addList(gid);
        assertEquals(List.of("Ivo Hart", "Jon Kemp"), names(add, 2, "ADD"));
        // Row 0 is clicked twice: an added friend leaves the list, so the other friend moves up to
        // position 0 and the adapter ends up empty.
        rowOf(add, 0).findViewById(R.id.status).performClick();
        rowOf(add, 0).findViewById(R.id.status).performClick();
        assertEquals(0, add.getAdapter().getItemCount());
        // Splitting on "id" in quotes gives 3 pieces when the answer holds two id keys, that is,
        // both friends are now members.
        waitFor(() -> call("groupMembersList.php?type=added&uid=" + hana + "&gid=" + gid).split("\"id\"").length == 3);
        // A fresh add list shows nobody, because both friends are already members.
        assertEquals(0, names(addList(gid), 0, "ADD").size());

        PrivateChatActivity chat = ChatTest.open(0, gid, "Trekkers");
        // The menu starts MembersActivity at once, so its intent is read without waiting.
        shadowOf(chat).clickMenuItem(PrivateChatActivity.MEMBERS);
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView memberList = members.findViewById(R.id.my_recycler_viewContact);
        // The two rows are the two added friends, each with an "X" button; the creator is not one
        // of them.
        assertEquals(List.of("Ivo Hart", "Jon Kemp"), names(memberList, 2, "X"));
        String removed = ((TextView) rowOf(memberList, 0).findViewById(R.id.name)).getText().toString();
        rowOf(memberList, 0).findViewById(R.id.status).performClick();
        // The check waits until the backend no longer lists the removed name, and then the add
        // list offers exactly that user again.
        waitFor(() -> !call("groupMembersList.php?type=added&uid=" + hana + "&gid=" + gid).contains(removed));
        assertEquals(List.of(removed), names(addList(gid), 1, "ADD"));
    }
}
