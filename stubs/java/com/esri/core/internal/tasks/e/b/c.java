package com.esri.core.internal.tasks.e.b;

import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.ogc.wmts.WMTSServiceMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the map runtime's WMTS capabilities input (the real runtime cannot be had): the
 * request style, and for KVP the GetCapabilities parameters.
 */
public class c extends TaskParameters {
    private final WMTSServiceMode mode;

    public c(WMTSServiceMode mode) {
        this.mode = mode;
    }

    public WMTSServiceMode b() {
        return mode;
    }

    @Override
    public boolean validate() {
        return mode != null;
    }

    @Override
    public Map<String, String> generateRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("SERVICE", "WMTS");
        params.put("REQUEST", "GetCapabilities");
        params.put("VERSION", "1.0.0");
        return params;
    }
}
