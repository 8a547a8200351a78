/*
 * Starts MainActivity under Robolectric with the storage root taken from the storage property,
 * falling back to the current directory. It grants any requested permission, drains the main
 * looper, then prints the title, each laid-out row's name, size and file-count texts, and the
 * selected-size counter.
 */
package com.sytafen.tosdcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * The app's start here: mvn -q test -Dtest=ShowStorage -Dstorage=FOLDER starts MainActivity as the
 * launcher does, with FOLDER as the storage root, grants the storage permission as a user would,
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStorage {

    @Test
    public void show() {
        // Made absolute so the title printed below shows a full path.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage", ".")).toAbsolutePath());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // When no request was recorded, the grant step is skipped.
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Draining the looper lets the rows be laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only rows laid out as RecyclerView children are printed, so a long folder may print
        // fewer rows than it holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(text(list.getChildAt(i), R.id.getname) + "  " + text(list.getChildAt(i), R.id.size)
                    + "  " + text(list.getChildAt(i), R.id.file));
        }
        System.out.println("selected: " + activity.counter_text.getText());
    }

    private static CharSequence text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
