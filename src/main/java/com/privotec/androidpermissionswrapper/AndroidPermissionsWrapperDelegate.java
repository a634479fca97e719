/*
 * One-method callback for permission results; tests show that an empty result arrives as "" and
 * that a newer wrapper's delegate replaces this one.
 */
package com.privotec.androidpermissionswrapper;

/**
 * Implemented by the game. Receives the answer to a permission request as one string of
 * alternating name and flag, e.g. "android.permission.CAMERA;true".
 */
public interface AndroidPermissionsWrapperDelegate {
    void onRequestPermissionsResult(String permissionInformation);
}
