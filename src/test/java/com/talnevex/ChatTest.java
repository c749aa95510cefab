/*
 * Robolectric tests of PrivateChatActivity against the backend that AppTest starts. Each test
 * signs up fresh users, logs in as the first, links the users through befriend or a group call,
 * and then opens the chat screen with fid, cid and name extras. Messages from the other user are
 * written straight to Firebase under private/<cid> or group/<gid>. The tests then wait for the
 * list adapter to reach an exact count before they inspect rows, clicks, started intents or
 * backend lists.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatTest extends AppTest {
    /**
     * setup() runs the activity through create, start and resume before any view is touched. The
     * group tests pass fid 0 with the group id as cid.
     */
    static PrivateChatActivity open(int fid, int cid, String name) {
        Intent intent = new Intent().putExtra("fid", fid).putExtra("cid", cid).putExtra("name", name);
        return Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
    }

    /**
     * Waits for exactly count rows, then builds the last one fresh with no recycled view: a count
     * of 2 builds position 1.
     */
    static View row(PrivateChatActivity chat, int count) throws Exception {
        ListView list = chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == count);
        return list.getAdapter().getView(count - 1, null, list);
    }

    /**
     * The vertical bits are masked off so that a LEFT|CENTER_VERTICAL layout still compares equal
     * to Gravity.LEFT.
     */
    static int gravity(View row) {
        return ((LinearLayout) row.findViewById(R.id.ll)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void sentTextShowsAsOwnMessageAndBecomesTheLastMessage() throws Exception {
        int ada = signUp("Ada Lane"), ben = signUp("Ben Hale");
        logIn(ada, "Ada Lane");
        int cid = befriend(ada, ben);
        PrivateChatActivity chat = open(ben, cid, "Ben Hale");
        EditText input = chat.findViewById(R.id.messageInput);
        // A blank message is sent first; the later count of exactly 1 shows that it produced no
        // row.
        input.setText("  ");
        chat.findViewById(R.id.sendButton).performClick();
        input.setText("Hello Ben");
        chat.findViewById(R.id.sendButton).performClick();

        View row = row(chat, 1);
        assertEquals("Hello Ben", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals(Gravity.RIGHT, gravity(row));
        // Waits until the message reaches Ben's list on the backend, then checks that the count is
        // still 1, so the send was not also added as a second copy.
        waitFor(() -> call("privateMsgsList.php?uid=" + ben).contains("\"text\":\"Hello Ben\""));
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void othersMessagesShowOnTheLeftWithTheAuthorsFirstNameInGroups() throws Exception {
        int ada = signUp("Ada Lane"), ben = signUp("Ben Hale");
        logIn(ada, "Ada Lane");
        // The createGroup answer is the new group's id as a bare integer.
        int gid = Integer.parseInt(call("createGroup.php?uid=" + ada + "&name=Hikers"));
        call("addGroupMember.php?uid=" + ada + "&fid=" + ben + "&gid=" + gid);
        PrivateChatActivity chat = open(0, gid, "Hikers");
        // Writing straight to the group path with Ben's uid as sender makes the message arrive as
        // if Ben had sent it.
        new Firebase(config.FIREBASE_URL + "group/" + gid).push()
                .setValue(new Chat("Meet at nine", "" + ben, "Ben Hale", "TEXT", "", "group"));

        View row = row(chat, 1);
        assertEquals(Gravity.LEFT, gravity(row));
        // Only the first word of the sender's name is expected: "Ben Hale" shows as "Ben".
        assertEquals("Ben", ((TextView) row.findViewById(R.id.author)).getText().toString());
        // A long press on the bubble is expected to copy its text to the clipboard.
        row.findViewById(R.id.ll).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tappedDocumentsAreDownloadedAndEachOpenedOnce() throws Exception {
        int ada = signUp("Ada Lane"), ben = signUp("Ben Hale");
        logIn(ada, "Ada Lane");
        int cid = befriend(ada, ben);
        // Each file name includes the conversation id, so a file left in the download folder by
        // another run cannot satisfy the existence wait.
        String[] names = {"plan" + cid + ".txt", "map" + cid + ".txt"};
        PrivateChatActivity chat = open(ben, cid, "Ben Hale");
        for (String name : names) {
            // The file is put on the backend before the message that names it is pushed.
            backend.upload(name, ("the " + name).getBytes(StandardCharsets.UTF_8));
            new Firebase(config.FIREBASE_URL + "private/" + cid).push()
                    .setValue(new Chat("", "" + ben, "Ben Hale", "DOCUMENT", name, "private"));
        }

        View second = row(chat, 2);
        ListView list = chat.findViewById(R.id.list);
        // row() only returns the last row, so the first row is built here separately.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(names[0], ((TextView) first.findViewById(R.id.filename)).getText().toString());
        first.findViewById(R.id.docarea).performClick();
        second.findViewById(R.id.docarea).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "haverchat");
        waitFor(() -> new File(dir, names[0]).exists() && new File(dir, names[1]).exists());
        // The pause gives any late duplicate open time to start, so the final assertNull catches a
        // third ACTION_VIEW.
        Thread.sleep(300);
        Set<String> opened = new HashSet<>();
        // Exactly two started intents are taken. Their order is not checked; the set comparison
        // only requires each file to be opened once.
        for (int i = 0; i < names.length; i++) {
            Intent view = nextStarted(chat);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("text/plain", view.getType());
            File file = new File(view.getData().getPath());
            // The content check shows that the opened path is the downloaded file and not an empty
            // placeholder.
            assertEquals("the " + file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            opened.add(file.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList(names)), opened);
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void privateChatMenuOpensTheProfileAndBlocks() throws Exception {
        int ada = signUp("Ada Lane"), ben = signUp("Ben Hale");
        logIn(ada, "Ada Lane");
        PrivateChatActivity chat = open(ben, befriend(ada, ben), "Ben Hale");
        shadowOf(chat).clickMenuItem(R.id.viewProfile);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(ben, profile.getIntExtra("uid", 0));

        // Blocking closes the chat at once; the backend record is then polled until Ben appears in
        // Ada's blocked list.
        shadowOf(chat).clickMenuItem(R.id.block);
        assertTrue(chat.isFinishing());
        waitFor(() -> call("blockedUsers.php?uid=" + ada).contains("\"blocked_id\":" + ben));
    }
}
