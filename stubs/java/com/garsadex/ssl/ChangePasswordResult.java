// Stand-in for the VPN SDK's ChangePasswordResult.
package com.garsadex.ssl;

public class ChangePasswordResult
{
    public boolean isSuccess;

    public String resultStr;
}
