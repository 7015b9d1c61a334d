// Stand-in for the VPN SDK's reasons of a status change.
package com.garsadex.ssl.common;

public enum ReasonCode
{
    STATUS_LOGIN_SUCCESS(1),
    STATUS_USER_LOGOUT(2),
    STATUS_VPNINFO_ERROR(3),
    STATUS_TUNNEL_RECONNECTED(4);

    private final int value;

    ReasonCode(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }

    public static ReasonCode valueOf(int value)
    {
        for (ReasonCode code : values())
        {
            if (code.value == value)
            {
                return code;
            }
        }
        return null;
    }
}
