/*
 * Tests registration from the form through the one-time code to the success screen. filledForm
 * builds a sign-up screen with every field valid and the terms box ticked, so each test changes
 * just the field it probes. An empty field or a one-digit day is refused before any dialog opens,
 * a taken username brings a failure dialog, and only the code the backend issued for the uid
 * finishes registration. Each step reports a network error when offline.
 */
package com.talnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTest {
    static SignupActivity filledForm(String username) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Field ids are given by name and resolved through getIdentifier; a name with no matching
        // id resolves to 0, findViewById then returns null and setText throws.
        String[][] fields = {{"input_name", "Mira Stone"}, {"input_username", username}, {"input_email", "mira@mail.example"},
                {"input_mobile", "5550123"}, {"input_password", "secret1"}, {"input_cpassword", "secret1"}, {"input_yyyy", "1991"},
                {"input_mm", "04"}, {"input_dd", "09"}, {"input_city", "Nantes"}, {"input_state", "Loire"},
                {"input_country", "France"}, {"input_profession", "Pilot"}, {"input_about", "Flying"}};
        for (String[] f : fields) {
            ((EditText) signup.findViewById(signup.getResources().getIdentifier(f[0], "id", signup.getPackageName()))).setText(f[1]);
        }
        ((CheckBox) signup.findViewById(R.id.termsCb)).setChecked(true);
        return signup;
    }

    @Test
    public void fullFormOpensTheOtpScreenWithTheNewUid() throws Exception {
        SignupActivity signup = filledForm("mira" + System.nanoTime());
        signup.findViewById(R.id.btn_signup).performClick();
        Intent otp = nextStarted(signup);
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        // The new user's id travels to the code screen as a positive uid extra.
        assertTrue(otp.getIntExtra("uid", 0) > 0);
    }

    @Test
    public void invalidFormsAreRefusedBeforeAnyRequest() {
        SignupActivity signup = filledForm("mira" + System.nanoTime());
        ((EditText) signup.findViewById(R.id.input_city)).setText("");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals("Fill the complete form!!", ShadowToast.getTextOfLatestToast());

        signup = filledForm("mira" + System.nanoTime());
        ((EditText) signup.findViewById(R.id.input_dd)).setText("9");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter Your DOB Carefuly!", ShadowToast.getTextOfLatestToast());
        // No dialog means the refusal came before any request was begun.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void takenUsernameFails() throws Exception {
        String username = "taken" + System.nanoTime();
        signUp("First Owner", username);
        SignupActivity signup = filledForm(username);
        signup.findViewById(R.id.btn_signup).performClick();
        // The wait is for an AlertDialog in particular, the kind that carries the failure message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Registration Failed!"));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void onlyTheIssuedOtpCompletesRegistration() throws Exception {
        String username = "otp" + System.nanoTime();
        int uid = signUp("Olga Park", username);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, new Intent().putExtra("uid", uid)).setup().get();
        EditText code = otp.findViewById(R.id.input_otp);
        // Picks a code sure to differ from the one issued for this uid.
        code.setText(backend.otp(uid).equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.vbtn).performClick();
        // The toast text ends with a space.
        waitFor(() -> "Invalid OTP ".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(backend.otp(uid));
        otp.findViewById(R.id.vbtn).performClick();
        Intent success = nextStarted(otp);
        assertEquals(RegistrationSuccesActivity.class.getName(), success.getComponent().getClassName());
        RegistrationSuccesActivity done = Robolectric.buildActivity(RegistrationSuccesActivity.class, success).setup().get();
        done.findViewById(R.id.btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpOtpAndLogInCloseTheirDialogOnANetworkFailure() throws Exception {
        offline();
        filledForm("mira" + System.nanoTime()).findViewById(R.id.btn_signup).performClick();
        failed("Registration Failed! Network error");
        // verify and login are called directly with set values, so each offline failure is reached
        // without filling a form.
        Robolectric.buildActivity(OtpActivity.class, new Intent().putExtra("uid", 1)).setup().get().verify(1, "123456");
        failed("Error in verifying OTP");
        Robolectric.buildActivity(LoginActivity.class).setup().get().login("mira", "secret1");
        failed("Login Failed! Network error");
    }

    @Test
    public void termsTextOpensTheTerms() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.findViewById(R.id.termsText).performClick();
        Intent terms = shadowOf(signup).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        assertEquals("Terms & Conditions", activity.getSupportActionBar().getTitle());
        // The terms text is the first child of the layout that is the content view's first child.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.terms), text.getText().toString());
    }
}
