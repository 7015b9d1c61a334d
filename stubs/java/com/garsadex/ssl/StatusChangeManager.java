// Stand-in for the VPN SDK: keeps the status listeners and tells them of a change.
package com.garsadex.ssl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatusChangeManager
{
    private static final StatusChangeManager INSTANCE = new StatusChangeManager();

    private final List<OnStatusChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public static StatusChangeManager getInstance()
    {
        return INSTANCE;
    }

    public void addStatusChangedListener(OnStatusChangedListener listener)
    {
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }

    public void removeStatusChangedListener(OnStatusChangedListener listener)
    {
        mListeners.remove(listener);
    }

    public void clearStatusChangedListener()
    {
        mListeners.clear();
    }

    public void notifyStatusListener(IConstants.VPNStatus status, StatusChangedReason reason)
    {
        for (OnStatusChangedListener listener : mListeners)
        {
            listener.onStatusChanged(status, reason);
        }
    }
}
