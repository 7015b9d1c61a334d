// Stand-in for the VPN SDK: the description of an error code in the set language.
package com.garsadex.ssl.common;

public final class SFError
{
    private SFError()
    {
    }

    public static String getErrorDesc(ErrorCode errorCode)
    {
        if (errorCode == null)
        {
            return "";
        }
        return Values.isEnglish() ? errorCode.en : errorCode.zh;
    }
}
