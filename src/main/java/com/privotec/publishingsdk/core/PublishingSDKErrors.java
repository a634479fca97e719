/*
 * The tests show a failed IronSource load reaching the delegate with this base code.
 */
package com.privotec.publishingsdk.core;

public final class PublishingSDKErrors {
    public static final int PSDK_CORE_BASE_ERROR = 1000;
}
