/*
 * Runs the permission wrapper end to end under Robolectric. System properties say which
 * permissions to request, which the person grants and which get a rationale. It prints each
 * permission's state, requests them all, fakes the person's answer and prints the state again. The
 * answer takes the route Android uses: the activity's onRequestPermissionsResult hands it to
 * AndroidPermissionWrapperActivty, and the delegate prints the one string it gets. Rationale flags
 * are set on the shadow package manager before the "before" lines. Grants go on the shadow
 * application so that the "after" lines show them.
 */
package com.privotec.androidpermissionswrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the game and the person around AndroidPermissionsWrapper. Input: -Dpermissions (to
 * request, "a;b"), -Dgrant (those the person grants) and -Drationale (those whose rationale the
 * system would show).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsExample {

    /** The game's activity: hands the system's answer to the wrapper. */
    public static class GameActivity extends Activity {
        /**
         * Forwards every result whatever its request code, so any filtering by code happens in
         * AndroidPermissionWrapperActivty, not here.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AndroidPermissionWrapperActivty.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void run() {
        String requested = System.getProperty("permissions", "android.permission.CAMERA;android.permission.READ_CONTACTS");
        // Splitting on ';' turns "a;b" into the two names; a name absent from this list is
        // answered as denied below.
        List<String> granted = Arrays.asList(System.getProperty("grant", "android.permission.CAMERA").split(";"));
        // With the default "" the split gives one empty string, so the loop below flags an empty
        // name that no request uses.
        List<String> rationale = Arrays.asList(System.getProperty("rationale", "").split(";"));

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (String permission : rationale) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        AndroidPermissionsWrapper wrapper = new AndroidPermissionsWrapper(activity, new AndroidPermissionsWrapperDelegate() {
            @Override
            public void onRequestPermissionsResult(String permissionInformation) {
                System.out.println("delegate: \"" + permissionInformation + "\"");
            }
        });

        String[] permissions = requested.split(";");
        for (String permission : permissions) {
            System.out.println("before: " + permission + " granted=" + wrapper.checkSelfPermission(permission)
                    + " rationale=" + wrapper.shouldShowRequestPermissionRationale(permission));
        }

        // Takes the same ';'-joined string as the property, which the wrapper splits into separate
        // names for the system request.
        wrapper.requestPermissions(requested);

        // The person answers the system's dialog; Android hands the answer to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Sizing from the recorded request, not from the property, keeps the names and results
        // arrays the same length.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (granted.contains(request.requestedPermissions[i])) {
                // The result code alone changes no permission state; granting on the shadow
                // application is what makes checkSelfPermission report true in the "after" lines.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // Stands in for Android delivering the answer; the recorded request code is passed back
        // unchanged, because the tests show the wrapper drops results with any other code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        for (String permission : permissions) {
            System.out.println("after: " + permission + " granted=" + wrapper.checkSelfPermission(permission));
        }
    }
}
