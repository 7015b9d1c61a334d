// Stand-in for the VPN SDK's BaseMessage.
package com.garsadex.ssl;

public class BaseMessage
{
}
