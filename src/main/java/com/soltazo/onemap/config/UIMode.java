/*
 * Two UI modes; TargetConfig.uiMode is fixed to Map.
 */
package com.soltazo.onemap.config;

public enum UIMode {
    Map,
    MapHome
}
