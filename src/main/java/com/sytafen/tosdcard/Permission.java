/*
 * Runs an action only once a set of Android runtime permissions is held. check collects every
 * permission not yet granted and asks for all of them in one request under requestCode; if none
 * are missing, or the device is below API 23 where permissions come with install, it runs the
 * action at once. grantedPermission and notgrantedPermission just show a result toast, and the
 * first also runs the action. Nothing in this class calls them, so the request result has to be
 * passed to them from elsewhere.
 */
package com.sytafen.tosdcard;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.Arrays;

public class Permission {

    Runnable func;
    int requestCode;

    /**
     * Replaced by the constructor. An empty array makes check run the action immediately.
     */
    String[] hasThisPermission = new String[0];

    public Permission(String[] listPermission, Runnable method, int rCode) {
        this.hasThisPermission = listPermission;
        func = method;
        requestCode = rCode;
    }


    public void check(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermissionGranted;
            String[] groupOfPermission = new String[0];

            for (String single : hasThisPermission) {
                isPermissionGranted = ContextCompat.checkSelfPermission(activity, single) ==
                        PackageManager.PERMISSION_GRANTED;
                if (!isPermissionGranted) {
                    // The array grows by one slot for each missing permission. For example, two
                    // missing of three give a two-element request.
                    groupOfPermission = Arrays.copyOf(groupOfPermission, groupOfPermission.length + 1);
                    groupOfPermission[groupOfPermission.length - 1] = single;
                }
            }

            if (groupOfPermission.length > 0)
                ActivityCompat.requestPermissions(activity, groupOfPermission, requestCode);
            else
                func.run();

        } else
            func.run();

    }

    public void grantedPermission(Activity a) {
        // Guarded so a null action still shows the toast.
        if (func != null)
            func.run();
        Toast.makeText(a, a.getResources().getString(R.string.toast_9), Toast.LENGTH_SHORT).show();

    }

    public void notgrantedPermission(Activity a) {
        Toast.makeText(a, a.getResources().getString(R.string.toast_10), Toast.LENGTH_SHORT).show();
    }


}
