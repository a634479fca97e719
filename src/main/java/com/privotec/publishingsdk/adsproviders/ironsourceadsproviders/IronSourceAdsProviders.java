/*
 * Adapts the IronSource SDK to InterstitialsAdsProviders. The constructor reads an optional
 * instanceId, registers listeners for both the demand-only and the regular interstitial API, and
 * initialises the SDK in demand-only mode when an instanceId exists and in regular mode otherwise.
 * cacheAd loads an ad and show displays it. Both use the mode fixed by mInstanceId at
 * construction. SDK callbacks are forwarded to the LocationInternalDelegate with a null first
 * argument and this provider as the source. mEnabled gates show only, and stopAds clears it.
 */
package com.privotec.publishingsdk.adsproviders.ironsourceadsproviders;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceAdsProviders implements InterstitialsAdsProviders {
    private static final String TAG = IronSourceAdsProviders.class.getSimpleName();
    private final LocationInternalDelegate mDelegate;
    private final Activity mActivity;
    /**
     * Read only by show; cacheAd ignores it.
     */
    private Boolean mEnabled = true;
    /**
     * A non-null value picks the demand-only path in the constructor, show and cacheAd.
     */
    private String mInstanceId = null;
    private String mAdKey = null;
    private String mUserId = null;

    public IronSourceAdsProviders(final Activity activity, String adKey, LocationInternalDelegate delegate, JSONObject extraValues) {
        Log.v(TAG, "interstitial create IronSourceAdsProviders: " + adKey);

        mDelegate = delegate;
        mActivity = activity;
        mEnabled = true;

        mAdKey = adKey;

        // Fetches the advertiser id off the main thread. mUserId is assigned and handed to the SDK
        // only when the task completes, falling back to "userId" when the result is null or empty.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs on a background thread.
                return IronSource.getAdvertiserId(mActivity);
            }

            @Override
            protected void onPostExecute(String result) {
                mUserId = result;
                if (TextUtils.isEmpty(mUserId)) {
                    mUserId = "userId";
                }

                IronSource.setUserId(mUserId);
            }
        }.execute();

        // "instanceId" is optional. If it is missing or fails to parse, mInstanceId stays null and
        // the regular interstitial mode is used.
        if(extraValues != null) {
            try {
                if (extraValues.has("instanceId"))
                    mInstanceId = extraValues.getString("instanceId");
            } catch (JSONException e) {
                Log.e(TAG, "failed parsing admob extra values. exception - " + e.getMessage());
            }
        }

        try {
            // Both listeners are registered whichever mode is chosen. Only the SDK decides which
            // one fires.
            IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
                /**
                 * Invoked when Interstitial Ad is ready to be shown after load function was called.
                 */
                @Override
                public void onInterstitialAdReady(String instanceId) {
                    Log.v(TAG, "onInterstitialAdReady " + mInstanceId);
                    // A ready ad is reported as loaded. The null first argument is used in every
                    // delegate call here.
                    mDelegate.onLocationLoaded(null, IronSourceAdsProviders.this);
                }
                /**
                 * Invoked when Interstitial Ad failed to load.
                 */
                @Override
                public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
                    Log.v(TAG, "onInterstitialAdLoadFailed " + error.toString());
                    mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, IronSourceAdsProviders.this);
                }
                /**
                 * Invoked when the Interstitial Ad Unit has opened.
                 */
                @Override
                public void onInterstitialAdOpened(String instanceId) {
                    // Opening is only logged and never reaches the delegate.
                    Log.v(TAG, "onInterstitialAdOpened");
                }

                /**
                 * Invoked when the ad is closed.
                 */
                @Override
                public void onInterstitialAdClosed(String instanceId) {
                    Log.v(TAG, "onInterstitialAdClosed");
                    mDelegate.onClosed(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad was shown.
                 */
                @Override
                public void onInterstitialAdShowSucceeded(String instanceId) {
                    Log.v(TAG, "onInterstitialAdShowSucceeded");
                    mDelegate.onShown(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad fails to be shown.
                 */
                @Override
                public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
                    Log.v(TAG, "onInterstitialAdShowFailed " + error.toString());
                    mDelegate.onShowFailed(null, IronSourceAdsProviders.this);
                }
                /**
                 * Invoked when end user clicked on the interstitial ad.
                 */
                @Override
                public void onInterstitialAdClicked(String instanceId) {
                    Log.v(TAG, "onInterstitialAdClicked");
                    mDelegate.onClicked(null, IronSourceAdsProviders.this);
                }
            });

            // Mirrors the demand-only listener one for one, minus the instanceId arguments.
            IronSource.setInterstitialListener(new InterstitialListener() {
                /**
                 * Invoked when Interstitial Ad is ready to be shown after load function was called.
                 */
                @Override
                public void onInterstitialAdReady() {
                    Log.v(TAG, "onInterstitialAdReady");
                    mDelegate.onLocationLoaded(null, IronSourceAdsProviders.this);
                }
                /**
                 * Invoked when Interstitial Ad failed to load.
                 */
                @Override
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    Log.v(TAG, "onInterstitialAdLoadFailed " + error.toString());
                    mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, IronSourceAdsProviders.this);
                }
                /**
                 * Invoked when the Interstitial Ad Unit has opened.
                 */
                @Override
                public void onInterstitialAdOpened() {
                    Log.v(TAG, "onInterstitialAdOpened");
                }

                /**
                 * Invoked when the ad is closed.
                 */
                @Override
                public void onInterstitialAdClosed() {
                    Log.v(TAG, "onInterstitialAdClosed");
                    mDelegate.onClosed(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad was shown.
                 */
                @Override
                public void onInterstitialAdShowSucceeded() {
                    Log.v(TAG, "onInterstitialAdShowSucceeded");
                    mDelegate.onShown(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad fails to be shown.
                 */
                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    Log.v(TAG, "onInterstitialAdShowFailed " + error.toString());
                    mDelegate.onShowFailed(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when end user clicked on the interstitial ad.
                 */
                @Override
                public void onInterstitialAdClicked() {
                    Log.v(TAG, "onInterstitialAdClicked");
                    mDelegate.onClicked(null, IronSourceAdsProviders.this);
                }
            });

            // Passes whatever mUserId holds at this point; the background task calls setUserId
            // again once it finishes.
            IronSource.setUserId(mUserId);

            // The instance id decides the init call. Demand-only init registers the interstitial
            // ad unit only.
            if (mInstanceId != null) {
                IronSource.initISDemandOnly(mActivity, mAdKey, IronSource.AD_UNIT.INTERSTITIAL);
            }else {
                IronSource.init(mActivity, mAdKey);
            }

        } catch(Exception e) {
            mEnabled = true;
            Log.v(TAG, "Exception " + e.toString());
        }
    }

    /**
     * Reports a failed show on the UI thread. Nothing is reported when there is no activity, or
     * when the delegate is null at run time.
     */
    void showFailed() {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.v(TAG, "interstitial onShowFailed");
                    if(mDelegate != null) {
                        mDelegate.onShowFailed(null, IronSourceAdsProviders.this);
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        // A disabled provider, or an ad that is not ready in the active mode, leads to the
        // delegate's onShowFailed rather than a silent return.
        if(mEnabled) {
            if(mInstanceId != null) {
                if (IronSource.isISDemandOnlyInterstitialReady(mInstanceId)) {
                    IronSource.showISDemandOnlyInterstitial(mInstanceId);
                } else {
                    showFailed();
                }
            }
            else {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    showFailed();
                }
            }
        }
        else {
            showFailed();
        }
    }

    @Override
    public void stopAds() {
        // Blocks later show calls; loading through cacheAd still goes on.
        mEnabled = false;
    }

    @Override
    public boolean cacheAd() {
        boolean ret = true;

        if(mAdKey != null) {
            // Consent is refreshed from the service manager before each load attempt, using the
            // same "ironsource" key that getName returns.
            IronSource.setConsent(ServiceManager.instance().getConsentInstructor().shouldConsent("ironsource"));

            if(mInstanceId != null) {
                if(!IronSource.isISDemandOnlyInterstitialReady(mInstanceId)) {
                    try {
                        IronSource.loadISDemandOnlyInterstitial(mInstanceId);
                    } catch (Exception e) {
                        Log.v(TAG, "Exception " + e.toString());
                        ret = false;
                    }
                }
            }
            else {
                if(!IronSource.isInterstitialReady()) {
                    try {
                        IronSource.loadInterstitial();
                    } catch (Exception e) {
                        Log.v(TAG, "Exception " + e.toString());
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Applies the current "ironsource" consent decision without an instance, so consent can be set
     * before the constructor runs.
     */
    public static void setConsent(Activity activity) {
        IronSource.setConsent(ServiceManager.instance().getConsentInstructor().shouldConsent("ironsource"));
    }

    @Override
    public String getName() {
        // Identifier of this provider, matching the key used for consent lookup.
        return "ironsource";
    }
}
