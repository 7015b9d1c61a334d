package com.esri.core.internal.util;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/** Stand-in for the map runtime's Jackson 1.x helper (the real runtime cannot be had). */
public class d {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectMapper a() {
        return MAPPER;
    }

    /** A parser over the text, null when it cannot be made. */
    public static JsonParser c(String json) {
        try {
            return MAPPER.getJsonFactory().createJsonParser(json);
        } catch (IOException e) {
            return null;
        }
    }

    /** Whether the parser stands on (or moves to) the start of an object. */
    public static boolean c(JsonParser parser) {
        try {
            if (parser == null) {
                return false;
            }
            if (parser.getCurrentToken() == null) {
                parser.nextToken();
            }
            return parser.getCurrentToken() == JsonToken.START_OBJECT;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the object the parser stands on into the map: numbers, text, booleans, nulls, nested values as trees. */
    public static void a(JsonParser parser, Map<String, Object> map) throws IOException {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.getCurrentName();
            JsonToken token = parser.nextToken();
            if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
                map.put(name, parser.getNumberValue());
            } else if (token == JsonToken.VALUE_STRING) {
                map.put(name, parser.getText());
            } else if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
                map.put(name, parser.getBooleanValue());
            } else if (token == JsonToken.VALUE_NULL) {
                map.put(name, null);
            } else {
                map.put(name, MAPPER.readTree(parser));
            }
        }
    }
}
