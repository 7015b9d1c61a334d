// Stand-in for the VPN SDK's ticket store: after a login it keeps the session as a ticket with the
// gateway's address, so a later ticket login can reuse it. The stand-in gateway keeps its sessions in memory, so the
// ticket is kept for this process only.
package com.garsadex.ssl;

import android.content.Context;
import android.text.TextUtils;

public final class TicketAuthManager
{
    private static final TicketAuthManager INSTANCE = new TicketAuthManager();

    private String mTicketCode;

    private String mVpnAddress;

    public static TicketAuthManager getInstance()
    {
        return INSTANCE;
    }

    public void init(Context context)
    {
    }

    public boolean ticketAuthAvailable(Context context)
    {
        return !TextUtils.isEmpty(mTicketCode) && !TextUtils.isEmpty(mVpnAddress);
    }

    public String getmTicketCode()
    {
        return mTicketCode;
    }

    public String getmVpnAddress()
    {
        return mVpnAddress;
    }

    public void saveTicketInfo(boolean persistentSave)
    {
        mTicketCode = GarsadexAuth.getInstance().getTwfid();
        mVpnAddress = GarsadexAuth.getInstance().getGateway();
    }

    public void clearTicketInfo()
    {
        mTicketCode = null;
        mVpnAddress = null;
    }
}
