/*
 * Robolectric tests that drive MainActivity the way a user would, against a small storage tree in
 * a temporary folder. Before each test, a 1500-byte a.txt and a folder dir (holding 100- and
 * 200-byte files) are written, and the external storage root is pointed at them. The start helper
 * builds the activity from the launcher intent and answers its permission request by hand. Other
 * helpers find rows by the text of their name view, click, and then drain the main looper so
 * posted work finishes. The tests check listed names, the title, the size counter, the latest
 * toast and the files on disk.
 */
package com.sytafen.tosdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File root, file, dir;
    private MainActivity activity;

    @Before
    public void storage() throws Exception {
        root = storage.getRoot();
        file = new File(root, "a.txt");
        dir = new File(root, "dir");
        // The sizes are chosen for the counter checks: a.txt alone formats as 1.5 kB, and a.txt
        // plus dir is 1500 + 300 = 1800, which formats as 1.8 kB.
        Files.write(file.toPath(), new byte[1500]);
        assertTrue(dir.mkdir());
        Files.write(new File(dir, "x").toPath(), new byte[100]);
        Files.write(new File(dir, "y").toPath(), new byte[200]);
        // This must happen before start, because onCreate reads
        // Environment.getExternalStorageDirectory() once into root.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    /** Starts the app from the launcher and answers its permission request. */
    private ShadowActivity.PermissionsRequest start(boolean grant) {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The app's permission state is granted only on the granting path, so it matches the
        // result code passed below.
        if (grant)
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The result is delivered by calling the callback directly; only the first result code is
        // read by onRequestPermissionsResult.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Draining the looper lets the toast and the RecyclerView layout that the result triggers
        // take place before assertions read them.
        idle();
        return request;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Only rows the RecyclerView has laid out as children are read; with no rows this gives "".
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++)
            names.append(((TextView) list().getChildAt(i).findViewById(R.id.getname)).getText()).append(' ');
        return names.toString().trim();
    }

    private View card(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View card = list().getChildAt(i);
            if (((TextView) card.findViewById(R.id.getname)).getText().toString().equals(name))
                return card;
        }
        // The message carries the names present, so a failing lookup shows what was listed
        // instead.
        throw new AssertionError("no row " + name + " in " + names());
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private String counter() {
        return activity.counter_text.getText().toString();
    }

    /** Long-presses the row and picks the item of the popup menu, as a user does. */
    private void menu(String name, String item) {
        card(name).performLongClick();
        idle();
        // The popup opens in a window of its own, so the newest view known to the window manager
        // is taken to be it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(item))
                items.performItemClick(null, i, i);
        idle();
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null when none is
     * found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void rename(String name, String to) {
        menu(name, "Rename");
        // The text goes into the first EditText inside the dialog's view tree.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(to);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void startAsksForStorageAndSaysRefusedOrListsRoot() {
        ShadowActivity.PermissionsRequest request = start(false);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A refused permission leaves the list with no rows.
        assertEquals("", names());
        assertEquals(activity.getString(R.string.toast_10), ShadowToast.getTextOfLatestToast());

        // A second, new activity is started, this time with the permission granted.
        start(true);
        assertEquals(root.getPath(), activity.getTitle().toString());
        assertEquals("a.txt dir", names());
        // The folder row sums its contents, 100 + 200 = 300 B, and counts the two files inside it.
        assertEquals("300 B", ((TextView) card("dir").findViewById(R.id.size)).getText().toString());
        assertEquals("2 files", ((TextView) card("dir").findViewById(R.id.file)).getText().toString());
        assertEquals(activity.getString(R.string.toast_9), ShadowToast.getTextOfLatestToast());

        // Every missing permission of the list is asked for, not only the last.
        String[] two = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CAMERA};
        // The null runnable and request code 7 are enough here, since only the request itself is
        // inspected.
        new Permission(two, null, 7).check(activity);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void tapOnFolderOpensItAndBackGoesUpToRoot() {
        start(true);
        click(card("dir"));
        assertEquals(dir.getPath(), activity.getTitle().toString());
        assertEquals("x y", names());

        // The folder's path starts with the root path plus a separator, so Back loads the parent;
        // at the root that test fails and the activity finishes.
        activity.onBackPressed();
        idle();
        assertEquals("a.txt dir", names());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnFileSelectsItOnceAndSelectAllSelectsEveryRowOrClears() {
        start(true);
        click(card("a.txt"));
        // 1500 bytes shows as 1.5 kB, and the name turns red as the selected mark.
        assertEquals("1.5 kB", counter());
        assertEquals(Color.RED, ((TextView) card("a.txt").findViewById(R.id.getname)).getCurrentTextColor());
        click(card("a.txt"));
        assertTrue(MainActivity.SDCard.isEmpty());
        assertEquals("0 B", counter());

        // Select all adds both rows: 1500 + 300 = 1800 bytes shows as 1.8 kB.
        click(activity.checkbox);
        assertEquals(2, MainActivity.SDCard.size());
        assertEquals("1.8 kB", counter());
        click(activity.checkbox);
        assertTrue(MainActivity.SDCard.isEmpty());
        assertEquals("0 B", counter());

        // Unticking the last selected row unticks the box above the list.
        click(activity.checkbox);
        // Each row's own checkbox, after a select-all, takes that row back out of the selection.
        click(card("a.txt").findViewById(R.id.checkbox));
        click(card("dir").findViewById(R.id.checkbox));
        assertEquals("0 B", counter());
        assertFalse(activity.checkbox.isChecked());
    }

    @Test
    public void renameFromMenuRenamesOnDiskAndRefusesBlankOrTakenNames() {
        start(true);
        rename("a.txt", "b.txt");
        assertTrue(new File(root, "b.txt").isFile());
        assertFalse(file.exists());
        assertEquals("b.txt dir", names());
        assertEquals(activity.getString(R.string.toast_1), ShadowToast.getTextOfLatestToast());

        // A name of only spaces is refused and the file stays as it was.
        rename("b.txt", "   ");
        assertTrue(new File(root, "b.txt").isFile());
        assertEquals(activity.getString(R.string.toast_3), ShadowToast.getTextOfLatestToast());

        // A name already taken by the folder is refused as well.
        rename("b.txt", "dir");
        assertTrue(new File(root, "b.txt").isFile());
        assertEquals(activity.getString(R.string.toast_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromMenuAsksThenDeletesFolderWithItsFiles() {
        start(true);
        menu("dir", "Delete");
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("Delete the folder named : dir of size : 300 B holding 2 files", message);
        // The negative button closes the dialog and the folder stays on disk.
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(dir.isDirectory());

        menu("dir", "Delete");
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dir.exists());
        assertEquals("a.txt", names());
        assertEquals(activity.getString(R.string.toast_7), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAskBeforeDeletingOffDeleteDropsASelectedFileAtOnce() {
        start(true);
        idle();
        // The menu holds one item, added by onCreateOptionsMenu; it starts checked because the
        // stored preference defaults to true.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem ask = bar.getMenu().getItem(0);
        assertTrue(ask.isChecked());
        // Toggling stores the new value, so the later delete skips its confirmation.
        activity.onOptionsItemSelected(ask);
        assertFalse(ask.isChecked());

        click(card("a.txt"));
        // Clearing recorded dialogs first means a null latest dialog proves none was shown.
        ShadowDialog.reset();
        menu("a.txt", "Delete");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(file.exists());
        assertEquals("dir", names());
        // Deleting a selected file also drops it from the selection, so the counter returns to 0
        // B.
        assertTrue(MainActivity.SDCard.isEmpty());
        assertEquals("0 B", counter());
    }

    /** A real long press: down, held past the long-press timeout, up. */
    private void longPress(View card) {
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch is held 100 ms past the long-press timeout so the long-press callback fires
        // before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event reuses the down time and the same point, so the pair reads as one press.
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    @Test
    public void longPressShowsTheMenuWithoutClickingTheCard() {
        start(true);
        longPress(card("a.txt"));
        // The counter staying at 0 B shows that the press did not also count as a tap selecting
        // the file.
        assertEquals("0 B", counter());
        longPress(card("dir"));
        // The unchanged title and list show that the folder was not opened by the press.
        assertEquals(root.getPath(), activity.getTitle().toString());
        assertEquals("a.txt dir", names());
    }
}
