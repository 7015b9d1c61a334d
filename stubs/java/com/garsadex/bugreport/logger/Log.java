// Stand-in for the VPN SDK's logger: writes to android.util.Log.
package com.garsadex.bugreport.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Log
{
    private Log()
    {
    }

    public static void debug(String tag, String msg)
    {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        android.util.Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t)
    {
        android.util.Log.i(tag, msg, t);
    }

    public static void warn(String tag, String msg)
    {
        android.util.Log.w(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        android.util.Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t)
    {
        android.util.Log.e(tag, msg, t);
    }

    public static String getExceptionContent(Throwable t)
    {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getTimestamp()
    {
        return " [" + new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + "]";
    }
}
