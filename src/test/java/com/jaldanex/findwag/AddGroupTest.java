/*
 * Drives the add-group form in two places: as the third tab of MainActivity and as
 * AddGroupActivity on its own. Each test first submits bad or empty fields and checks the error
 * each field shows. It then submits good values with a picked icon and opens the category list to
 * find the new group. The tab test also waits for the icon to come back from the server into the
 * row, then stops the server and expects the no-connection toast.
 */
package com.jaldanex.findwag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddGroupTest extends JobBase {
    /**
     * Sets the text directly, so the form's checks run only when its submit button is tapped. The
     * spinner ids are cast the same way, so those views have to be TextViews.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no error is set. A missing error then shows as an assertion mismatch
     * rather than a NullPointerException.
     */
    static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Taps the icon view twice: a picker that ignores the crop extras returns no bitmap, then one
     * returns the picked picture, as the picker's crop does, under "data".
     */
    static void pickIcon(Activity screen, int id) {
        // An 8 by 8 picture. Its width of 8 is checked again after it has been posted and loaded
        // back as the row's icon.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Each pass taps the view, which starts the picker, and then answers that request. The
        // first answer carries only aspectX; the second carries the bitmap.
        for (Intent result : new Intent[] {new Intent().putExtra("aspectX", 1), new Intent().putExtra("data", picture)}) {
            screen.findViewById(id).performClick();
            // getNextStartedActivity takes the intent the tap just started. This lets
            // receiveResult deliver the result to that request.
            shadowOf(screen).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, result);
        }
    }

    @Test
    public void addGroupTabChecksEachFieldThenSubmitsWithTheIcon() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
        // Index 2 is the add-group tab, as the title checks in MainActivityTest show.
        tabs.setCurrentTab(2);
        // The admin name is filled in from the first and last name in the user JSON that loggedIn
        // stored.
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.input_admin_name)).getText().toString());
        // Clearing the prefilled name while group name and category stay empty makes those fields
        // fail. The five-digit mobile, the short description and the non-URL link each trip their
        // own check.
        type(main, R.id.input_admin_name, "");
        type(main, R.id.input_admin_mobile, "98765");
        type(main, R.id.input_group_desc, "short");
        type(main, R.id.input_open_group_link, "no link");
        main.findViewById(R.id.btn_add_group).performClick();
        assertEquals("Enter Proper Group Name", error(main, R.id.input_gname));
        assertEquals("Select Category", error(main, R.id.android_material_design_spinner));
        assertEquals("Enter Admin Name", error(main, R.id.input_admin_name));
        assertEquals("Enter a valid 10 digit mobile number.", error(main, R.id.input_admin_mobile));
        assertEquals("Enter at least 25 characters.", error(main, R.id.input_group_desc));
        assertEquals("Copy url from Whatsapp and paste it here.", error(main, R.id.input_open_group_link));

        // Leaving the tab and coming back empties the form: the description typed above is gone.
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(2);
        assertEquals("", ((TextView) main.findViewById(R.id.input_group_desc)).getText().toString());
        type(main, R.id.input_gname, "Backpackers Club");
        type(main, R.id.android_material_design_spinner, "Travel");
        type(main, R.id.input_admin_name, "Asha Rao");
        type(main, R.id.input_admin_mobile, "9876543210");
        type(main, R.id.input_group_desc, "Budget trips across the country.");
        type(main, R.id.input_member_count, "30");
        type(main, R.id.input_open_group_link, "https://chat.example/backpackers");
        pickIcon(main, R.id.imageView_group_icon);
        main.findViewById(R.id.btn_add_group).performClick();
        // This text matches the backend's reply to the add-group post. It can only appear after
        // that request has returned on the main looper.
        waitFor(() -> "Group Submited for Verification.".equals(ShadowToast.getTextOfLatestToast()));

        // category builds a fresh MainActivity and fetches the list again, so the group just added
        // is among the rows.
        GroupListActivity list = category("Travel");
        View row = row(list, "Backpackers Club");
        assertEquals("https://chat.example/backpackers", text(row, R.id.textViewGroupLink));
        final ImageView icon = (ImageView) row.findViewById(R.id.imageViewGroupIcon_SingleItem);
        // The icon loads asynchronously after the row is shown. The loop therefore waits for a
        // decoded bitmap rather than checking at once.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // The same filled form is submitted with the server stopped. The finally block restarts
        // the server even if the wait times out.
        Backend.stop();
        try {
            main.findViewById(R.id.btn_add_group).performClick();
            waitFor(() -> "No Internet Connection!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.start();
        }
    }

    @Test
    public void addGroupScreenChecksEachFieldThenSubmitsWithoutALink() throws Exception {
        loggedIn();
        // MainActivity is set up and discarded first, so whatever it prepares on start, such as
        // its static fields, exists before AddGroupActivity is built.
        Robolectric.buildActivity(MainActivity.class).setup();
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        add.findViewById(R.id.btn_open_add_group).performClick();
        // This screen's messages differ from the tab's: empty fields say Not Empty, and the mobile
        // message starts in lower case.
        assertEquals("Not Empty", error(add, R.id.input_open_gname));
        assertEquals("Not Empty", error(add, R.id.android_material_design_spinner_open));
        assertEquals("Not Empty", error(add, R.id.input_open_admin_name));
        assertEquals("enter a valid 10 digit mobile number.", error(add, R.id.input_open_admin_mobile));
        assertEquals("Enter at least 25 characters.", error(add, R.id.input_open_group_desc));

        type(add, R.id.input_open_gname, "Sunrise Cyclists");
        type(add, R.id.android_material_design_spinner_open, "Weekend");
        type(add, R.id.input_open_admin_name, "Asha Rao");
        type(add, R.id.input_open_admin_mobile, "9876543210");
        type(add, R.id.input_open_group_desc, "Early morning rides on weekends.");
        // No link is typed, so the form posts no groupLink value. The backend then stores NOLINK,
        // which the row shows along with the update-link control.
        type(add, R.id.input_open_member_count, "12");
        pickIcon(add, R.id.imageView_open_group_icon);
        add.findViewById(R.id.btn_open_add_group).performClick();
        waitFor(() -> "Group Submited for Verification.".equals(ShadowToast.getTextOfLatestToast()));

        View row = row(category("Weekend"), "Sunrise Cyclists");
        assertEquals("NOLINK", text(row, R.id.textViewGroupLink));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textView_Update_Link).getVisibility());
    }
}
