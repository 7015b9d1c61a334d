// Stand-in (stubs/, DESIGN §4) for the VPN SDK's ChangePswMessage.
package com.garsadex.ssl;

public class ChangePswMessage extends BaseMessage
{
    public String policyMsg;
}
