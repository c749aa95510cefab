/*
 * Checks that befriending reaches the other user as a notification. Dee befriends Cal, Cal opens
 * notifications from the main menu, the first row names Dee, and clicking it opens Dee's profile
 * with her uid.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsTest extends AppTest {
    @Test
    public void friendAddedNotificationOpensTheirProfile() throws Exception {
        int cal = signUp("Cal Gray"), dee = signUp("Dee Hill");
        logIn(dee, "Dee Hill");
        befriend(dee, cal);
        logIn(cal, "Cal Gray");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.notifications);
        // The notifications screen is built from the intent the menu click started, so it gets
        // whatever extras the main screen put there.
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View row = rowOf(notifications.findViewById(R.id.my_recycler_view), 0);
        assertEquals("Dee Hill", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        Intent profile = shadowOf(notifications).getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(dee, profile.getIntExtra("uid", 0));
    }
}
