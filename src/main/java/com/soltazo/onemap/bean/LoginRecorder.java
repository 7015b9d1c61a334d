package com.soltazo.onemap.bean;

/**
 * The last login as saved on the device: account, password and the two check boxes.
 */
public class LoginRecorder {
    private String userName;
    private String password;
    private boolean autoLogin;
    private boolean rememberMe;

    public LoginRecorder(String userName, String password, boolean autoLogin, boolean rememberMe) {
        this.userName = userName;
        this.password = password;
        this.autoLogin = autoLogin;
        this.rememberMe = rememberMe;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }
}
