// Stand-in for the IronSource ad SDK, which no registry here serves. No ad network is reached: init
// with a non-empty app key readies one mode, a load in that mode makes an ad ready, and a show puts
// the ad up as a plain AlertDialog on the init activity, whose button is the person's tap.
// Listeners are called at once, on the caller's thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.HashSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL }

    private static final String TAG = "IronSource";
    private static final int ERROR_NOT_INITIALIZED = 508;
    private static final int ERROR_NO_AD = 509;

    private static Activity mActivity;
    // Null until init with an app key; then whether the demand-only mode was chosen.
    private static Boolean mDemandOnly;
    private static boolean mAdReady;
    private static final Set<String> mReadyInstances = new HashSet<>();
    private static InterstitialListener mListener;
    private static ISDemandOnlyInterstitialListener mDemandOnlyListener;
    private static boolean mConsent;
    private static String mUserId;

    // This stand-in device has no advertising id.
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        mDemandOnlyListener = listener;
    }

    public static void setUserId(String userId) {
        mUserId = userId;
        Log.i(TAG, "setUserId: " + mUserId);
    }

    public static void setConsent(boolean consent) {
        mConsent = consent;
        Log.i(TAG, "setConsent: " + mConsent);
    }

    public static void init(Activity activity, String appKey) {
        start(activity, appKey, false);
    }

    /**
     * adUnit is ignored, and any call readies demand-only interstitials; the real initISDemandOnly
     * initializes just the ad units it is given.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT adUnit) {
        start(activity, appKey, true);
    }

    private static void start(Activity activity, String appKey, boolean demandOnly) {
        mActivity = activity;
        mDemandOnly = TextUtils.isEmpty(appKey) ? null : demandOnly;
        mAdReady = false;
        mReadyInstances.clear();
        Log.i(TAG, "init: appKey " + appKey + (mDemandOnly == null ? ", not initialized" : ", demand only " + demandOnly));
    }

    public static boolean isInterstitialReady() {
        return mAdReady;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return mReadyInstances.contains(instanceId);
    }

    public static void loadInterstitial() {
        if (Boolean.FALSE.equals(mDemandOnly)) {
            mAdReady = true;
            mListener.onInterstitialAdReady();
        } else {
            mListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "not initialized for interstitials"));
        }
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        if (Boolean.TRUE.equals(mDemandOnly)) {
            mReadyInstances.add(instanceId);
            mDemandOnlyListener.onInterstitialAdReady(instanceId);
        } else {
            mDemandOnlyListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(ERROR_NOT_INITIALIZED, "not initialized for demand-only interstitials"));
        }
    }

    public static void showInterstitial() {
        if (!mAdReady) {
            mListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_AD, "no interstitial ready"));
            return;
        }
        mAdReady = false;
        mListener.onInterstitialAdOpened();
        mListener.onInterstitialAdShowSucceeded();
        showDialog(new Runnable() {
            public void run() {
                mListener.onInterstitialAdClicked();
            }
        }, new Runnable() {
            public void run() {
                mListener.onInterstitialAdClosed();
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!mReadyInstances.remove(instanceId)) {
            mDemandOnlyListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(ERROR_NO_AD, "no interstitial ready for " + instanceId));
            return;
        }
        mDemandOnlyListener.onInterstitialAdOpened(instanceId);
        mDemandOnlyListener.onInterstitialAdShowSucceeded(instanceId);
        showDialog(new Runnable() {
            public void run() {
                mDemandOnlyListener.onInterstitialAdClicked(instanceId);
            }
        }, new Runnable() {
            public void run() {
                mDemandOnlyListener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    /**
     * Pressing an AlertDialog button also dismisses it, so here a click is always followed by
     * closed; in the real SDK the ad stays open after a click until the person closes it.
     */
    private static void showDialog(final Runnable clicked, final Runnable closed) {
        new AlertDialog.Builder(mActivity)
                .setMessage("Interstitial ad")
                .setPositiveButton("Open ad", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clicked.run();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        closed.run();
                    }
                })
                .show();
    }
}
