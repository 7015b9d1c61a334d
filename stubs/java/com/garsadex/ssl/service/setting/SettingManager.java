// Stand-in for the VPN SDK's global settings.
package com.garsadex.ssl.service.setting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingManager
{
    private static final SettingManager INSTANCE = new SettingManager();

    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    public static SettingManager getInstance()
    {
        return INSTANCE;
    }

    public void setGlobalValue(String key, Object value)
    {
        mValues.put(key, value);
    }
}
