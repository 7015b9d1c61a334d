// Stand-in for the VPN SDK's helpers.
package com.garsadex.ssl.common;

import android.content.Context;

public final class VpnCommon
{
    private VpnCommon()
    {
    }

    /** Whether the app was wrapped by the vendor's packager (EasyApp); nothing here is wrapped. */
    public static boolean isEncapsulationApp(Context context)
    {
        return false;
    }

    /** Dotted IPv4 address to its number (first byte highest); 0 when it is not one. */
    public static long ipToLong(String ip)
    {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4)
        {
            return 0;
        }
        long result = 0;
        for (String part : parts)
        {
            int b;
            try
            {
                b = Integer.parseInt(part);
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
            if (b < 0 || b > 255)
            {
                return 0;
            }
            result = (result << 8) | b;
        }
        return result;
    }
}
