// Stand-in for the VPN SDK's constants.
package com.garsadex.ssl;

public interface IConstants
{
    enum SdkMode { COMMON, BYPASS }

    enum VPNStatus { VPNOFFLINE, VPNONLINE, VPNRECONNECTED }

    enum DeviceLanguage { CHINESE, ENGLISH }

    enum LogLevel { INFO, WARN, ERROR, FATAL }

    enum VPNMode { EASYAPP, L3VPN }
}
