package com.esri.core.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the map runtime's query result (the real runtime cannot be had): fields, features, limit flag. */
public abstract class FeatureResult implements Iterable<Object> {
    protected final List<Field> fields = new ArrayList<Field>();
    protected final List<Object> features = new ArrayList<Object>();
    protected boolean exceededTransferLimit;

    public List<Field> getFields() {
        return fields;
    }

    public long featureCount() {
        return features.size();
    }

    public boolean isExceededTransferLimit() {
        return exceededTransferLimit;
    }

    @Override
    public Iterator<Object> iterator() {
        return features.iterator();
    }
}
