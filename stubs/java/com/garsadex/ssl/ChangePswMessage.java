// Stand-in for the VPN SDK's ChangePswMessage.
package com.garsadex.ssl;

public class ChangePswMessage extends BaseMessage
{
    public String policyMsg;
}
