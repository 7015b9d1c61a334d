// Stand-in for the VPN SDK's rand-code (picture code) listener.
package com.garsadex.ssl;

import android.graphics.drawable.Drawable;

public interface RandCodeListener
{
    void onShowRandCode(Drawable drawable);
}
