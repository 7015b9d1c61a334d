package com.esri.core.map;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stand-in for the map runtime's field description (the real runtime cannot be had): read from a
 * service's field JSON; the type name maps to a number (double 30, date 50, as the query code expects).
 */
public class Field {
    private static final String[] TYPES = {"esriFieldTypeSmallInteger", "esriFieldTypeInteger",
            "esriFieldTypeDouble", "esriFieldTypeString", "esriFieldTypeDate", "esriFieldTypeOID",
            "esriFieldTypeGeometry", "esriFieldTypeBlob", "esriFieldTypeRaster", "esriFieldTypeGUID",
            "esriFieldTypeGlobalID", "esriFieldTypeXML", "esriFieldTypeSingle"};

    private String name;
    private int fieldType = -1;

    public String getName() {
        return name;
    }

    /** 10, 20, ... 130 in the order of TYPES; -1 for an unknown type. */
    public int getFieldType() {
        return fieldType;
    }

    /** Reads the object the parser stands on. */
    public static Field fromJson(JsonParser parser) throws IOException {
        Field field = new Field();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken();
            if ("name".equals(key)) {
                field.name = parser.getText();
            } else if ("type".equals(key)) {
                for (int i = 0; i < TYPES.length; i++) {
                    if (TYPES[i].equals(parser.getText())) {
                        field.fieldType = (i + 1) * 10;
                    }
                }
            } else {
                parser.skipChildren();
            }
        }
        return field;
    }
}
