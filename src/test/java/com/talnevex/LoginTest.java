/*
 * Drives the login form against the backend. A wrong password shows an error toast, starts nothing
 * and leaves the stored uid at 0. The right password opens the main screen and stores the user's
 * uid and name, and the sign-up link opens the sign-up screen.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        // The nanoTime suffix keeps the username new on a backend that outlives a run, so signUp
        // cannot clash with an earlier test.
        String username = "lena" + System.nanoTime();
        int uid = signUp("Lena Brook", username);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(username);
        EditText password = login.findViewById(R.id.input_password);

        password.setText("wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A stored uid of 0 stands for no logged-in user.
        assertEquals(0, config.getUid(login));

        // The test takes secret1 as the password signUp gives the new user.
        password.setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(uid, config.getUid(login));
        assertEquals("Lena Brook", config.getData(login, "name"));
    }

    @Test
    public void linkOpensSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
