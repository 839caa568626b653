/*
 * Covers login by mobile number, starting from a launch with no one logged in. A known number gets
 * a code popup, and the right code logs in and fills MainActivity's static profile views. A short
 * number, a wrong code and a stopped server are all refused. An unknown number goes to sign-up and
 * then to mobile verification carrying the typed details. The code to enter is read from
 * Backend.codes, which records the vcode the app posted.
 */
package com.jaldanex.findwag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobBase {
    /** MainActivity as the launcher starts it with no one logged in, and the login screen it opens. */
    static LoginActivity loginScreen() {
        // With no login prefs, MainActivity starts LoginActivity, which started then builds.
        Robolectric.buildActivity(MainActivity.class).setup();
        return started(LoginActivity.class);
    }

    static void logIn(LoginActivity login, String mobile) {
        login._mobileText.setText(mobile);
        login._loginButton.performClick();
    }

    static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    static void enterCode(String code) {
        View popup = popup().getContentView();
        ((TextView) popup.findViewById(R.id.input_verification_code)).setText(code);
        popup.findViewById(R.id.btn_verify_mobile).performClick();
    }

    @Test
    public void knownMobileGetsTheCodeAndLogsIn() throws Exception {
        final LoginActivity login = loginScreen();
        logIn(login, "9876543210");
        // The popup appears only after the login post returns, so the looper has to run until it
        // shows.
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("9876543210", ((TextView) popup().getContentView().findViewById(R.id.textViewMobileNumber)).getText().toString());

        // This is the code the app generated and posted with the login request, as the backend
        // recorded it.
        enterCode(Backend.codes.get("9876543210"));
        // The right code finishes the login screen and writes the same two prefs that
        // JobBase.loggedIn writes.
        assertTrue(login.isFinishing());
        assertEquals("LogedIn", app().getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("sharedString", null));
        JSONObject user = new JSONObject(app().getSharedPreferences("JsonObject", Context.MODE_PRIVATE).getString("jsonString", null));
        assertEquals("asha@example.com", user.getString("email"));
        // These are static fields of MainActivity, so they keep the values set at login even
        // though the test holds no MainActivity.
        assertEquals("Asha Rao", MainActivity.userNameProfile.getText().toString());
        assertEquals("9876543210", MainActivity.userMobileProfile.getText().toString());
        assertEquals("Asha Rao", MainActivity.adminName.getText().toString());
        assertEquals("9876543210", MainActivity.mobilenumber);
    }

    @Test
    public void shortMobileWrongCodeAndNoServerAreRefused() throws Exception {
        LoginActivity login = loginScreen();
        // Nine digits are refused with an error on the field, and the mobileNumber view stays
        // empty.
        logIn(login, "987654321");
        assertEquals("enter a valid mobile number", login._mobileText.getError().toString());
        assertEquals("", login.mobileNumber.getText().toString());

        logIn(login, "9123456780");
        waitFor(() -> popup() != null && popup().isShowing());
        String code = Backend.codes.get("9123456780");
        // Uses whichever of two six-digit codes differs from the real one, so the wrong code can
        // never match by chance.
        enterCode(code.equals("123456") ? "654321" : "123456");
        assertEquals("Enter Valid Code", ((TextView) popup().getContentView().findViewById(R.id.textViewVerifcationCodeError)).getText().toString());
        assertEquals("Verify Failed", ShadowToast.getTextOfLatestToast());
        // A five-digit code does not log in either: the screen stays open and no login pref is
        // written.
        enterCode("12345");
        assertFalse(login.isFinishing());
        // The default comes back only because nothing was stored under sharedString.
        assertEquals("Not LogedIn", app().getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("sharedString", "Not LogedIn"));

        Backend.stop();
        try {
            // Against the stopped server the login post fails, and the app shows a connection
            // toast.
            logIn(login, "9123456780");
            waitFor(() -> "Connection Problem! Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.start();
        }
    }

    @Test
    public void unknownMobileSignsUpThenVerifies() throws Exception {
        logIn(loginScreen(), "9000000001");
        // The backend answers Login Failed for an unknown number, and the app then opens sign-up
        // with that number.
        waitFor(() -> "LogIn Failed".equals(ShadowToast.getTextOfLatestToast()));
        SignupActivity signup = started(SignupActivity.class);
        ((TextView) signup.findViewById(R.id.input_fname)).setText("Meera");
        ((TextView) signup.findViewById(R.id.input_lname)).setText("Iyer");
        ((TextView) signup.findViewById(R.id.input_email)).setText("meera@example.com");
        ((TextView) signup.findViewById(R.id.input_password)).setText("secret1");
        signup.findViewById(R.id.btn_signup).performClick();

        // All five extras set by SignupActivity reach the verification screen.
        MobileVerificationActivity verify = started(MobileVerificationActivity.class);
        Intent extras = verify.getIntent();
        assertEquals("9000000001", extras.getStringExtra("MobileNo"));
        assertEquals("Meera", extras.getStringExtra("FirstName"));
        assertEquals("Iyer", extras.getStringExtra("LastName"));
        assertEquals("meera@example.com", extras.getStringExtra("Email"));
        assertEquals("secret1", extras.getStringExtra("Password"));
        // The verification screen toasts the number and then a six-digit code that does not start
        // with zero.
        assertTrue(ShadowToast.showedToast("9000000001"));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("[1-9][0-9]{5}"));
    }
}
