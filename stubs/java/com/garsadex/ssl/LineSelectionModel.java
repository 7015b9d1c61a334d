// Stand-in for the VPN SDK's line selection model: runs one selection task per task type on a
// worker thread and keeps the line selected for each address.
package com.garsadex.ssl;

import android.content.Context;

import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LineSelectionModel
{
    private static final LineSelectionModel INSTANCE = new LineSelectionModel();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Map<LineSelectionTask.TaskType, Future<?>> mTasks = new ConcurrentHashMap<>();

    private final Map<String, LineResult> mSelected = new ConcurrentHashMap<>();

    public static LineSelectionModel getInstance()
    {
        return INSTANCE;
    }

    /** The stand-in keeps its lines in memory, so it needs nothing from the context. */
    public void init(Context context)
    {
    }

    /** Selects the line for address on the worker thread; a task of the same type still pending is cancelled. */
    public void postLineSelectTask(String address, LineSelectionTask.TaskType type, SelectLineCallback callback, Object extra)
    {
        doCancelLineTask(type);
        mTasks.put(type, mExecutor.submit(new LineSelectionTask(address, callback)));
    }

    public void doCancelLineTask(LineSelectionTask.TaskType type)
    {
        Future<?> task = mTasks.remove(type);
        if (task != null)
        {
            task.cancel(true);
        }
    }

    /** Keeps the line selected for address; its gateway host becomes the VPN domain. */
    public boolean saveSelectInfo(String address, LineResult result)
    {
        if (address == null || result == null || result.selectUrl == null)
        {
            return false;
        }
        try
        {
            SystemConfiguration.getInstance().setVpnDomain(new URL(result.selectUrl).getHost());
        }
        catch (MalformedURLException e)
        {
            return false;
        }
        mSelected.put(address, result);
        return true;
    }

    public boolean isChanged(String address, LineResult result)
    {
        LineResult old = mSelected.get(address);
        return old == null || !result.selectUrl.equals(old.selectUrl) || !result.vpnAddress.equals(old.vpnAddress);
    }
}
