// Stand-in (stubs/, DESIGN §4) for the VPN SDK's BaseMessage.
package com.garsadex.ssl;

public class BaseMessage
{
}
