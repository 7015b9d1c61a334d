package com.esri.core.map;

import java.util.Map;

/** Stand-in for the map runtime's feature (the real runtime cannot be had): named attribute values. */
public interface Feature {
    Object getAttributeValue(String name);

    Map<String, Object> getAttributes();
}
