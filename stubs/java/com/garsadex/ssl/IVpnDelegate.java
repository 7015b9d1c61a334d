// Stand-in for the VPN SDK: the callbacks the engine (GarsadexAuth) gives its delegate.
package com.garsadex.ssl;

import com.garsadex.ssl.l3vpn.service.VpnStatus;

public interface IVpnDelegate
{
    /** result 1 init ok, 2 auth step passed (authType 17 done, 100 tunnel up, else the next step), 3 logout, -1 auth failed. */
    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] data);

    void vpnStatusCallback(VpnStatus vpnStatus);
}
