// Stand-in for the VPN SDK's network monitor; the stand-in engine starts no monitor, so there is
// nothing to stop.
package com.garsadex.ssl.service.netmonitor;

import android.app.Application;

public final class NetworkMonitor
{
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance()
    {
        return INSTANCE;
    }

    public void stopMonitor(Application application)
    {
    }
}
