/*
 * Common contract for interstitial providers: cache an ad, show it, stop ads, report a name.
 */
package com.privotec.publishingsdk.services;

public interface InterstitialsAdsProviders {
    void show();

    void stopAds();

    boolean cacheAd();

    String getName();
}
