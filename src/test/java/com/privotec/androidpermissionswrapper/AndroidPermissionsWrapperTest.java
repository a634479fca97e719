/*
 * Checks AndroidPermissionsWrapper against Robolectric's shadow activity and package manager.
 * Permission checks and rationale should follow the shadow state. A request's answer should reach
 * the delegate as one "name;flag" string, and results carrying a foreign request code should be
 * dropped. Each test builds a fresh GameActivity and a wrapper whose delegate appends every string
 * to answers, so an assertion sees the whole sequence delivered. Results are injected through the
 * activity's onRequestPermissionsResult, the route Android takes. The last wrapper built is the
 * one that hears them.
 */
package com.privotec.androidpermissionswrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionsWrapperTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** The game's activity, which forwards the system's answer as the game does. */
    public static class GameActivity extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AndroidPermissionWrapperActivty.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private GameActivity activity;
    /**
     * Collects delegate strings in order; comparing the whole list makes an extra or a missing
     * callback fail the test.
     */
    private final List<String> answers = new ArrayList<>();
    private AndroidPermissionsWrapper wrapper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // answers::add fits the one-method delegate interface, so every forwarded string lands in
        // the list.
        wrapper = new AndroidPermissionsWrapper(activity, answers::add);
    }

    @Test
    public void checkSelfPermissionFollowsTheGrant() {
        // A fresh Robolectric application holds no grants, so CAMERA starts denied.
        assertFalse(wrapper.checkSelfPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(wrapper.checkSelfPermission(CAMERA));
    }

    @Test
    public void shouldShowRequestPermissionRationaleAsksTheSystem() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(wrapper.shouldShowRequestPermissionRationale(CAMERA));
        // Only names explicitly flagged on the shadow package manager report true; CONTACTS was
        // never flagged.
        assertFalse(wrapper.shouldShowRequestPermissionRationale(CONTACTS));
    }

    @Test
    public void requestHandsTheAnswerToTheDelegateAsOneString() {
        wrapper.requestPermissions(CAMERA + ";" + CONTACTS);

        // The shadow records what requestPermissions passed to the activity, showing that the ';'
        // string was split into both names in their order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA, CONTACTS}, request.requestedPermissions);
        // Replays the recorded request code so the wrapper accepts the answer; GRANTED should
        // become true and DENIED false in the delegate string.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {GRANTED, DENIED});

        // Pairs are joined by ';' with no trailing separator:
        // "android.permission.CAMERA;true;android.permission.READ_CONTACTS;false".
        assertEquals(Arrays.asList(CAMERA + ";true;" + CONTACTS + ";false"), answers);
    }

    @Test
    public void aResultWithAnotherRequestCodeNeverReachesTheDelegate() {
        // PERMISSION_ID + 1 is a code the wrapper never uses for its own requests, so the result
        // must be ignored.
        activity.onRequestPermissionsResult(AndroidPermissionsWrapper.PERMISSION_ID + 1, new String[] {CAMERA}, new int[] {GRANTED});
        assertTrue(answers.isEmpty());
    }

    @Test
    public void namesAndFlagsPairUpOnlyToTheShorterArray() {
        int id = AndroidPermissionsWrapper.PERMISSION_ID;
        // Two names with one flag should send only CAMERA;false. The next call, with one name and
        // two flags, should send CONTACTS;true. The shorter array sets the count each time.
        activity.onRequestPermissionsResult(id, new String[] {CAMERA, CONTACTS}, new int[] {DENIED});
        activity.onRequestPermissionsResult(id, new String[] {CONTACTS}, new int[] {GRANTED, DENIED});
        assertEquals(Arrays.asList(CAMERA + ";false", CONTACTS + ";true"), answers);
    }

    @Test
    public void anEmptyResultForwardsAnEmptyString() {
        // Zero pairs should still produce one delegate call, carrying an empty string.
        activity.onRequestPermissionsResult(AndroidPermissionsWrapper.PERMISSION_ID, new String[0], new int[0]);
        assertEquals(Arrays.asList(""), answers);
    }

    @Test
    public void aNullStringRequestsNothing() {
        // A null string should be ignored rather than split, so no system request is recorded.
        wrapper.requestPermissions(null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aNewWrappersDelegateReplacesTheOldOne() {
        List<String> laterAnswers = new ArrayList<>();
        // The second wrapper is not kept; building it should be enough to take results away from
        // the first wrapper's delegate.
        new AndroidPermissionsWrapper(activity, laterAnswers::add);

        activity.onRequestPermissionsResult(AndroidPermissionsWrapper.PERMISSION_ID, new String[] {CAMERA}, new int[] {GRANTED});

        assertTrue(answers.isEmpty());
        assertEquals(Arrays.asList(CAMERA + ";true"), laterAnswers);
    }
}
