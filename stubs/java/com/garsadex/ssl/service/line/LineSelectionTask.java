// Stand-in for the VPN SDK's line selection: the stand-in has one line per address, so selecting
// checks the address and resolves its host to an IPv4 address.
package com.garsadex.ssl.service.line;

import com.garsadex.ssl.LineSelectionModel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class LineSelectionTask implements Runnable
{
    public enum TaskType { CONNECT }

    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");

    private static final Pattern DOTTED = Pattern.compile("[0-9.]+");

    private final String mAddress;

    private final SelectLineCallback mCallback;

    public LineSelectionTask(String address, SelectLineCallback callback)
    {
        mAddress = address;
        mCallback = callback;
    }

    @Override
    public void run()
    {
        URL url;
        try
        {
            url = new URL(mAddress);
        }
        catch (MalformedURLException e)
        {
            mCallback.onSelectLineFailed(-1);
            return;
        }
        String host = url.getHost();
        int port = url.getPort() < 0 ? 443 : url.getPort();
        if (!"https".equals(url.getProtocol()) && !"http".equals(url.getProtocol()))
        {
            mCallback.onSelectLineFailed(-1);
            return;
        }
        boolean dotted = DOTTED.matcher(host).matches();
        if (!HOST.matcher(host).matches() || port > 65535 || (dotted && !isIpv4(host)))
        {
            mCallback.onSelectLineFailed(-4);
            return;
        }
        String ip;
        try
        {
            InetAddress address = InetAddress.getByName(host);
            if (!(address instanceof Inet4Address))
            {
                mCallback.onSelectLineFailed(-6);
                return;
            }
            ip = address.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            mCallback.onSelectLineFailed(-6);
            return;
        }
        if (Thread.currentThread().isInterrupted())
        {
            return;
        }
        LineResult result = new LineResult();
        result.selectUrl = url.getProtocol() + "://" + host + ":" + port;
        result.vpnAddress = ip + ":" + port;
        mCallback.onSelectLineSuccess(result, LineSelectionModel.getInstance().isChanged(mAddress, result));
    }

    private static boolean isIpv4(String host)
    {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4)
        {
            return false;
        }
        for (String part : parts)
        {
            if (part.isEmpty() || part.length() > 3 || Integer.parseInt(part) > 255)
            {
                return false;
            }
        }
        return true;
    }
}
