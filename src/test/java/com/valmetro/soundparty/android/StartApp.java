/*
 * Builds MainActivity through its full start-up, grants the storage permission if the activity
 * asked for it, lets the queued main-thread work run, and prints what the screen then shows: the
 * title, each song row with a marker on the checked one, the selected song's name, whether four
 * buttons are enabled or hidden, and the short class name of every screen the activity asked to
 * start.
 */
package com.valmetro.soundparty.android;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: `mvn -q test -Dtest=StartApp`. Not a test (the test command does not run
 * it): it plays the host's part, launching MainActivity as the launcher does, granting the storage
 * permission as a user answering the prompt would, and printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Only when the activity made a permission request is there a prompt to answer.
        if (request != null) {
            // The system's permission prompt covers the screen; the user taps Allow.
            controller.pause();
            // The grant comes first so the shadow application already reports the permission as
            // held when the result is delivered.
            shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            controller.resume();
        }
        // Runs the tasks posted to the main looper during start-up so the printed list and buttons
        // show their settled state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " ==");
        ListView list = (ListView) activity.findViewById(com.valmetro.soundparty.android.shared.R.id.songListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows whose item is checked are marked " > ", the others are indented by three spaces
            // to line up.
            System.out.println((list.isItemChecked(i) ? " > " : "   ") + list.getItemAtPosition(i));
        }
        TextView selected = (TextView) activity.findViewById(com.valmetro.soundparty.android.shared.R.id.selectedSongNameTextView);
        System.out.println("Selected: " + selected.getText());
        int[] buttons = {com.valmetro.soundparty.R.id.playButton, com.valmetro.soundparty.R.id.shareButton,
                com.valmetro.soundparty.R.id.editButton, com.valmetro.soundparty.R.id.moreOptionsButton};
        for (int id : buttons) {
            ImageButton button = (ImageButton) activity.findViewById(id);
            // Each button is printed under its resource entry name, with its enabled state and "
            // (hidden)" unless it is VISIBLE.
            System.out.println("[" + activity.getResources().getResourceEntryName(id) + "] "
                    + (button.isEnabled() ? "enabled" : "disabled")
                    + (button.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        android.content.Intent next;
        // Each getNextStartedActivity call removes one recorded intent, so the loop prints every
        // started screen once and stops when none are left; intents with no component are skipped.
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                System.out.println("Also started: " + next.getComponent().getShortClassName());
            }
        }
    }
}
