/*
 * Sends usage and diagnostic events to a remote log service. The public info and debug overloads
 * fill in defaults and all funnel into record. record gathers the user name, app version, device
 * model, system version, network state and the caller's url, params and remark into a map. It
 * wraps that map with the message and level in a LogBean and posts it as JSON to
 * Config.CommonLogUrl without waiting for the reply. The MSG_ constants are the message texts
 * callers pass to name the action being logged.
 */
package com.soltazo.onemap.util;

import android.content.Context;
import android.os.Build;

import com.soltazo.onemap.BuildConfig;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.LogBean;
import com.soltazo.onemap.config.Config;
import com.mitatro.onemap.commonkit.util.DeviceUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no state besides the message constants; each logging call builds and sends its own
 * request.
 */
public class LogUtil {

    //三维地图
    public static final String MSG_3D = "三维地图";
    //全图
    public static final String MSG_QT = "全图";
    //切换底图
    public static final String MSG_QHDT = "切换底图";
    //图层调序
    public static final String MSG_TCTX = "图层调序";
    //检查更新
    public static final String MSG_JCGX = "检查更新";
    //更新日志
    public static final String MSG_GXRZ = "更新日志";
    //消息中心
    public static final String MSG_XXZX = "消息中心";
    //退出登录
    public static final String MSG_TCDL = "退出登录";
    //系统帮助
    public static final String MSG_XTBZ = "系统帮助";
    //我的足迹
    public static final String MSG_WDZJ = "我的足迹";
    //离线下载
    public static final String MSG_LXXZ = "离线下载";
    //更多设置
    public static final String MSG_GDSZ = "更多设置";
    //招商阶段
    public static final String MSG_ZSJD = "招商阶段";
    //量测工具条
    public static final String MSG_LCGJT = "量测工具条";
    //标注
    public static final String MSG_BZ = "标注";
    //定位
    public static final String MSG_DW = "定位";
    //清空测量
    public static final String MSG_QKCL = "清空测量";
    //量测距离
    public static final String MSG_CLJL = "量测距离";
    //量测面积
    public static final String MSG_CLMJ = "量测面积";
    //量测坐标
    public static final String MSG_CLZB = "量测坐标";
    //房屋采集
    public static final String MSG_FWCJ = "房屋采集";
    //复制坐标
    public static final String MSG_FZZB = "复制坐标";
    //坐标定位
    public static final String MSG_ZBDW = "坐标定位";
    //快速查询
    public static final String MSG_KSCX = "快速查询";
    //快查列表定位
    public static final String MSG_KCLBDW = "快查列表定位";
    //快查记录
    public static final String MSG_KCJL = "快查记录";
    //i查询
    public static final String MSG_ICX = "i查询";
    //清理图层
    public static final String MSG_QLTC = "清理图层";
    //清理缓存
    public static final String MSG_QLHC = "清理缓存";
    //清理工具
    public static final String MSG_QLGJ = "清理工具";
    //清理全部
    public static final String MSG_QLQB = "清理全部";
    //关于我们
    public static final String MSG_GYWM = "关于我们";
    //设置
    public static final String MSG_SZ = "设置";
    //修改密码
    public static final String MSG_XGMM = "修改密码";
    //用户登录
    public static final String MSG_YHDL = "用户登录";
    //注销VPN
    public static final String MSG_ZXVPN = "注销VPN";

    //打开动态图
    public static final String MSG_DKDTT = "打开动态图";
    //关闭图层
    public static final String MSG_GBTC = "关闭图层";
    //添加主题
    public static final String MSG_TJZT = "添加主题";
    //全息图图则
    public static final String MSG_QXTTZ = "全息图图则";
    //小化工企业排查
    public static final String MSG_XHGQY = "小化工企业排查";
    //打开全景
    public static final String MSG_DKQJ = "打开全景";
    //打开全息图
    public static final String MSG_DKQXT = "打开全息图";
    //网格巡查
    public static final String MSG_WGXC = "网格巡查";
    //移动巡查
    public static final String MSG_YDXC = "移动巡查";
    //断面监测
    public static final String MSG_DMJC = "断面监测";
    //数据维护
    public static final String MSG_SJWH = "数据维护";
    //隐藏图例
    public static final String MSG_YCTL = "隐藏图例";
    //透明度调整
    public static final String MSG_TMDTZ = "透明度调整";
    //显示图例
    public static final String MSG_XSTL = "显示图例";
    //巡查打卡
    public static final String MSG_XCDK = "巡查打卡";
    //展开工具
    public static final String MSG_ZKGJ = "展开工具";
    //收起工具
    public static final String MSG_SQGJ = "收起工具";
    //打开图层
    public static final String MSG_DKTC = "打开图层";
    //疫情防控
    public static final String MSG_YQFK = "疫情防控";
    //标注记录
    public static final String MSG_BZJL = "标注记录";
    //清空图层
    public static final String MSG_QKTC = "清空图层";
    //黄牌预警
    public static final String MSG_HPYJ = "黄牌预警";
    //清空足迹
    public static final String MSG_QKZJ = "清空足迹";
    //撤销测量
    public static final String MSG_CXCL = "撤销测量";


