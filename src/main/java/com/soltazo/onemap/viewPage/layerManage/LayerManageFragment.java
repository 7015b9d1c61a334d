/*
 * Hosts two pages for one layerKey, the full layer tree and the selected layers, in a tab bar and
 * pager, and reloads whichever page becomes selected. onCreate builds or recovers the two child
 * fragments and gives each the key before onCreateView hands them to the pager adapter. The clear
 * control empties the key's session and expand state, posts an event for each previously selected
 * layer plus a cache event, and reloads both pages. The fragment stays registered on the default
 * EventBus from onCreate until onDestroy.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.adapter.TabPagerAdapter;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LayerManageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.layer_manage_act_tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.layer_manage_act_pager)
    ViewPager mViewPager;

    /**
     * Text of the most recent MessageEvent received by onEveMain.
     */
    String message = "";

    /**
     * Page order matters: index 0 is allFragment and index 1 is selectedFragment, matching the
     * titles in onCreateView and the positions in onPageSelected.
     */
    private List<Fragment> fragments;
    LayerManageAllFragment allFragment;
    LayerManageSelectedFragment selectedFragment;
    private String layerKey = "default";
    private Unbinder unbinder;


    public void setLayerKey(String layerKey) {
        if (!StringUtil.isEmpty(layerKey))
            this.layerKey = layerKey;
    }

    public static LayerManageFragment newInstance() {
        return new LayerManageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is kept over a recreation, which calls no setter.
        if (savedInstanceState != null)
            setLayerKey(savedInstanceState.getString("layerKey"));

        // Registered here and unregistered in onDestroy, so events still arrive between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);

        fragments = new ArrayList<>();
        allFragment = LayerManageAllFragment.newInstance();
        allFragment.setLayerKey(layerKey);
        selectedFragment = LayerManageSelectedFragment.newInstance();
        selectedFragment.setLayerKey(layerKey);
        // After a recreation the pager shows the pages its child manager restored, not new ones.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof LayerManageAllFragment) {
                allFragment = (LayerManageAllFragment) child;
                allFragment.setLayerKey(layerKey);
            } else if (child instanceof LayerManageSelectedFragment) {
                selectedFragment = (LayerManageSelectedFragment) child;
                selectedFragment.setLayerKey(layerKey);
            }
        }
        fragments.add(allFragment);
        fragments.add(selectedFragment);


    }

    /**
     * allFragment.loadLayerList reaches its inflated layout when a list is returned, so that
     * child's view must exist before this runs.
     */
    public void reload() {
        allFragment.loadLayerList();
        selectedFragment.getSelectedDataList();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layer_manage_frag, container, false);
        unbinder = ButterKnife.bind(this, root);


        // Titles are added in the same order as the fragments list, so each tab labels its own
        // page.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.tab_title_all_layer));
        titles.add(getString(R.string.tab_title_selected_layer));
        // The child fragment manager owns the pages, which is why onCreate can find them there
        // again after a recreation.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);


        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(adapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);


        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same "layerKey" name.
        outState.putString("layerKey", layerKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; mTabLayout and mViewPager must not be used
        // after this until the view is recreated.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Delivered on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEveMain(MessageEvent mMessageEvent) {
        message = mMessageEvent.getMessage();

    }


    @OnClick({R.id.clear})
    public void onClick(View view) {

        LogUtil.info(getContext(), "清空图层");
        // The session is read before it is overwritten with an empty map, because its entries are
        // the layers to untick and announce.
        Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);
        GeDataCenterUtil.saveLayerSession(getContext(), layerKey, new HashMap<>());
        OneMapBaseApplication.getApplication().clearExpandStatus(layerKey);

        if (listMap != null && listMap.size() > 0) {
            for (String sel : listMap.keySet()) {
                Layer layer = listMap.get(sel);
                layer.setmChecked(false);
                // The event tag carries the key, for example "TreeNodeMsg_default" when layerKey
                // is left at its default.
                EventBus.getDefault().post(new MessageEvent(layer, "TreeNodeMsg_" + layerKey));
            }
        }

        EventBus.getDefault().post(new MessageEvent("", "ClearLayerCache"));

        // The pages reload only after the session and expand state are emptied, so neither picks
        // up the old selections or expansion.
        allFragment.loadLayerList();
        selectedFragment.getSelectedDataList();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions follow the order of the fragments list; any other position does nothing.
        if (position == 1)
            selectedFragment.getSelectedDataList();
        else if (position == 0)
            allFragment.loadLayerList();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Same two reloads as reload, but with the selected page first.
     */
    public void refreshData() {
        selectedFragment.getSelectedDataList();
        allFragment.loadLayerList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

}
