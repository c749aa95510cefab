/*
 * Checks the settings screens against the backend. The settings list opens its four sub-screens in
 * order, basic details load and an edit shows on the profile, the mobile privacy choice is stored
 * and hides the number from a non-friend, and a blocked contact can be unblocked. Password changes
 * are refused on the screen for a mismatch or a short password and then checked by the server. The
 * last test checks each screen's error when offline, and enter fills the three password fields and
 * presses the button, so each call is one attempt.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
    @Test
    public void settingsListOpensEachScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.mobile_list);
        // The order matches the list's positions 0 to 3, clicked in turn below.
        Class<?>[] screens = {BasicSettings.class, PrivacySettings.class, BlockedContacts.class, ChangePassword.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(list).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void basicDetailsLoadAndAnEditIsSeenByTheProfile() throws Exception {
        int wes = signUp("Wes Abbot");
        logIn(wes, "Wes Abbot");
        BasicSettings basic = Robolectric.buildActivity(BasicSettings.class).setup().get();
        EditText city = basic.findViewById(R.id.city);
        // Lyon is the city signUp stores, and it arrives from the server after setup.
        waitFor(() -> city.getText().toString().equals("Lyon"));
        assertEquals("Wes Abbot", ((EditText) basic.findViewById(R.id.name)).getText().toString());
        // The gender spinner's selected item is the plain string FEMALE.
        assertEquals("FEMALE", ((Spinner) basic.findViewById(R.id.spinner)).getSelectedItem());
        city.setText("Grenoble");
        basic.findViewById(R.id.updatebtn).performClick();
        waitFor(() -> "Your Profile is updated".equals(ShadowToast.getTextOfLatestToast()));
        // Only the city was changed, so state and country stay as stored.
        assertEquals("Grenoble,Rhone,France", ((TextView) ProfileTest.profile(wes).findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void privacyLoadsTheStoredChoiceAndHidesTheMobile() throws Exception {
        int xia = signUp("Xia Bond"), yan = signUp("Yan Cruz");
        logIn(yan, "Yan Cruz");
        // Before the change, another user sees the mobile number.
        assertEquals("5550100", ((TextView) ProfileTest.profile(xia).findViewById(R.id.mobile)).getText().toString());
        logIn(xia, "Xia Bond");
        PrivacySettings privacy = Robolectric.buildActivity(PrivacySettings.class).setup().get();
        // The choice is set only once the loading dialog is gone, so the loaded value cannot
        // replace it afterwards.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((Spinner) privacy.findViewById(R.id.mobileP)).setSelection(1);
        privacy.findViewById(R.id.updatebtn).performClick();
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        Spinner stored = Robolectric.buildActivity(PrivacySettings.class).setup().get().findViewById(R.id.mobileP);
        waitFor(() -> "FRIENDS".equals(stored.getSelectedItem()));
        logIn(yan, "Yan Cruz");
        // Yan is not Xia's friend, so with FRIENDS chosen the mobile field is empty for him.
        assertEquals("", ((TextView) ProfileTest.profile(xia).findViewById(R.id.mobile)).getText().toString());
    }

    @Test
    public void blockedContactIsListedAndUnblocked() throws Exception {
        int zed = signUp("Zed Dunn"), amy = signUp("Amy Eads");
        logIn(zed, "Zed Dunn");
        // The block is made straight through the server, so the screen has a row to show on its
        // first load.
        call("blockUser.php?uid=" + zed + "&fid=" + amy);
        BlockedContacts blocked = Robolectric.buildActivity(BlockedContacts.class).setup().get();
        TextView unblock = rowOf(blocked.findViewById(R.id.my_recycler_viewBC), 0).findViewById(R.id.status);
        assertEquals("X", unblock.getText().toString());
        unblock.performClick();
        waitFor(() -> call("blockedUsers.php?uid=" + zed).equals("[]"));
        // The row leaves the adapter as well as the server's list.
        assertEquals(0, ((RecyclerView) blocked.findViewById(R.id.my_recycler_viewBC)).getAdapter().getItemCount());
    }

    @Test
    public void passwordChangeChecksBothPasswords() throws Exception {
        String username = "bea" + System.nanoTime();
        logIn(signUp("Bea Ford", username), "Bea Ford");
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // Reset so the null check after the two local cases sees only dialogs they open.
        ShadowDialog.reset();
        // "short" has 5 characters, one too few for the more-than-5 rule, while the first case has
        // a mismatch.
        String[][] cases = {{"secret1", "newpass1", "newpass2", "Password & Confirm Password Are Not Matching!"},
                {"secret1", "short", "short", " Password >5 Chars Long"}};
        for (String[] c : cases) {
            enter(change, c);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused case opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        enter(change, new String[]{"wrongold", "newpass1", "newpass1"});
        waitFor(() -> "Error in changing password".equals(ShadowToast.getTextOfLatestToast()));
        enter(change, new String[]{"secret1", "new&pass1", "new&pass1"});
        waitFor(() -> "Password Updated".equals(ShadowToast.getTextOfLatestToast()));
        // The new password holds an ampersand, sent as %26 here, so a successful login shows the
        // server stored it whole.
        assertEquals("success", new org.json.JSONArray(call("login.php?username=" + username + "&password=new%26pass1"))
                .getJSONObject(0).getString("status"));
    }

    @Test
    public void settingsScreensCloseTheirDialogOnANetworkFailure() throws Exception {
        logIn(signUp("Cy Gale"), "Cy Gale");
        offline();
        BasicSettings basic = Robolectric.buildActivity(BasicSettings.class).setup().get();
        failed("Error in loading Profile");
        // Pressing update while offline must bring its own error.
        basic.findViewById(R.id.updatebtn).performClick();
        failed("Error in Profile Updation");
        Robolectric.buildActivity(PrivacySettings.class).setup();
        failed("Error in loading privacy settings");
        enter(Robolectric.buildActivity(ChangePassword.class).setup().get(), new String[]{"secret1", "newpass1", "newpass1"});
        failed("Error in changing password");
    }

    static void enter(ChangePassword change, String[] passwords) {
        ((EditText) change.findViewById(R.id.input_op)).setText(passwords[0]);
        ((EditText) change.findViewById(R.id.input_password)).setText(passwords[1]);
        ((EditText) change.findViewById(R.id.input_cpassword)).setText(passwords[2]);
        change.findViewById(R.id.btn_signup).performClick();
    }
}
