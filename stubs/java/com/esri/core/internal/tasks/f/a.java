package com.esri.core.internal.tasks.f;

import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the map runtime's query result (the real runtime cannot be had): one feature per
 * attribute map, with values coerced to the field types by c.a(features, fields).
 */
public class a extends FeatureResult {
    public a(ArrayList attributesList, ArrayList<Field> fieldList, boolean exceeded) {
        ArrayList<com.esri.core.internal.tasks.ags.c.a> list = new ArrayList<com.esri.core.internal.tasks.ags.c.a>();
        for (Object attributes : attributesList) {
            list.add(new com.esri.core.internal.tasks.ags.c.a((Map<String, Object>) attributes));
        }
        c.a(list, fieldList);
        fields.addAll(fieldList);
        features.addAll(list);
        exceededTransferLimit = exceeded;
    }
}
