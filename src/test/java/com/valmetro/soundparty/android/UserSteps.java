package com.valmetro.soundparty.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.library.store.SongStore;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the screens: static steps for the help and settings tests, and the base of
 * the editor's and the main screen's harnesses, which release the player after each test.
 */
public abstract class UserSteps {

    @After
    public void releasePlayer() {
        MidiPlayer.INSTANCE.destroy();
        Library.INSTANCE.setStorage(SongStore.EMPTY);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainActivity as the launcher does; the user answers the storage prompt with `allow`. */
    static ActivityController<MainActivity> launchMain(boolean allow) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        controller.pause();
        if (allow) {
            shadowOf((Application) main.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf((Application) main.getApplicationContext()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        idle();
        return controller;
    }

    /** Launches the main screen and allows storage at the prompt, as StartApp does. */
    static ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> controller = launchMain(true);
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the onboarding and the permission prompt of the first launch
        }
        return controller;
    }

    /** The screen that `from` started last, built from its intent and shown. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Taps an action bar item of `from` and opens the screen it starts. */
    static <T extends Activity> ActivityController<T> open(Activity from, int menuItem, Class<T> screen) {
        shadowOf(from).clickMenuItem(menuItem);
        return next(from, screen);
    }

    /** Scrolls the preference list to the row titled `title` and taps it. */
    static void tapPreference(PreferenceFragmentCompat fragment, String title) {
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (((TextView) row.itemView.findViewById(android.R.id.title)).getText().toString().equals(title)) {
                row.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No preference " + title);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Writes a song file into `songsDir`: the keys, tempo and voices given, the rest silent. */
    static void writeSong(File songsDir, String name, String keys, String tempo, String... voices) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Song keys=\"" + keys
                + "\" library=\"Default\" name=\"" + name + "\" tempo=\"" + tempo + "\">\n");
        for (int v = 0; v < 9; v++) {
            xml.append("<Voice>").append(v < voices.length ? voices[v] : "None|None|5|Normal").append("</Voice>\n");
        }
        songsDir.mkdirs();
        try (FileWriter out = new FileWriter(new File(songsDir, name + ".song"))) {
            out.write(xml.append("</Song>\n").toString());
        }
    }

    /** Taps an action bar item of `screen`, which must be enabled. */
    static void action(Activity screen, int id) {
        View item = screen.getWindow().getDecorView().findViewById(id);
        assertTrue(item.isEnabled());
        item.performClick();
        idle();
    }

    /** Taps the more-options button of `screen`, then the item of the menu that pops up. */
    static void more(Activity screen, int id) {
        screen.findViewById(com.valmetro.soundparty.R.id.moreOptionsButton).performClick();
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + id);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int primaryColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
