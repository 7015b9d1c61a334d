/*
 * Hosts the assist-layer tabs, which hold a single "recent" page backed by
 * LayerAssistManageRecentFragment. setLayerKey must run before onCreate, because onCreate creates
 * the child and copies the key into it; onCreateView then builds the pager adapter from that page
 * list. Showing the fragment again after it was hidden reloads the child's layer list.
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

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.utilPage.adapter.TabPagerAdapter;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LayerAssistManageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Pages for the pager, filled in onCreate and read by onCreateView, so the view cannot be
     * built before onCreate has run.
     */
    private List<Fragment> fragments;
    @BindView(R.id.recent_layer_act_tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.recent_layer_act_pager)
    ViewPager mViewPager;

    LayerAssistManageRecentFragment recentFragment;

    /**
     * Layer session key, left at "default" unless a non-empty key is supplied.
     */
    private String layerKey = "default";

    public void setLayerKey(String layerKey) {
        if (!StringUtil.isEmpty(layerKey))
            this.layerKey = layerKey;
    }

    public static LayerAssistManageFragment newInstance() {

        return new LayerAssistManageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();

        recentFragment = LayerAssistManageRecentFragment.newInstance();
        recentFragment.setLayerKey(layerKey);

        fragments.add(recentFragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isViewCreated keeps a show event that comes before onCreateView from triggering a
        // reload.
        if (isViewCreated() && !hidden) {
            reload();
        }
    }

    public void reload() {
        // The child may not be attached yet; loadLayerList also returns early until its view
        // exists.
        if (recentFragment.isAdded())
            recentFragment.loadLayerList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layer_assist_manage_frag, container, false);
        ButterKnife.bind(this, root);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.tab_title_recent));

        // The pages live in the child fragment manager, so the recent page's lifecycle follows
        // this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        // The listener callbacks below are empty, so page changes trigger no extra work.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(adapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager then rebuilds the tabs from the adapter's titles and keeps the
        // selected tab and page in step.
        mTabLayout.setTabsFromPagerAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
