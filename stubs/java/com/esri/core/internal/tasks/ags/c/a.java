package com.esri.core.internal.tasks.ags.c;

import com.esri.core.map.Feature;

import java.util.Map;

/** Stand-in for the map runtime's query feature (the real runtime cannot be had): a feature over an attribute map. */
public class a implements Feature {
    private final Map<String, Object> attributes;

    public a(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    @Override
    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
