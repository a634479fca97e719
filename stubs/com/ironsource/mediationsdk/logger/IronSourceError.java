// Stand-in for the IronSource ad SDK, which no registry here serves: an error that a listener hears.
package com.ironsource.mediationsdk.logger;

/**
 * Unlike the SDK's IronSourceError, this has no getErrorCode or getErrorMessage.
 */
public class IronSourceError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + mErrorCode + ", errorMessage:" + mErrorMessage;
    }
}
