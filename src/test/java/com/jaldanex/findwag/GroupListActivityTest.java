/*
 * Opens category lists against the running backend and checks each row and its controls: field
 * texts, the empty and offline messages, the details screen, sharing, joining and updating a
 * group's link. Every list comes from JobBase.category, which starts from a logged-in
 * MainActivity, so each list shows the groups the backend holds at that moment. Network failure is
 * produced in two ways: stopping the backend, so requests fail, or clearing the active network,
 * which the app checks before it posts.
 */
package com.jaldanex.findwag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class GroupListActivityTest extends JobBase {
    @Test
    public void categoryListsItsGroupsOrSaysWhyNot() throws Exception {
        // The expected row values come from the groups the backend is seeded with.
        GroupListActivity list = category("Adventure");
        assertEquals("Category: Adventure", list.getTitle().toString());
        View row = row(list, "River Rafting");
        assertEquals("Adventure", text(row, R.id.textViewGroupCat_SingleItem));
        assertEquals("Rafting trips for beginners and pros.", text(row, R.id.textViewGroupDesc_SingleItem));
        assertEquals("40", text(row, R.id.textViewMemberCount_SingleItem));
        assertEquals("Vikram Shah", text(row, R.id.textViewGroupAdmin));
        assertEquals("NOLINK", text(row, R.id.textViewGroupLink));
        // The adapter counts two views beyond the groups, since a ListView's adapter includes any
        // header or footer views. The check therefore expects exactly two Adventure groups.
        assertEquals(2, ((ListView) list.findViewById(R.id.listViewGroups)).getAdapter().getCount() - 2);

        // For a category with no groups the backend answers 1, and the list shows No Group Found.
        assertEquals("No Group Found", text(category("Hot").getWindow().getDecorView(), R.id.textViewLoadingData));
        Backend.stop();
        try {
            // With the server down the fetch fails, and the loading text shows a connection
            // message instead of groups.
            assertEquals("Internet Not Found", text(category("Food").getWindow().getDecorView(), R.id.textViewLoadingData));
        } finally {
            Backend.start();
        }
    }

    @Test
    public void tappedGroupShowsItsDetailsAndShares() throws Exception {
        GroupListActivity list = category("Food");
        ListView rows = (ListView) list.findViewById(R.id.listViewGroups);
        View row = row(list, "Home Cooks");
        // Clicking the row at its own position starts the details screen with that group's extras,
        // and started builds it.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        GroupDetailsActivity details = started(GroupDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        assertEquals("Home Cooks", text(screen, R.id.textView_group_name));
        assertEquals("Food", text(screen, R.id.textViewGroupCat));
        assertEquals("Vikram Shah", text(screen, R.id.textView_admin_name));
        assertEquals("Recipes and kitchen tips from home cooks.", text(screen, R.id.textView_group_description));
        // The Food icon is a bundled drawable, identified here by the resource it was created
        // from.
        assertEquals(R.drawable.food, shadowOf(((ImageView) screen.findViewById(R.id.imageViewGroupIcons)).getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.button_share_group).performClick();
        // The share button starts a chooser. chosen unwraps the send intent, whose text must name
        // both the group and its category.
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).startsWith("Please download the FindWAG app and connect to 'Home Cooks' under category 'Food'"));
        MenuItem up = new RoboMenuItem(android.R.id.home);
        // Selecting the home item finishes the details screen.
        details.onOptionsItemSelected(up);
        assertTrue(details.isFinishing());
    }

    @Test
    public void joinOpensTheLinkOrSendsOneRequest() throws Exception {
        GroupListActivity list = category("Adventure");
        // A group that has a link opens it with ACTION_VIEW instead of sending a join request.
        row(list, "Weekend Trekkers").findViewById(R.id.linearLayoutJoinGroup).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://chat.example/trekkers", view.getDataString());

        View rafting = row(list, "River Rafting");
        // This group's link is NOLINK, so joining posts a request. The backend's reply, naming the
        // admin, becomes the toast.
        rafting.findViewById(R.id.linearLayoutJoinGroup).performClick();
        waitFor(() -> "Join request sent to Vikram Shah.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, rafting.findViewById(R.id.imageViewJoinGroupRequested).getVisibility());
        // A second tap on the same row is answered at once with no wait, so the app refuses it
        // before sending anything.
        rafting.findViewById(R.id.linearLayoutJoinGroup).performClick();
        assertEquals("Request already sent.", ShadowToast.getTextOfLatestToast());
        View trekkers = row(list, "Weekend Trekkers");
        // The two row views are swapped between the two groups. The requested mark has to follow
        // the group, not the view, so it must be cleared when a view is reused for a group not yet
        // requested, and set again when reused for the requested one.
        assertEquals(View.INVISIBLE, recycled(list, rafting, trekkers).findViewById(R.id.imageViewJoinGroupRequested).getVisibility());
        assertEquals(View.VISIBLE, recycled(list, trekkers, rafting).findViewById(R.id.imageViewJoinGroupRequested).getVisibility());

        // A new list is opened and the active network is cleared while the backend still runs. NO
        // INTERNET then shows that the app checks connectivity itself before posting.
        list = category("Adventure");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list, "River Rafting").findViewById(R.id.linearLayoutJoinGroup).performClick();
        assertEquals("NO INTERNET", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowSharesTheGroup() throws Exception {
        // The row's share icon gives the same text as the share button on the details screen.
        row(category("Food"), "Home Cooks").findViewById(R.id.imageView_ShareGrooup).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please download the FindWAG app and connect to 'Home Cooks' under category 'Food'"));
    }

    @Test
    public void ownGroupsLinkIsUpdated() throws Exception {
        GroupListActivity list = category("Food");
        // The update-link control is hidden on this group and shown on Street Food Walks, which
        // the test treats as the logged-in user's own group.
        assertEquals(View.GONE, row(list, "Home Cooks").findViewById(R.id.textView_Update_Link).getVisibility());
        View own = row(list, "Street Food Walks").findViewById(R.id.textView_Update_Link);
        assertEquals(View.VISIBLE, own.getVisibility());
        own.performClick();
        final GroupUpdateActivity update = started(GroupUpdateActivity.class);
        assertEquals("Street Food Walks", text(update.getWindow().getDecorView(), R.id.textViewGroupName));

        // groupUpdateLink is a field of the activity and is set directly. Text without a URL shape
        // is refused with an error on the field.
        update.groupUpdateLink.setText("not a link");
        update.findViewById(R.id.buttonUpdateLink).performClick();
        assertEquals("Url Look Invalid, Enter Valid Url!", update.groupUpdateLink.getError().toString());
        // A valid URL is posted with the server stopped, so the status text must become the
        // connection message.
        Backend.stop();
        try {
            update.groupUpdateLink.setText("https://chat.example/streetfood");
            update.findViewById(R.id.buttonUpdateLink).performClick();
            waitFor(() -> text(update.getWindow().getDecorView(), R.id.textViewUpdating).equals("Internet Not Found"));
        } finally {
            Backend.start();
        }
        // The field still holds the URL, so tapping again after the restart posts it, and the
        // backend's reply appears as the status text.
        update.findViewById(R.id.buttonUpdateLink).performClick();
        waitFor(() -> text(update.getWindow().getDecorView(), R.id.textViewUpdating).equals("Group link updated."));
        list = category("Food");
        View street = row(list, "Street Food Walks");
        assertEquals("https://chat.example/streetfood", text(street, R.id.textViewGroupLink));
        // Rebinding the owner's row view to another group must hide the control again. This shows
        // the adapter sets its visibility both ways rather than only showing it.
        assertEquals(View.GONE, recycled(list, street, row(list, "Home Cooks")).findViewById(R.id.textView_Update_Link).getVisibility());
    }
}
