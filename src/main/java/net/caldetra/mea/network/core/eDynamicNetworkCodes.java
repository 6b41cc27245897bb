package net.caldetra.mea.network.core;

/**
 * HTTP codes whose meaning depends on the error body, such as an expired password, and which
 * the HttpErrorHandler checks in validateDynamicError.
 */
public enum eDynamicNetworkCodes {
    EXPIRED_PASSWORD(423);

    private final int mHttpCode;

    eDynamicNetworkCodes(int httpCode) {
        mHttpCode = httpCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }
}
