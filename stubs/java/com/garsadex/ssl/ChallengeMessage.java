// Stand-in for the VPN SDK's ChallengeMessage.
package com.garsadex.ssl;

public class ChallengeMessage extends BaseMessage
{
    public String challengeMsg;
}
