/*
 * Holds the profile part of the login reply: account, display name and department, all read-only.
 */
package com.soltazo.onemap.bean.info;

public class UserInfoBean {
    private String userAccount;
    private String userName;
    private String department;

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserName() {
        return userName;
    }

    public String getDepartment() {
        return department;
    }
}
