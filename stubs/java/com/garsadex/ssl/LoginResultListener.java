// Stand-in for the VPN SDK's login listener.
package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;

public interface LoginResultListener
{
    void onLoginFailed(ErrorCode errorCode, String errorStr);

    void onLoginSuccess();

    /** The gateway asks for a next step (2 SMS, 6 radius, 7 token, 18/20 renew password, 22 rand code). */
    void onLoginProcess(int nextAuthType, BaseMessage message);
}
