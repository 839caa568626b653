/*
 * Base for the Robolectric tests. It starts the backend before each test and writes the two
 * preference entries that a finished login leaves. Its helpers run the main looper until a
 * condition holds, pick up the activity or chooser the app started last, open a category list, and
 * find or rebind its rows. started and chosen both consume the next started intent, so each must
 * follow the action that started it, in that order.
 */
package com.jaldanex.findwag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the backend stand-in up, a logged-in user, waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobBase {
    /**
     * User JSON stored under jsonString by loggedIn. Its name, email and mobile are what the
     * profile and add-group screens show in the tests.
     */
    static final String ASHA = "{\"fname\":\"Asha\",\"lname\":\"Rao\",\"email\":\"asha@example.com\",\"mobile\":\"9876543210\",\"myrefcode\":\"ASHA10\"}";

    @Before
    public void backendUp() throws Exception {
        // start returns at once if the servers are already up. Calling it before each test
        // therefore matters only after a test has stopped them.
        Backend.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The prefs that a finished login leaves. */
    static void loggedIn() {
        // commit writes synchronously, so activities built right afterwards read these values. The
        // sharedString value is the one the login test also expects after a real login.
        app().getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().putString("sharedString", "LogedIn").commit();
        app().getSharedPreferences("JsonObject", Context.MODE_PRIVATE).edit().putString("jsonString", ASHA).commit();
    }

    /** Runs the main looper, where AsyncTask and Volley deliver, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 15 seconds in all. Each round idles 50 ms of looper time, then sleeps 20 ms of
        // real time so the server and network threads can make progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // The condition is tested before any idling, so one that already holds returns at
            // once. A timeout fails with this message instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Starts the screen that the app asked for last, checking that it is the expected one. */
    static <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails if the next started intent names another class. If nothing was started, intent is
        // null and this line throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built from the app's own intent, so it receives the extras the app put
        // there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The chooser's inner intent, from the last screen the app asked for. */
    static Intent chosen() {
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The inner intent is read from EXTRA_INTENT, where Intent.createChooser puts it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens a category from the Home tab of a logged-in MainActivity and waits for its list. */
    static GroupListActivity category(String name) throws Exception {
        // Each call builds a new MainActivity, so the list is fetched again from the server.
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each category entry is found by a view tag equal to the category name.
        main.findViewById(R.id.linearLayoutCategories).findViewWithTag(name).performClick();
        final GroupListActivity list = started(GroupListActivity.class);
        // The list is ready once the progress bar stops being visible, whether it loaded rows or a
        // message.
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        return list;
    }

    /** The shown row of the list with that group name. */
    static android.view.View row(GroupListActivity list, String group) throws Exception {
        final ListView rows = (ListView) list.findViewById(R.id.listViewGroups);
        // Only the rows the ListView has laid out are searched, so a group outside the visible
        // rows raises the assertion below.
        waitFor(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.textViewGroupName_SingleItem);
            // Children without a group-name view are skipped.
            if (name != null && name.getText().toString().equals(group)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + group);
    }

    /** Binds a row's view to the group that another row shows, as the list does with a view that a scroll recycles. */
    static android.view.View recycled(GroupListActivity list, android.view.View view, android.view.View shownAs) {
        ListView rows = (ListView) list.findViewById(R.id.listViewGroups);
        // view is passed as the convertView for the other row's position, as a scrolling ListView
        // would pass a reused row.
        return rows.getAdapter().getView(rows.getPositionForView(shownAs), view, rows);
    }
}
