/*
 * Keeps one consent flag per provider name in a map. A later setConsent for the same name
 * overwrites the earlier one.
 */
package com.privotec.publishingsdk.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the person's consent choice per provider name. A provider that has no recorded choice
 * gets false.
 */
public class ConsentInstructor {
    private final Map<String, Boolean> mConsents = new HashMap<>();

    public void setConsent(String providerName, boolean consent) {
        mConsents.put(providerName, consent);
    }

    public boolean shouldConsent(String providerName) {
        // Boolean.TRUE.equals turns a missing entry into false instead of failing when it unboxes
        // null.
        return Boolean.TRUE.equals(mConsents.get(providerName));
    }
}
