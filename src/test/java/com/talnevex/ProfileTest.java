/*
 * Covers finding a person by search and working with their profile: viewing details and the full
 * picture, adding, messaging, removing and blocking them, and the error shown when offline.
 * profile builds the profile screen for a uid and returns once the name is filled or the screen is
 * closing, so it also serves for a profile that refuses to open. One test runs a local HTTP server
 * whose reply to an earlier query arrives after the reply to a later one, to check that the late
 * reply does not replace the newer results.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    static Profile profile(int uid) throws Exception {
        Profile profile = Robolectric.buildActivity(Profile.class, new Intent().putExtra("uid", uid)).setup().get();
        // The isFinishing branch lets callers use this helper for a profile that closes instead of
        // loading, as when the viewer is blocked.
        waitFor(() -> ((TextView) profile.findViewById(R.id.pname)).getText().length() > 0 || profile.isFinishing());
        return profile;
    }

    @Test
    public void searchFindsPeopleAndOpensTheirProfile() throws Exception {
        logIn(signUp("Vic Stone"), "Vic Stone");
        int tara = signUp("Tara Quillon");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FloatingSearchView searchView = search.findViewById(R.id.floating_search_view);
        searchView.setSearchFocused(true);
        ((EditText) searchView.findViewById(R.id.search_bar_text)).setText("quillon");
        RecyclerView results = search.findViewById(R.id.my_srecycler_view);
        View row = rowOf(results, 0);
        // The lower-case query matches only Tara's surname, so there is exactly one result.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Tara Quillon", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(Profile.class.getName(), open.getComponent().getClassName());
        assertEquals(tara, open.getIntExtra("uid", 0));

        Profile profile = profile(tara);
        // The location joins city, state and country with commas and no spaces.
        assertEquals("Lyon,Rhone,France", ((TextView) profile.findViewById(R.id.location)).getText().toString());
        assertEquals("FEMALE", ((TextView) profile.findViewById(R.id.gender)).getText().toString());
        profile.findViewById(R.id.profile_image).performClick();
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        // The picture dialog's content holds the ImageView as its first child.
        ImageView image = (ImageView) ((ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0);
        // The drawable is set only once the picture has loaded, so the test waits for it.
        waitFor(() -> image.getDrawable() != null);

        offline();
        Robolectric.buildActivity(Profile.class, new Intent().putExtra("uid", tara)).setup();
        // With the network off, the profile screen must report this error instead of loading.
        failed("Error in loading Profile");
    }

    @Test
    public void aLateReplyForEarlierTextLeavesTheResultsForTheLatest() throws Exception {
        // a server that answers each search with one person named after the query, the one for "a" late
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // String.valueOf turns a null query into the text "null" rather than failing.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            try {
                // The query text is q=a for the first search, so only that reply is held back 600
                // ms and arrives after the reply for "al".
                Thread.sleep(query.equals("q=a") ? 600 : 0);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Each reply echoes the raw query as the person's name, so the shown name tells which
            // reply filled the list.
            byte[] body = ("[{\"id\":1,\"name\":\"" + query + "\",\"profile_pic\":\"p.png\",\"city\":\"\",\"profession\":\"\"}]")
                    .getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count of the UTF-8 body, which is what is then written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 at creation made the server take a free port, read back here.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.performSearch("a");
        search.performSearch("al");
        RecyclerView results = search.findViewById(R.id.my_srecycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // 1000 ms is longer than the 600 ms delay, so the late reply has arrived, and idling the
        // main looper runs anything it posted before the check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The shown name must still be q=al, the reply to the latest text.
        assertEquals("q=al", ((TextView) rowOf(results, 0).findViewById(R.id.name)).getText().toString());
        server.stop(0);
    }

    @Test
    public void addMessageRemoveAndBlock() throws Exception {
        int una = signUp("Una West"), vik = signUp("Vik Young");
        logIn(una, "Una West");
        Profile profile = profile(vik);
        // The add button shows only for someone who is not yet a friend.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.addbtn).getVisibility());
        profile.findViewById(R.id.addbtn).performClick();
        waitFor(() -> call("friendsList.php?uid=" + una).contains("Vik Young"));

        // The profile is built again so its buttons reflect the new friendship.
        profile = profile(vik);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.msgbtn).getVisibility());
        profile.findViewById(R.id.msgbtn).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(vik, chat.getIntExtra("fid", 0));
        // The chat opens with the conversation id the server lists for the friendship.
        assertEquals(new JSONArray(call("friendsList.php?uid=" + una)).getJSONObject(0).getInt("convid"), chat.getIntExtra("cid", 0));
        profile.findViewById(R.id.removebtn).performClick();
        waitFor(() -> call("friendsList.php?uid=" + una).equals("[]"));

        shadowOf(profile).clickMenuItem(R.id.block);
        // Blocking closes the profile at once, and the server's list is checked afterwards.
        assertTrue(profile.isFinishing());
        waitFor(() -> call("blockedUsers.php?uid=" + una).contains("Vik Young"));
        logIn(vik, "Vik Young");
        assertTrue(profile(una).isFinishing());
        // Seen from the blocked user's side, the blocker's profile closes with this toast.
        assertEquals("Sorry This Profile Is Not Available", ShadowToast.getTextOfLatestToast());
    }
}
