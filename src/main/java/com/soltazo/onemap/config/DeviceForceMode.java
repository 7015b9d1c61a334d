/*
 * Three device modes; TargetConfig.ForceDevice is set to None.
 */
package com.soltazo.onemap.config;

public enum DeviceForceMode {
    Pad,
    None,
    Phone
}