    /**
     * Short form: url and params are sent as empty strings and remark as null, leaving only the
     * message and the level "Info".
     */
    public static void info(Context context, String message) {
        info(context, message, "", "", null);
    }

    /**
     * The extra argument lands in the params field, not in url; for example info(ctx, MSG_YHDL,
     * "自动登录") sends params "自动登录" with an empty url.
     */
    public static void info(Context context, String message, String param) {
        info(context, message, "", param, null);
    }

    /**
     * Full form; tags the event with level "Info" and hands every argument to record unchanged.
     */
    public static void info(Context context, String message, String url, String params, String remark) {
        record(context, "Info", message, url, params, remark);
    }

    /**
     * Same defaults as the two-argument info, but the event is tagged "Debug".
     */
    public static void debug(Context context, String message) {
        debug(context, message, "", "", null);
    }

    /**
     * As with info, the third argument becomes the params field.
     */
    public static void debug(Context context, String message, String param) {
        debug(context, message, "", param, null);
    }

    public static void debug(Context context, String message, String url, String params, String remark) {
        record(context, "Debug", message, url, params, remark);
    }

    /**
     * Returns at once because the POST is enqueued on OkHttp's dispatcher, so a caller on the main
     * thread does not block, and no send failure ever reaches the caller.
     */
    private static void record(final Context context, String level, String message, String url, String params, String remark) {
        final HashMap<String, Object> ext = new HashMap<String, Object>();

        // The user name is read from the application singleton at the moment of the call, so it
        // reflects whoever is logged in then.
        ext.put("appid", "YOUR_APP_ID");
        ext.put("username", OneMapBaseApplication.baseApplication.getUserName());
        ext.put("client_ip", "");
        ext.put("url", url);
        ext.put("params", params);
        ext.put("product", "MT");
        ext.put("release", 1);
        // Multi-part fields are joined with "|" so the server receives one string per key; device
        // becomes "android|pad" on a tablet and "android|phone" otherwise.
        ext.put("product_version", StringUtil.join(new String[]{BuildConfig.VERSION_NAME}, "|"));
        ext.put("device", StringUtil.join(new String[]{"android", DeviceUtil.isPad(context) ? "pad" : "phone"}, "|"));
        ext.put("device_version", StringUtil.join(new String[]{DeviceUtil.getModel(), DeviceUtil.getSystemVersion()}, "|"));
        // remark packs five values in fixed order: device unique id, network state enum name,
        // Build.FINGERPRINT, the caller's remark, then a fixed package string.
        ext.put("remark", StringUtil.join(new String[]{DeviceUtil.getUniqueId(context),
                DeviceUtil.getNetworkState(context).name(), Build.FINGERPRINT,
                remark, "com.geone.qipsmartplan"}, "|"));

        // LogBean carries the message, the level, a fixed source tag and the ext map; JsonUtil
        // turns the whole bean into the request body.
        LogBean bean = new LogBean(message, level, "log_web", ext);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body =
                RequestBody.create(mediaType, JsonUtil.toJson(bean));
        Request request = new Request.Builder().url(Config.CommonLogUrl).post(body).build();
        OkHttpClient client = new OkHttpClient();
        // Both callbacks run on an OkHttp background thread, not on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed send is only printed; the event is dropped and not retried.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, but the response must be closed to release its
                // connection.
                response.close();
            }
        });
    }


}
