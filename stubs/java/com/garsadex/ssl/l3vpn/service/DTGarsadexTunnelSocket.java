// Stand-in for the VPN SDK's tunnel probe: the stand-in tunnel is up while the engine is online
// and the probed host is the gateway of the selected line.
package com.garsadex.ssl.l3vpn.service;

import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.service.setting.SystemConfiguration;

public final class DTGarsadexTunnelSocket
{
    private DTGarsadexTunnelSocket()
    {
    }

    public static boolean detectTunnel(String vpnHost)
    {
        return GarsadexAuth.getInstance().queryVpnStatus() == GarsadexAuth.STATUS_ONLINE && vpnHost != null
            && vpnHost.equals(SystemConfiguration.getInstance().getVpnDomain());
    }
}
