package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/** Stand-in for the map runtime's stream request handler (the real runtime cannot be had): GET, body as a stream. */
public class c {
    public static InputStream c(String url, Map params, UserCredentials credentials) throws IOException {
        return new ByteArrayInputStream(a.bytes(url, params, credentials, null));
    }
}
