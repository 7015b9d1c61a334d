package com.soltazo.onemap.viewPage.layerManage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.GetLayerResult;
import com.soltazo.onemap.util.GeDataCenterUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import onemapsrv.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The state the layer screens start from, made from the stand-in server as the app makes it: the
 * login and the map module's reply through TestBackend, and the layer module's catalogue in
 * layers.json (its "移动端" root unwrapped). Also records the EventBus messages.
 */
public class LayerFixture {
    public final StandInServer server = TestBackend.start();
    public final List<MessageEvent> events = new ArrayList<>();

    public LayerFixture(Context ctx) {
        TestBackend.login(ctx, "zhangwei", "Plan2024");
        GetLayerResult layers = OkHttpUtil.getDefault().doSync(HttpInfo.Builder()
                .setUrl(GeDataCenterUtil.getModuleUrl(ctx, "layer")).setRequestType(2).build()).getRetDetail(GetLayerResult.class);
        if (layers.getData().getLayer().size() == 1 && "移动端".equals(layers.getData().getLayer().get(0).getName()))
            layers.getData().setLayer(layers.getData().getLayer().get(0).getLayer());
        GeDataCenterUtil.save(ctx, "layers.json", JsonUtil.toJson(layers));
        TestBackend.saveMapConfig(ctx);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
        TestBackend.stop(server);
    }

    /** Lays the list out and returns the texts of the view with that id in each row. */
    public static List<String> texts(RecyclerView rv, int id) {
        layout(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            texts.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Runs what is queued and lays the list out tall enough for every row. */
    public static void layout(RecyclerView rv) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
    }

    public static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static List<String> titles(RecyclerView rv) {
        return texts(rv, R.id.rv_item_tree_title);
    }
}
