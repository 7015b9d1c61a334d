// Stand-in for the VPN SDK: the result of a line selection.
package com.garsadex.ssl.service.line;

public interface SelectLineCallback
{
    void onSelectLineSuccess(LineResult lineResult, boolean lineChanged);

    /** -1 URL invalid, -2 connect failed, -3 selection failed, -4 address format, -5 out of memory, -6 resolve failed. */
    void onSelectLineFailed(int errorCode);
}
