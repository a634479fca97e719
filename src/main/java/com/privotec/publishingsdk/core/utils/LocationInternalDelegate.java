/*
 * Callbacks through which an interstitial provider reports load and show outcomes for a location.
 * The provider passes itself so the listener can tell providers apart.
 */
package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

/**
 * Implemented by the code that loads a provider; hears the provider's ad events for a location.
 */
public interface LocationInternalDelegate {
    void onLocationLoaded(String location, InterstitialsAdsProviders provider);

    /**
     * The tests show that an IronSource load failure reports
     * PublishingSDKErrors.PSDK_CORE_BASE_ERROR here, not the SDK error's own code.
     */
    void onLocationFailed(String location, int error, InterstitialsAdsProviders provider);

    void onShown(String location, InterstitialsAdsProviders provider);

    void onShowFailed(String location, InterstitialsAdsProviders provider);

    void onClosed(String location, InterstitialsAdsProviders provider);

    void onClicked(String location, InterstitialsAdsProviders provider);
}
