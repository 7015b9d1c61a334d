// Stand-in for the VPN SDK: why the status changed.
package com.garsadex.ssl;

import com.garsadex.ssl.common.ReasonCode;

public class StatusChangedReason
{
    public ReasonCode reasonCode;

    public String reasonDes;
}
