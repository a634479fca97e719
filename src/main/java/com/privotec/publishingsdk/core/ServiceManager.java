/*
 * Lazily builds one ServiceManager per process and hands out its ConsentInstructor, so consent
 * recorded anywhere is what every provider reads.
 */
package com.privotec.publishingsdk.core;

import com.privotec.publishingsdk.services.ConsentInstructor;

/**
 * One per process; holds the services that providers reach.
 */
public class ServiceManager {
    private static ServiceManager mInstance;
    private final ConsentInstructor mConsentInstructor = new ConsentInstructor();

    /**
     * Synchronized so that two first callers cannot build two instances, which would split the
     * consent records.
     */
    public static synchronized ServiceManager instance() {
        if (mInstance == null) {
            mInstance = new ServiceManager();
        }
        return mInstance;
    }

    public ConsentInstructor getConsentInstructor() {
        return mConsentInstructor;
    }
}
