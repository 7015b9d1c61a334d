/*
 * Holds the user's name, password and department, which are set once by the constructor and have
 * no setters, so they can only be read after construction.
 */
package com.soltazo.onemap.bean;

/**
 * The logged-in user, kept in memory by the application.
 */
public class UserInfo {
    private String userName;
    private String password;
    private String department;

    public UserInfo(String userName, String password, String department) {
        this.userName = userName;
        this.password = password;
        this.department = department;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDepartment() {
        return department;
    }
}
