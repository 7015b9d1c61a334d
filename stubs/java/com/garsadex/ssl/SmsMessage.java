// Stand-in for the VPN SDK's SmsMessage.
package com.garsadex.ssl;

public class SmsMessage extends BaseMessage
{
    public String phoneNum;

    public int countDown;
}
