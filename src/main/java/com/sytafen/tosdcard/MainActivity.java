package com.sytafen.tosdcard;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen: asks for the storage permission, lists one folder of the storage as cards and
 * keeps the selection (SDCard) with its total size (sizeSelectedFile) shown in counter_text.
 */
public class MainActivity extends AppCompatActivity implements dialog_rename.OnCompleteListener {

    /**
     * Paths of the selected rows. It is static, so it outlives the activity.
     */
    static ArrayList<String> SDCard = new ArrayList<>();
    /**
     * The folder of the last renamed file, set by dialog_rename.
     */
    static String renamedialog;
    long sizeSelectedFile = 0;
    TextView counter_text;
    /**
     * The select-all box above the list.
     */
    CheckBox checkbox;

    private RecyclerView recyclerView;
    private ArrayList<directory> dirData = new ArrayList<>();
    private String currentPath;
    private File root;
    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        counter_text = (TextView) findViewById(R.id.counter_text);
        checkbox = (CheckBox) findViewById(R.id.select_all);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A click listener, not a checked one: MyAdapter unticks the box when the selection
        // empties, and that must not act as the user's untick.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll(checkbox.isChecked());
            }
        });

        root = Environment.getExternalStorageDirectory();
        permission = new Permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
            @Override
            public void run() {
                LoadFiles(root.getPath(), true);
                LoadDirectory();
            }
        }, 1);
        permission.check(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permission.requestCode)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            permission.grantedPermission(this);
        else
            permission.notgrantedPermission(this);
    }

    /**
     * Makes path the shown folder and builds its rows in name order. clear also empties the
     * selection.
     */
    void LoadFiles(String path, boolean clear) {
        if (clear) {
            SDCard.clear();
            sizeSelectedFile = 0;
            counter_text.setText(Formatter.formatShortFileSize(this, sizeSelectedFile));
        }
        currentPath = path;
        dirData = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File f : files) {
            long[] measure = measure(f);
            dirData.add(new directory(f.getPath(), f.getName(), f.isDirectory(), measure[0], (int) measure[1], SDCard.contains(f.getPath())));
        }
    }

    /**
     * The total size and the number of files of f and all below it.
     */
    private static long[] measure(File f) {
        long[] measure = {f.isFile() ? f.length() : 0, f.isFile() ? 1 : 0};
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children) {
                long[] m = measure(child);
                measure[0] += m[0];
                measure[1] += m[1];
            }
        return measure;
    }

    void LoadDirectory() {
        recyclerView.setAdapter(new MyAdapter(this, dirData));
        setTitle(currentPath);
    }

    @Override
    public void renameFromDialog() {
        LoadFiles(renamedialog, false);
        LoadDirectory();
    }

    private void selectAll(boolean select) {
        if (!select) {
            SDCard.clear();
            sizeSelectedFile = 0;
        }
        for (directory row : dirData) {
            if (select && !row.isChecked()) {
                SDCard.add(row.getPath());
                sizeSelectedFile += row.getTotalSize();
            }
            row.setChecked(select);
        }
        counter_text.setText(Formatter.formatShortFileSize(this, sizeSelectedFile));
        LoadDirectory();
    }

    @Override
    public void onBackPressed() {
        if (currentPath != null && currentPath.startsWith(root.getPath() + File.separator)) {
            LoadFiles(new File(currentPath).getParent(), false);
            LoadDirectory();
        } else
            super.onBackPressed();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(getString(R.string.pref_appname), MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Ask before deleting").setCheckable(true)
                .setChecked(preferences().getBoolean(getString(R.string.pref_dd), true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setChecked(!item.isChecked());
        preferences().edit().putBoolean(getString(R.string.pref_dd), item.isChecked()).apply();
        return true;
    }
}
