/*
 * Wraps the compat permission calls for a single Activity. The constructor also registers the
 * delegate with the static result handler, so requestPermissions results come back there tagged
 * with PERMISSION_ID.
 */
package com.privotec.androidpermissionswrapper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class AndroidPermissionsWrapper {

    /**
     * Request code for every request made here; the result handler rejects any other code.
     */
    public static final int PERMISSION_ID = 1337;
    /**
     * Used as the context for every check and request.
     */
    private Activity mActivity;

    public AndroidPermissionsWrapper(Activity appActivity, AndroidPermissionsWrapperDelegate delegate) {
        mActivity = appActivity;

        AndroidPermissionWrapperActivty.setDelegate(delegate);
    }

    public boolean checkSelfPermission(String permission) {
        return (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    /**
     * Takes a semicolon-separated list, so "A;B;" splits to ["A","B"] because trailing empty parts
     * are dropped. A null argument sends no request and gives no callback.
     */
    public void requestPermissions(String permissionsString) {
        if(permissionsString != null) {
            String[] permissions = permissionsString.split(";");

            ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_ID);
        }
    }
}
