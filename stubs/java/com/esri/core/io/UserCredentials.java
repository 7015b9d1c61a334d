package com.esri.core.io;

import com.esri.core.internal.io.handler.h;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Stand-in for the map runtime's credentials (the real runtime cannot be had). With a token
 * service and an account, the token is requested from that service (f=json, "token" of the reply)
 * the first time it is asked for.
 */
public class UserCredentials implements Serializable {
    public enum AuthenticationType {
        NONE, TOKEN, HTTP
    }

    private AuthenticationType authenticationType = AuthenticationType.NONE;
    private String tokenServiceUrl;
    private String userName;
    private String password;
    private String token;

    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    public void setTokenServiceUrl(String tokenServiceUrl) {
        this.tokenServiceUrl = tokenServiceUrl;
    }

    public void setUserAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
        authenticationType = AuthenticationType.TOKEN;
    }

    public boolean isEmpty() {
        return token == null && userName == null;
    }

    /** The token, fetched from the token service on first use; null when there is none or it fails. */
    public String getToken() {
        if (token == null && tokenServiceUrl != null && userName != null) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("password", password);
                JsonParser parser = h.a(tokenServiceUrl, params, true, null);
                JsonNode reply = com.esri.core.internal.util.d.a().readTree(parser);
                parser.close();
                if (reply != null && reply.get("token") != null) {
                    token = reply.get("token").getTextValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public UserCredentials getCopy() {
        UserCredentials copy = new UserCredentials();
        copy.authenticationType = authenticationType;
        copy.tokenServiceUrl = tokenServiceUrl;
        copy.userName = userName;
        copy.password = password;
        copy.token = token;
        return copy;
    }
}
