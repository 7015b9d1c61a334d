// Stand-in for the VPN SDK's message strings, Chinese or English.
package com.garsadex.ssl.common;

public final class Values
{
    public static final class Strings
    {
        public final String CHANGE_PASSWORD_ILLEGAL;
        public final String CHANGE_PASSWORD_VALUE_EMPTY;
        public final String CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
        public final String AUTH_TICKET_FAILED;
        public final String FORCE_CHANGE_PASSWORD_ERROR;
        /** Used by the stand-in engine (GarsadexAuth). */
        public final String AUTH_FAILED;
        public final String CODE_FAILED;
        public final String CHANGE_PASSWORD_OLD_WRONG;
        public final String CHANGE_PASSWORD_POLICY;
        public final String CHANGE_PASSWORD_SUCCESS;

        Strings(String... s)
        {
            CHANGE_PASSWORD_ILLEGAL = s[0];
            CHANGE_PASSWORD_VALUE_EMPTY = s[1];
            CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = s[2];
            AUTH_TICKET_FAILED = s[3];
            FORCE_CHANGE_PASSWORD_ERROR = s[4];
            AUTH_FAILED = s[5];
            CODE_FAILED = s[6];
            CHANGE_PASSWORD_OLD_WRONG = s[7];
            CHANGE_PASSWORD_POLICY = s[8];
            CHANGE_PASSWORD_SUCCESS = s[9];
        }
    }

    private static final Strings ZH = new Strings("VPN未登录,不能修改密码", "密码不能为空", "新密码不能与旧密码相同",
        "票据认证失败", "需要修改密码", "用户名或密码错误", "验证码错误", "旧密码错误", "新密码不符合密码策略", "修改密码成功");

    private static final Strings EN = new Strings("VPN is offline, the password cannot be changed",
        "The password must not be empty", "The new password must differ from the old one", "Ticket authentication failed",
        "The password must be changed", "Wrong user name or password", "Wrong code", "Wrong old password",
        "The new password does not meet the password policy", "Password changed");

    public static Strings strings = ZH;

    private Values()
    {
    }

    /** "en_US" selects English, anything else Chinese. */
    public static void initStringsLanguage(String language)
    {
        strings = "en_US".equals(language) ? EN : ZH;
    }

    static boolean isEnglish()
    {
        return strings == EN;
    }
}
