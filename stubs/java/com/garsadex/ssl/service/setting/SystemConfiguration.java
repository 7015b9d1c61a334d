// Stand-in for the VPN SDK's configuration: the gateway of the selected line.
package com.garsadex.ssl.service.setting;

public final class SystemConfiguration
{
    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private volatile String mVpnDomain = "";

    public static SystemConfiguration getInstance()
    {
        return INSTANCE;
    }

    public String getVpnDomain()
    {
        return mVpnDomain;
    }

    public void setVpnDomain(String vpnDomain)
    {
        mVpnDomain = vpnDomain;
    }
}
