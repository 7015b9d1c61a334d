// Stand-in for the VPN SDK: the apps allowed through the L3VPN tunnel.
package com.garsadex.ssl.l3vpn.service;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AppStore
{
    private static final AppStore INSTANCE = new AppStore();

    private final Set<String> mWhiteApps = new CopyOnWriteArraySet<>();

    public static AppStore getInstance()
    {
        return INSTANCE;
    }

    public void addWhiteAppList(List<String> packages)
    {
        if (packages != null)
        {
            mWhiteApps.addAll(packages);
        }
    }
}
