// Stand-in for the VPN SDK's tunnel states.
package com.garsadex.ssl.l3vpn.service;

public enum VpnStatus
{
    VPN_STATUS_CONNECTED, VPN_STATUS_RECONNECTING, VPN_STATUS_DISCONNECTED
}
