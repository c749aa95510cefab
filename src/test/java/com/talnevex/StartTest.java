/*
 * Checks the first screens: the login screen has its inputs, button and sign-up link, and the main
 * screen attaches the four list fragments in tab order, each with a RecyclerView that has an
 * adapter. The main menu items open search, notifications, profile and settings, and the profile
 * item carries the logged-in uid.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.Fragments.ChatFragment;
import com.talnevex.Fragments.ChatRoomListfragment;
import com.talnevex.Fragments.ContactListFragment;
import com.talnevex.Fragments.GroupChatFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.input_username));
        assertNotNull(login.findViewById(R.id.input_password));
        assertNotNull(login.findViewById(R.id.btn_login));
        assertNotNull(login.findViewById(R.id.link_signup));
    }

    @Test
    public void mainScreenHostsTheFourListsAsTabs() {
        // uid 1 is stored here and checked on the profile intent at the end.
        logIn(1, "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Class<?>> attached = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            attached.add(f.getClass());
            // The contacts fragment keeps its list under its own id, unlike the other three.
            View list = f.getView().findViewById(f instanceof ContactListFragment ? R.id.my_recycler_viewContact : R.id.my_recycler_view);
            assertTrue(list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null);
        }
        // The fragment manager lists the fragments in the order they were attached, which must be
        // the tab order.
        assertEquals(List.of(ChatFragment.class, GroupChatFragment.class, ContactListFragment.class, ChatRoomListfragment.class), attached);

        int[] items = {R.id.search, R.id.notifications, R.id.profile, R.id.settings};
        Class<?>[] screens = {SearchActivity.class, NotificationsActivity.class, Profile.class, SettingsActivity.class};
        // The two arrays pair by index, each menu item with the screen it must start.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.profile);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("uid", 0));
    }
}
