// Stand-in for the VPN SDK's error codes, with their descriptions (Chinese, English).
package com.garsadex.ssl.common;

public enum ErrorCode
{
    SF_ERROR_URL_INVALID(1, "VPN地址无效", "Invalid VPN address"),
    SF_ERROR_PASSWOR_INVALID(2, "用户名或密码无效", "Invalid user name or password"),
    SF_ERROR_NET_INVALID(3, "网络不可用", "Network unavailable"),
    SF_ERROR_AUTH_INIT_ERROR(4, "认证初始化失败", "Authentication init failed"),
    SF_ERROR_AUTH_PARAM_EMPTY(5, "认证参数为空", "Authentication parameter empty"),
    SF_ERROR_NEW_PASSWORD_SAME_AS_OLD(6, "新密码与旧密码相同", "New password same as old"),
    SF_ERROR_ADDRESS_FORMAT(7, "VPN地址格式错误", "Bad VPN address format"),
    SF_ERROR_OTHER_ERROR(8, "认证失败", "Authentication failed"),
    SF_ERROR_START_L3VPN_FAILED(9, "L3VPN启动失败", "L3VPN start failed"),
    SF_ERROR_AUTH_TYPE_UNSPPORT(10, "不支持的认证类型", "Unsupported authentication type"),
    SF_ERROR_SELECT_LINE_FAILED(11, "选路失败", "Line selection failed"),
    SF_ERROR_CONNECT_VPN_FAILED(12, "连接VPN失败", "Connecting to the VPN failed"),
    SF_ERROR_OUT_OF_MEMORY(13, "内存不足", "Out of memory"),
    SF_ERROR_DOMAN_RESOLVE_FAILED(14, "域名解析失败", "Domain resolution failed");

    final int value;

    final String zh;

    final String en;

    ErrorCode(int value, String zh, String en)
    {
        this.value = value;
        this.zh = zh;
        this.en = en;
    }

    public int value()
    {
        return value;
    }
}
