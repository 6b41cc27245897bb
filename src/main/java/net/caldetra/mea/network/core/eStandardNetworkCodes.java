package net.caldetra.mea.network.core;

import net.caldetra.mea.constants.Const;

/**
 * The HTTP codes that the network layer handles itself: an invalid session starts the session
 * recovery, the others are acted on by the HttpErrorHandler.
 */
public enum eStandardNetworkCodes {
    INVALID_SESSION(Const.Network.InvalidUserAuth),
    INVALID_2FA_AUTH(Const.Network.InvalidUserTwoFactorAuth),
    FORBIDDEN(Const.Network.NoConventionAccess),
    EM_SETUP_INCOMPLETE(Const.Network.EmSetupIncomplete);

    private final int mHttpCode;

    eStandardNetworkCodes(int httpCode) {
        mHttpCode = httpCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }
}
