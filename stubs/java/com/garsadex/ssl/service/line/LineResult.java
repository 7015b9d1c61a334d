// Stand-in for the VPN SDK: a selected line (gateway URL and its ip:port).
package com.garsadex.ssl.service.line;

public class LineResult
{
    public String selectUrl;

    public String vpnAddress;
}
