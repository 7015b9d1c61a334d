/*
 * Decides whether the UI treats the device as a tablet. Any ForceDevice value in TargetConfig
 * other than None overrides detection, so Pad yields true and Phone yields false. With None,
 * DeviceUtil.isPad decides from the context.
 */
package com.soltazo.onemap.util;

import android.content.Context;

import com.soltazo.onemap.config.DeviceForceMode;
import com.soltazo.onemap.config.TargetConfig;
import com.mitatro.onemap.commonkit.util.DeviceUtil;

public class UtilHelper {

    public static boolean isPad(Context context) {
        if (isForceDevice()) {
            return forcePad();
        }
        return DeviceUtil.isPad(context);
    }

    public static boolean forcePad() {
        return TargetConfig.ForceDevice == DeviceForceMode.Pad;
    }

    public static boolean forcePhone() {
        return TargetConfig.ForceDevice == DeviceForceMode.Phone;
    }

    public static boolean isForceDevice() {
        return TargetConfig.ForceDevice != DeviceForceMode.None;
    }
}
