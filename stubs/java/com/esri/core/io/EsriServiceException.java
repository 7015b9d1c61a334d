package com.esri.core.io;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Stand-in for the map runtime's service error (the real runtime cannot be had): built from a
 * message or from a service's error JSON ({"error":{"code","message","details"}}).
 */
public class EsriServiceException extends RuntimeException {
    private final int code;

    public EsriServiceException(String message) {
        this(-1, message);
    }

    public EsriServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Reads the object the parser stands on; the error may be wrapped in "error" or be the object itself. */
    public static EsriServiceException fromJson(JsonParser parser) throws java.io.IOException {
        JsonNode node = com.esri.core.internal.util.d.a().readTree(parser);
        if (node != null && node.get("error") != null) {
            node = node.get("error");
        }
        if (node == null) {
            return new EsriServiceException("Unknown error");
        }
        StringBuilder message = new StringBuilder(node.path("message").getTextValue() == null ? ""
                : node.path("message").getTextValue());
        for (JsonNode detail : node.path("details")) {
            message.append(message.length() > 0 ? " " : "").append(detail.asText());
        }
        return new EsriServiceException(node.path("code").asInt(-1), message.toString());
    }
}
