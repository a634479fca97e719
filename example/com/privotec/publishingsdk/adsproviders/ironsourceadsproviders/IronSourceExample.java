/*
 * Drives IronSourceAdsProviders as the loading code, the game and the person would, and prints
 * each step and every LocationInternalDelegate event. The person's consent is recorded under
 * "ironsource" in the shared ConsentInstructor and pushed to the SDK before the provider is built.
 * The run then shows with nothing loaded, caches and shows, taps the ad's dialog, and finally
 * stops ads and tries again. The main looper is idled after construction and after each show or
 * tap, so anything posted to the main thread runs before the next step.
 */
package com.privotec.publishingsdk.adsproviders.ironsourceadsproviders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the code that loads the provider, the game and the person. Input: -DadKey, an optional
 * -DinstanceId (demand-only mode) and -Dconsent (the person's choice, true or false).
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceExample {

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to standard output, which brings in the SDK's init,
        // setConsent and setUserId lines.
        ShadowLog.stream = System.out;
        String adKey = System.getProperty("adKey", "example-app-key");
        String instanceId = System.getProperty("instanceId");
        // parseBoolean gives false for anything other than a case-insensitive "true", so a
        // mistyped value records a refusal.
        boolean consent = Boolean.parseBoolean(System.getProperty("consent", "true"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before setConsent, which reads the choice back from the shared ServiceManager
        // under the same "ironsource" name.
        ServiceManager.instance().getConsentInstructor().setConsent("ironsource", consent);
        IronSourceAdsProviders.setConsent(activity);

        JSONObject extraValues = new JSONObject();
        // An instanceId in extraValues is what the tests show switches the provider to demand-only
        // mode; without one the regular mode is used.
        if (instanceId != null) {
            extraValues.put("instanceId", instanceId);
        }
        IronSourceAdsProviders provider = new IronSourceAdsProviders(activity, adKey, new LocationInternalDelegate() {
            public void onLocationLoaded(String location, InterstitialsAdsProviders provider) {
                System.out.println("delegate: onLocationLoaded " + provider.getName());
            }

            public void onLocationFailed(String location, int error, InterstitialsAdsProviders provider) {
                System.out.println("delegate: onLocationFailed error " + error);
            }

            public void onShown(String location, InterstitialsAdsProviders provider) {
                System.out.println("delegate: onShown");
            }

            public void onShowFailed(String location, InterstitialsAdsProviders provider) {
                System.out.println("delegate: onShowFailed");
            }

            public void onClosed(String location, InterstitialsAdsProviders provider) {
                System.out.println("delegate: onClosed");
            }

            public void onClicked(String location, InterstitialsAdsProviders provider) {
                System.out.println("delegate: onClicked");
            }
        }, extraValues);
        // Lets work that the constructor posted to the main looper, such as the user-id step,
        // finish before the first call.
        idle();

        System.out.println("-- show() before any load");
        // Nothing has been loaded yet, so this should print onShowFailed.
        provider.show();
        System.out.println("-- cacheAd()");
        System.out.println("cacheAd: " + provider.cacheAd());
        System.out.println("-- show()");
        provider.show();
        idle();
        System.out.println("-- the person taps the ad");
        // The SDK here shows its ad as an AlertDialog. Its positive button stands for the person's
        // tap, and pressing it also dismisses the dialog, so onClicked and then onClosed should
        // print after idling.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        if (ad != null && ad.isShowing()) {
            ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        } else {
            System.out.println("no ad on screen");
        }
        System.out.println("-- stopAds(), cacheAd(), show()");
        // The tests show that after stopAds the load still succeeds, but show reports failure
        // instead of displaying the ready ad.
        provider.stopAds();
        System.out.println("cacheAd: " + provider.cacheAd());
        provider.show();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
