package com.talnevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnevex.Fragments.ChatFragment;
import com.talnevex.Fragments.ChatRoomListfragment;
import com.talnevex.Fragments.ContactListFragment;
import com.talnevex.Fragments.GroupChatFragment;

/**
 * A ViewPager shows four pages built by position, and the titles array sets both the page count
 * and the tab titles. Each time the user comes back to this screen, onRestart reloads the chat,
 * group and chatroom lists through static methods of those fragments; contacts are not reloaded.
 * The options menu opens search, notifications, the user's own profile and settings.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The order must match the switch in getItem; a new title without its own case would get the
     * chatroom page through default.
     */
    final String[] titles = {"Chats", "Groups", "Contacts", "Chatrooms"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Shows the name that login saved.
        getSupportActionBar().setTitle(config.getData(this, "name"));

        ViewPager pager = findViewById(R.id.pager);
        // A limit equal to the page count keeps all four fragments alive while the user swipes,
        // instead of destroying distant ones.
        pager.setOffscreenPageLimit(titles.length);
        // With this behavior only the visible fragment is resumed; the others stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ChatFragment();
                    case 1:
                        return new GroupChatFragment();
                    case 2:
                        return new ContactListFragment();
                    // default serves position 3, the last page.
                    default:
                        return new ChatRoomListfragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    // back on this screen: the lists are loaded again
    @Override
    protected void onRestart() {
        super.onRestart();
        ChatFragment.loadPrivateChats(this);
        GroupChatFragment.loadGroupChats(this);
        ChatRoomListfragment.loadChatrooms(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.notifications) {
            startActivity(new Intent(this, NotificationsActivity.class));
        } else if (id == R.id.profile) {
            // The user's own uid is passed, so Profile shows their own profile.
            startActivity(new Intent(this, Profile.class).putExtra("uid", config.getUid(this)));
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
