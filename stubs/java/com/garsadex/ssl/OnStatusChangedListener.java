// Stand-in for the VPN SDK's status listener.
package com.garsadex.ssl;

public interface OnStatusChangedListener
{
    void onStatusChanged(IConstants.VPNStatus status, StatusChangedReason reason);
}
