/*
 * Checks how MainActivity routes at start-up and how its tabs behave. Without login prefs it
 * starts the login screen. With them it stays, shows three tabs whose selection sets the title,
 * and treats back as a return to the first tab. Other cases cover the profile tab's user fields
 * and share entry, the logout dialog, and the toolbar menu that opens AddGroupActivity. loggedIn
 * is called before each build because the screen reads the prefs during setup.
 */
package com.jaldanex.findwag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends JobBase {
    @Test
    public void startShowsLoginUntilLoggedInThenTabsWithTitles() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first build has no prefs yet, so it must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null means nothing was started, so a logged-in start stays on MainActivity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // The home title ends with a space, and the check keeps it.
        assertEquals("FindWAG ", main.getTitle().toString());
        tabs.setCurrentTab(1);
        assertEquals("User Profile", main.getTitle().toString());
        tabs.setCurrentTab(2);
        assertEquals("Add Group", main.getTitle().toString());
        // Back from another tab goes to tab 0 and restores the home title, without finishing the
        // activity.
        main.onBackPressed();
        assertEquals(0, tabs.getCurrentTab());
        assertEquals("FindWAG ", main.getTitle().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void profileTabShowsTheUserAndSharesTheApp() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.textViewProfileUserName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) main.findViewById(R.id.textViewProfileUserEmail)).getText().toString());
        assertEquals("9876543210", ((TextView) main.findViewById(R.id.textViewProfileUserMobile)).getText().toString());
        ((ViewGroup) main.findViewById(R.id.linearLayoutProfile)).getChildAt(3).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Download the FindWAG android app"));
    }

    @Test
    public void logoutAsksAndOnlyYesClearsBothPrefs() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewLougOutButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(dialog).getMessage().toString());
        // No leaves the activity open and the login pref in place. idle runs any work the click
        // posted before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals("LogedIn", app().getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("sharedString", null));

        main.findViewById(R.id.imageViewLougOutButton).performClick();
        // Yes finishes the activity and empties both preference files completely, not only the
        // login flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(app().getSharedPreferences("userLogin", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app().getSharedPreferences("JsonObject", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void menuOpensAddGroup() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is read from the Toolbar, so setup must have inflated it there.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Add Group", menu.findItem(R.id.action_add_group).getTitle().toString());
        menu.performIdentifierAction(R.id.action_add_group, 0);
        started(AddGroupActivity.class);
    }
}
