package com.mitatro.onemap.firkit.bean;

/**
 * Latest-build answer of the update service: build number, version name, change log, download
 * URL and the MD5 of the APK.
 */
public class FirUpdateInfo {
    private String version;
    private String versionShort;
    private String changelog;
    private String install_url;
    private String hashCode;

    public String getVersion() {
        return version;
    }

    public String getVersionShort() {
        return versionShort;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getInstall_url() {
        return install_url;
    }

    public String getHashCode() {
        return hashCode;
    }
}
