/*
 * Downloads offline layer packages in a started service, with one OkHttp call for each non-cancel
 * intent, and reports the outcome with broadcasts. onStartCommand either cancels the call stored
 * under a layer id or builds a client whose network interceptor wraps the response body in
 * DownloadResponseBody, so reading that body calls loading, which broadcasts progress. The
 * callback streams the body into a temporary file; complete then renames it, records the Offline
 * entry through GeDataCenterUtil and broadcasts completion, while failures broadcast DownloadFail.
 * The static taskList is shared with hasTask and with onDestroy, which cancels every stored call.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.layers.Offline;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.mitatro.onemap.commonkit.util.FileUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Acts as its own LayerDownloadListener: DownloadResponseBody reports to it, but only loading and
 * complete do anything, while start, loadfail and fail are empty.
 */
public class LayerDownloadService extends Service implements LayerDownloadListener {
    /**
     * Running downloads keyed by layer id. The map is static, so it is shared by every instance of
     * this service, and concurrent, since the callback threads remove entries while the main thread
     * reads it. A second download for the same id replaces the earlier entry.
     */
    private static ConcurrentHashMap<String, Call> taskList = new ConcurrentHashMap<String, Call>();

    @Override
    public void start(long length) {

    }

    @Override
    public void loading(String layerId, int progress) {
        // Progress is a whole percentage computed in DownloadResponseBody; receivers tell
        // downloads apart by the layer id extra.
        Intent intent = new Intent();
        intent.setAction(Config.LayerDownload.Broadcast.DownloadProcess);
        intent.putExtra(Config.LayerDownload.Broadcast.BroadcastProgress, progress);
        intent.putExtra(Config.LayerDownload.Broadcast.BroadcastLayerId, layerId);
        sendBroadcast(intent);
    }

