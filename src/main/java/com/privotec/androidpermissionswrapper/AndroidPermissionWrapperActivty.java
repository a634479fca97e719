/*
 * Turns a permission request's result into one string of the form "permission;true|false;..." and
 * passes it to a delegate held in a static field. The delegate is stored through setDelegate, and
 * setDelegate must run before any result arrives. A result is forwarded only when its request code
 * matches AndroidPermissionsWrapper.PERMISSION_ID; anything else is just logged.
 */
package com.privotec.androidpermissionswrapper;

import android.content.pm.PackageManager;
import android.util.Log;

public class AndroidPermissionWrapperActivty {

    public static final String TAG = AndroidPermissionWrapperActivty.class.getSimpleName();
    /**
     * Static, so one delegate is shared by every wrapper, and the most recent setDelegate call
     * wins.
     */
    private static AndroidPermissionsWrapperDelegate mDelegate;

    public static void setDelegate(AndroidPermissionsWrapperDelegate delegate){
        mDelegate = delegate;
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == AndroidPermissionsWrapper.PERMISSION_ID) {
            String permissionInformation = "";
            // Stops at the shorter array, so unmatched entries are dropped. Example: {"A","B"}
            // with {GRANTED, DENIED} builds "A;true;B;false;".
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                permissionInformation += permissions[i] + ";" + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "true" : "false") + ";";
            }

            // Strips the trailing separator, so "A;true;B;false;" becomes "A;true;B;false". With
            // empty arrays the string stays empty and is still forwarded.
            if(permissionInformation.endsWith(";")) {
                permissionInformation = permissionInformation.substring(0,permissionInformation.length()-1);
            }

            if(mDelegate != null) {
                mDelegate.onRequestPermissionsResult(permissionInformation);
            }
            else {
                Log.e(TAG, "onRequestPermissionsResult: delegate was not initialized.");
            }
        }
        else {
            Log.e(TAG, "onRequestPermissionsResult: request code - " + requestCode + " - is not the expected request code.");
        }
    }
}
