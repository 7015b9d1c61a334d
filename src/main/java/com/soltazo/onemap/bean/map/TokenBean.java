package com.soltazo.onemap.bean.map;

/**
 * A token source named by layers' tokenName: its URL and the account it signs in with.
 */
public class TokenBean {
    private String id;
    private String tokenUrl;
    private String username;
    private String password;

    public String getId() {
        return id;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