    @Override
    public void complete(Offline offline, String path) {
        String layerId = offline.getLayerId();

        // complete runs on the OkHttp callback thread, which has no Looper, so the toast is shown
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(LayerDownloadService.this, R.string.msg_layer_download_success);
            }
        });
        // The finished file is named by the layer id plus Config.LayerDownload.Suffix, replacing
        // the temporary DownloadingSuffix name. The path is set on the Offline before
        // AppendOfflineData, so the stored record holds the final path.
        String newName = layerId + Config.LayerDownload.Suffix;
        String newpath = Config.GetTpkDownloadPath(newName);

        offline.setLocalLayerPath(newpath);

        FileUtil.renameFile(path, newpath, true);
        GeDataCenterUtil.AppendOfflineData(this, layerId, offline);
        //发送广播
        Intent intent = new Intent();
        // Sent only after the record is stored, so a receiver that reads the offline data on this
        // broadcast finds the new layer.
        intent.setAction(Config.LayerDownload.Broadcast.DownloadComplete);
        intent.putExtra(Config.LayerDownload.Broadcast.BroadcastLayerId, layerId);
        intent.putExtra(Config.LayerDownload.Broadcast.BroadcastLocalLocation, newpath);
        sendBroadcast(intent);
    }

    /**
     * Tells the download screen that the package of this layer failed to download.
     */
    private void downloadFail(String layerId) {
        Intent intent = new Intent();
        intent.setAction(Config.LayerDownload.Broadcast.DownloadFail);
        intent.putExtra(Config.LayerDownload.Broadcast.BroadcastLayerId, layerId);
        sendBroadcast(intent);
    }

    @Override
    public void loadfail(String errormsg) {

    }

    @Override
    public void fail(int code, String message) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start intents, one per
        // download or cancel request.
        return null;
    }

    // service生命周期
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 判断是否还有进行中的任务
     */
    public static boolean hasTask() {
        // Returns true if any tracked call is not cancelled. onResponse and onFailure remove
        // entries once the file write finishes or the download fails.
        for (String key : taskList.keySet()) {
            // A callback thread may have removed the key since keySet was read, hence the null
            // check.
            Call call = taskList.get(key);
            if (call != null && !call.isCanceled()) {
                // 有正在进行的任务
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed passes no intent; there is nothing to resume.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        // A cancel intent needs only the layer id; an id with no stored call does nothing.
        Boolean isCancel = intent.getBooleanExtra(Config.LayerDownload.Service.IsCancel, false);
        if (isCancel) {
            String id = intent.getStringExtra(Config.LayerDownload.Service.LayerId);
            Call entity = taskList.get(id);
            if (entity != null) {
                // Cancellation reaches the callback as an IOException, which leads to the
                // DownloadFail broadcast.
                entity.cancel();
            }
        } else {
            String url = intent.getStringExtra(Config.LayerDownload.Service.Url);

            // The Offline record arrives as a Serializable extra; its layer id keys the task map,
            // the progress broadcasts and the temporary file name.
            final Offline offline = (Offline) intent.getSerializableExtra(Config.LayerDownload.Service.Offline);

            Request request = new Request.Builder().url(url).build();

            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    // Wrapping at the network level makes every byte the callback reads pass
                    // through DownloadResponseBody, which counts it for progress.
                    return originalResponse.newBuilder().body(new DownloadResponseBody(originalResponse, offline.getLayerId(), LayerDownloadService.this)).build();
                }
            };
            OkHttpClient.Builder dlOkhttp = new OkHttpClient.Builder().addNetworkInterceptor(interceptor);

            Call call = dlOkhttp.build().newCall(request);
            // Stored before enqueue, so a cancel intent or hasTask can see the call even before
            // the request starts.
            taskList.put(offline.getLayerId(), call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The two-argument remove drops the entry only if it still maps to this call,
                    // so a newer download for the same layer stays in place.
                    taskList.remove(offline.getLayerId(), call);
                    e.printStackTrace();
                    downloadFail(offline.getLayerId());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // An error status (404, 500, ...) is a failed download, not the layer file.
                    if (!response.isSuccessful()) {
                        response.close();
                        // Routing through onFailure reuses its cleanup and broadcast; the HTTP
                        // code ends up only in the printed stack trace.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // A body with a declared length of zero returns here before any file is opened
                    // and sends no broadcast.
                    if (response.body().contentLength() == 0) return;
                    InputStream is = null;
                    // 8 KiB copy buffer; each fill reads through the forwarding source, which is
                    // where progress is counted.
                    byte[] buff = new byte[1024 * 8];
                    RandomAccessFile randomAccessFile = null;
                    BufferedInputStream bis = null;
                    try {
                        is = response.body().byteStream();
                        bis = new BufferedInputStream(is);

                        // The body is written under the temporary DownloadingSuffix name until it
                        // has all arrived; complete then renames the file.
                        File file = new File(Config.GetTpkDownloadPath(offline.getLayerId() + Config.LayerDownload.DownloadingSuffix));
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        randomAccessFile.seek(0);
                        int len;
                        while ((len = bis.read(buff)) != -1) {
                            randomAccessFile.write(buff, 0, len);
                        }
                        // Removed before complete, so hasTask already treats this layer as
                        // finished when the completion broadcast arrives.
                        taskList.remove(offline.getLayerId());
                        complete(offline, String.valueOf(file.getAbsoluteFile()));
                    } catch (Exception e) {
                        // Any error, including the IOException from a cancelled call, drops the
                        // task without calling complete and reports the failure.
                        taskList.remove(offline.getLayerId());
                        e.printStackTrace();
                        downloadFail(offline.getLayerId());
                    } finally {
                        // Closes the three streams in turn; an exception from one close skips the
                        // ones after it.
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // service的销毁
    @Override
    public void onDestroy() {
        // Cancels every stored call, including calls started by other intents, because the map is
        // static.
        for (String key : taskList.keySet()) {
            Call call = taskList.get(key);
            if (call != null)
                call.cancel();
        }
        taskList.clear();
        super.onDestroy();
    }

    /**
     * Response body that takes its type and length from the original and counts bytes as they are
     * read, reporting progress for one layer to the listener.
     */
    public class DownloadResponseBody extends ResponseBody {
        private Response originalResponse;
        private LayerDownloadListener downloadListener;
        private String layerId;
        /**
         * Added to the byte count in the percentage; nothing here sets it above 0, so counting
         * starts at the body's first byte.
         */
        private long oldPoint = 0;

        public DownloadResponseBody(Response originalResponse, String layerId, LayerDownloadListener downloadListener) {
            this.originalResponse = originalResponse;
            this.downloadListener = downloadListener;
            this.lastUpdateTime = new Date();
            this.layerId = layerId;
        }

        @Override
        public MediaType contentType() {
            return originalResponse.body().contentType();
        }

        @Override
        public long contentLength() {
            return originalResponse.body().contentLength();
        }

        /**
         * Time of the last progress report, first set in the constructor, so the first report
         * comes only after 500 ms have passed since the body was wrapped.
         */
        private Date lastUpdateTime;

        @Override
        public BufferedSource source() {
            // Each call to source wraps the original source anew, with its own byte counter
            // starting at zero.
            return Okio.buffer(new ForwardingSource(originalResponse.body().source()) {
                private long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                    Date now = new Date(); // 当前时间

                    // Milliseconds since the last report; at most one progress broadcast goes out
                    // per 500 ms.
                    int s = (int) (now.getTime() - lastUpdateTime.getTime());
                    if (s >= 500) { // 只有超过500毫秒才更新
                        lastUpdateTime = now;

                        if (downloadListener != null) {
                            // Example: 5,000,000 bytes read of a 20,000,000-byte body gives
                            // 5,000,000 × 100.0 / 20,000,000 = 25. The last chunks may fall inside
                            // the 500 ms window, so the final reported value can be below 100, and
                            // the completion broadcast follows instead.
                            downloadListener.loading(layerId, (int) ((totalBytesRead + oldPoint) * 100.0 / originalResponse.body().contentLength()));
                        }
                    }
                    return bytesRead;
                }
            });
        }
    }
}
