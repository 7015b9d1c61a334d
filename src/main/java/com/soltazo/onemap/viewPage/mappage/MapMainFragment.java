/*
 * Map fragment that adds two optional floating widgets to the ones its parent sets up: a
 * follow-account button that opens a web page, and a panorama button backed by a list fetched from
 * the server. setupWidgets shows the follow button when its service URL is configured, then
 * requests the panorama list. Only a non-empty reply wires up the list adapter, the panorama
 * button and the shadow overlay. showPanoPanel and hidePanoPanel slide the list panel in and out
 * on the side given by isRightSide(), placing it at the top or bottom to match the footer menu's
 * anchoring. showCamera opens the camera screen after a short delay.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.GetPanoData;
import com.soltazo.onemap.bean.PanoData;
import com.soltazo.onemap.bean.widgets.WidgetBean;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.hik.CameraActivity;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.adapter.PanoListAdapter;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.commonkit.impl.AnimationPhaseListener;
import com.mitatro.onemap.commonkit.util.ScreenUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.List;

public class MapMainFragment extends OneMapMapMainFragment {

    @BindView(R.id.widget_pano) ImageButton widget_pano;
    @BindView(R.id.widget_cafe) ImageButton widget_cafe;
    @BindView(R.id.pano_shadow) ConstraintLayout panoShadow;
    @BindView(R.id.pano_layout) LinearLayout panoLayout;

    @BindView(R.id.pano_list_view) ListView panoList;

    /**
     * Created only once the panorama reply holds data; until then it stays null.
     */
    PanoListAdapter panoAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupWidgets(List<WidgetBean> widgets) {
        // The parent's widgets are set up first, then the extra ones are added.
        super.setupWidgets(widgets);

        // 关注公众号
        final String serviceUrl = GeDataCenterUtil.getServiceUrl("cafeH5Url");
        // An empty cafeH5Url leaves the button in its layout visibility with no click handler.
        if (!StringUtil.isEmpty(serviceUrl)) {
            widget_cafe.setVisibility(View.VISIBLE);
            widget_cafe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebActivity.startAct(getActivity(), "关注公众号", serviceUrl, true);
                }
            });
        }

        // 请求全景数据
        doHttpAsync(HttpInfo.Builder().setUrl(TargetConfig.PanoQueryUrl())
                .setRequestType(2).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    GetPanoData panoResult = info.getRetDetail(GetPanoData.class);
                    
                    // 如果全景数据正常
                    try {
                        // A null or empty data list adds no panorama entry.
                        if (panoResult.getData() != null && panoResult.getData().size() > 0) {
                            panoAdapter = new PanoListAdapter(getContext());
                            panoList.setAdapter(panoAdapter);
                            panoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    PanoData dataItem = panoAdapter.getItem(position);
                                    LogUtil.info(getContext(), "打开全景", dataItem.getLabel());

                                    String url = dataItem.getUrl();
                                    // The panel slides away, then the selected panorama opens in a
                                    // web page titled with its label.
                                    hidePanoPanel();
                                    startCommonWebAct(dataItem.getLabel(), url, "");
                                }
                            });
                            // The adapter is filled with the reply's items, and the click listener
                            // looks items up from it by position.
                            panoAdapter.updateList(panoResult.getData());

                            widget_pano.setVisibility(View.VISIBLE);
                            widget_pano.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtil.info(getContext(), "打开全景");
                                    showPanoPanel();
                                }
                            });

                            // Tapping the shadow area outside the list closes the panel.
                            panoShadow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hidePanoPanel();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {

            }
        });
    }

    /**
     * The panel's constraints inside panoShadow are rebuilt on every open, so a change of side or
     * footer position takes effect the next time the panel opens.
     */
    protected void showPanoPanel() {
        ConstraintSet applyConstraintSet = new ConstraintSet();
        applyConstraintSet.clone(panoShadow);

        // topToTop is -1, which means unset, when the footer menu is not anchored to a top edge;
        // this decides which edge the panel follows.
        int top = ((ConstraintLayout.LayoutParams)mapFooterMenuLayout.getLayoutParams()).topToTop;

        // Clearing first drops the anchors from the previous open, so only the edges set below
        // apply.
        applyConstraintSet.clear(R.id.pano_layout);

        // 优化贴靠的位置
        int panoSide = isRightSide() ? ConstraintSet.END : ConstraintSet.START;
        applyConstraintSet.constrainWidth(R.id.pano_layout, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyConstraintSet.constrainHeight(R.id.pano_layout, ViewGroup.LayoutParams.WRAP_CONTENT);
        // If the footer is anchored at the top, the panel sits 24dp below the shadow's top;
        // otherwise it sits 24dp above the shadow's bottom. In both cases it is 14dp in from the
        // chosen side, which is END when isRightSide() is true.
        if (top != -1) {
            applyConstraintSet.connect(R.id.pano_layout, ConstraintSet.TOP, R.id.pano_shadow, ConstraintSet.TOP,
                    ScreenUtil.dip2px(getContext(), 24));
            applyConstraintSet.connect(R.id.pano_layout, panoSide, R.id.pano_shadow, panoSide,
                    ScreenUtil.dip2px(getContext(), 14));
        } else {
            applyConstraintSet.connect(R.id.pano_layout, ConstraintSet.BOTTOM, R.id.pano_shadow, ConstraintSet.BOTTOM,
                    ScreenUtil.dip2px(getContext(), 24));
            applyConstraintSet.connect(R.id.pano_layout, panoSide, R.id.pano_shadow, panoSide,
                    ScreenUtil.dip2px(getContext(), 14));
        }
        // Constraints are applied before the shadow becomes visible, so the panel is already in
        // place when the slide-in starts.
        applyConstraintSet.applyTo(panoShadow);

        panoShadow.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(),
                isRightSide() ? R.anim.quick_slide_in_from_right : R.anim.quick_slide_in_from_left);
        panoLayout.startAnimation(animation);
    }

    /**
     * The shadow is hidden only in onAnimationEnd, so it stays visible while the panel slides out
     * toward its own side.
     */
    protected void hidePanoPanel() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                isRightSide() ? R.anim.quick_slide_out_to_right : R.anim.quick_slide_out_to_left);
        animation.setAnimationListener(new AnimationPhaseListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                panoShadow.setVisibility(View.GONE);
            }
        });
        panoLayout.startAnimation(animation);
    }

    /**
     * id and port must be decimal integers; otherwise Integer.parseInt throws
     * NumberFormatException before the toast and nothing is scheduled. The new Handler() uses the
     * calling thread's Looper, so this must be called from a thread that has one, and the launch
     * runs 300 ms later.
     */
    public void showCamera(String id, String address, String port, String user, String pwd, boolean canOpt) {
        int cid = Integer.parseInt(id);
        int iport = Integer.parseInt(port);
        ToastUtil.show(getContext(), "摄像头加载中");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("ID", cid);
                intent.putExtra("ADDRESS", address);
                intent.putExtra("PORT", iport);

                intent.putExtra("USER", user);
                // Credentials go under the keys "USER" and "PSD", and canOpt under "CAN_OPT";
                // CameraActivity must read these same keys.
                intent.putExtra("PSD", pwd);

                intent.putExtra("CAN_OPT", canOpt);
                startActivity(intent);
            }
        }, 300);
    }
}
