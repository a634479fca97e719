/*
 * Tests IronSourceAdsProviders against the IronSource stub, which readies and shows ads at once
 * and shows each ad as an AlertDialog. A recording LocationInternalDelegate turns every callback
 * into a string in events, so each test compares the full ordered list the loading code would
 * hear. What the provider pushes into the SDK, consent and user id, is read back from log lines
 * under the tag IronSource. setUp clears the ServiceManager singleton, so a consent recorded in
 * one test cannot leak into the next. The SDK's ready state is cleared each time it is initialized
 * again.
 */
package com.privotec.publishingsdk.adsproviders.ironsourceadsproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdsProvidersTest {
    private Activity activity;
    /**
     * Every delegate callback is appended in order, and all providers built in one test share this
     * list.
     */
    private final List<String> events = new ArrayList<>();

    /** Records what the code that loads the provider hears. */
    private final LocationInternalDelegate delegate = new LocationInternalDelegate() {
        public void onLocationLoaded(String location, InterstitialsAdsProviders provider) {
            events.add("loaded");
        }

        public void onLocationFailed(String location, int error, InterstitialsAdsProviders provider) {
            events.add("failed " + error);
        }

        public void onShown(String location, InterstitialsAdsProviders provider) {
            events.add("shown");
        }

        public void onShowFailed(String location, InterstitialsAdsProviders provider) {
            events.add("showFailed");
        }

        public void onClosed(String location, InterstitialsAdsProviders provider) {
            events.add("closed");
        }

        public void onClicked(String location, InterstitialsAdsProviders provider) {
            events.add("clicked");
        }
    };

    @Before
    public void setUp() throws Exception {
        // ServiceManager is one per process; each test starts as a new process would.
        Field instance = ServiceManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its target; the next ServiceManager.instance()
        // builds a fresh manager with an empty ConsentInstructor.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * An instanceId, when given, goes into extraValues under "instanceId", which selects
     * demand-only mode. Idling the main looper lets work posted by the constructor finish before
     * the test goes on.
     */
    private IronSourceAdsProviders provider(String adKey, String instanceId) throws Exception {
        JSONObject extraValues = new JSONObject();
        if (instanceId != null) {
            extraValues.put("instanceId", instanceId);
        }
        IronSourceAdsProviders provider = new IronSourceAdsProviders(activity, adKey, delegate, extraValues);
        shadowOf(Looper.getMainLooper()).idle();
        return provider;
    }

    private void tapAd() {
        // The button's click and the dialog's dismissal are delivered as main-looper messages, so
        // idling is what brings clicked and then closed into events.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastConsentPushed() {
        return lastPushed("setConsent: ");
    }

    /**
     * Keeps the last line under tag IronSource that starts with call, so the most recently pushed
     * value wins; returns null when there is none.
     */
    private static String lastPushed(String call) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IronSource");
        String last = null;
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith(call)) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void createsInDemandOnlyModeOnlyWhenAnInstanceIdIsGiven() throws Exception {
        // Without an instance id the SDK is in regular mode, so cacheAd should make the regular
        // interstitial ready.
        provider("key", null).cacheAd();
        assertTrue(IronSource.isInterstitialReady());

        // The second provider initializes the SDK again in demand-only mode, where readiness is
        // tracked per instance id.
        provider("key", "instance-1").cacheAd();
        assertTrue(IronSource.isISDemandOnlyInterstitialReady("instance-1"));
        // Both providers report into the same events list, one loaded event each.
        assertEquals(Arrays.asList("loaded", "loaded"), events);
    }

    @Test
    public void theUserIdFetchedInTheBackgroundReachesTheSdk() throws Exception {
        // The advertiser-id task runs at once; the stand-in device has no id, so "userId" is used.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        provider("key", null);
        assertEquals("setUserId: userId", lastPushed("setUserId: "));
    }

    @Test
    public void cacheAdPushesConsentAndLoads() throws Exception {
        // Recorded before the provider exists, because the provider reads the choice when it
        // pushes consent.
        ServiceManager.instance().getConsentInstructor().setConsent("ironsource", true);
        assertTrue(provider("key", null).cacheAd());
        assertEquals("setConsent: true", lastConsentPushed());
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void showReportsShownThenClickedAndClosed() throws Exception {
        IronSourceAdsProviders provider = provider("key", null);
        provider.cacheAd();
        provider.show();
        tapAd();
        // shown comes straight from show; clicked and closed arrive only once tapAd presses the
        // button and idles.
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), events);
    }

    @Test
    public void stopAdsMakesShowFailWhileCacheAdStillLoads() throws Exception {
        IronSourceAdsProviders provider = provider("key", null);
        // stopAds comes before any load. The later load still succeeds, yet show must report
        // showFailed instead of displaying the ready ad.
        provider.stopAds();
        provider.cacheAd();
        provider.show();
        assertEquals(Arrays.asList("loaded", "showFailed"), events);
    }

    @Test
    public void setConsentPushesTheRecordedChoice() throws Exception {
        ServiceManager.instance().getConsentInstructor().setConsent("ironsource", true);
        // A static call that needs no provider; it reads the current record each time, so the
        // second call pushes false.
        IronSourceAdsProviders.setConsent(activity);
        assertEquals("setConsent: true", lastConsentPushed());

        ServiceManager.instance().getConsentInstructor().setConsent("ironsource", false);
        IronSourceAdsProviders.setConsent(activity);
        assertEquals("setConsent: false", lastConsentPushed());
    }

    @Test
    public void withNoConsentRecordedFalseIsPushed() throws Exception {
        // A choice stored under another name does not count: "ironsource" has no entry, so
        // ConsentInstructor answers false.
        ServiceManager.instance().getConsentInstructor().setConsent("another provider", true);
        provider("key", null).cacheAd();
        assertEquals("setConsent: false", lastConsentPushed());
    }

    @Test
    public void demandOnlyModeLoadsAndShowsItsInstance() throws Exception {
        IronSourceAdsProviders provider = provider("key", "instance-1");
        provider.cacheAd();
        provider.show();
        tapAd();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), events);
    }

    @Test
    public void aSecondCacheAdWithAnAdReadyLoadsNothingMore() throws Exception {
        IronSourceAdsProviders provider = provider("key", null);
        assertTrue(provider.cacheAd());
        // The second call still returns true but must add no second loaded event, since an ad is
        // already ready.
        assertTrue(provider.cacheAd());
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void anEmptyAdKeyMakesTheLoadFail() throws Exception {
        // With an empty key the SDK stays uninitialized and the load fails; the delegate should
        // get PSDK_CORE_BASE_ERROR, which is 1000.
        provider("", null).cacheAd();
        assertEquals(Arrays.asList("failed " + PublishingSDKErrors.PSDK_CORE_BASE_ERROR), events);
    }

    @Test
    public void aNullAdKeyLoadsNothing() throws Exception {
        // A null key behaves differently from an empty one: cacheAd returns true, yet neither
        // loaded nor failed is heard.
        assertTrue(provider(null, null).cacheAd());
        assertTrue(events.isEmpty());
    }

    @Test
    public void showWithNothingReadyReportsShowFailed() throws Exception {
        // Nothing is cached in either mode, so both shows should find no ready ad.
        provider("key", null).show();
        provider("key", "instance-1").show();
        assertEquals(Arrays.asList("showFailed", "showFailed"), events);
    }
}
