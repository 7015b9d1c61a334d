/*
 * Shows a list of query results as pages in a ViewPager, with one result per page and a title and
 * "index / total" indicator. The host activity supplies closeIQuery through ActivityExecuter.
 * loadData fills the pager, or closes the panel when there is nothing to show. The close button
 * either closes the panel (full mode) or opens IQueryActivity for the current result (simple
 * mode).
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.utilPage.adapter.QueryAdapter;

import java.util.List;

public class IQueryResultFragment extends BaseFragment {

    ActivityExecuter activityExecuter;

    @BindView(R.id.i_query_result_title)
    TextView titleTextView;

    @BindView(R.id.i_query_page_info_layout)
    LinearLayout pageInfoLayout;

    @BindView(R.id.i_query_page_index)
    TextView indexTextView;

    @BindView(R.id.i_query_page_total)
    TextView totalTextView;

    @BindView(R.id.vp_guide_guide)
    ViewPager vp;

    public static IQueryResultFragment newInstance(){
        return new IQueryResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActivityExecuter, or this cast throws
        // ClassCastException.
        activityExecuter = (ActivityExecuter)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.i_query_result_frag, container, false);
        ButterKnife.bind(this, view);

        // isFullMode() picks the adapter's Full or Simple viewport; the same flag also decides
        // what the close button does.
        final QueryAdapter adapter = new QueryAdapter(getContext(), isFullMode() ? Config.IQueryViewPort.Full : Config.IQueryViewPort.Simple);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset 0 means the scroll has settled on a page, so the title and index are
                // refreshed then. Example: settling on position 2 shows "3".
                if(positionOffset == 0){
                    // 切换到另一页
                    QueryResult item = adapter.getDataItem(position);
                    if(item != null){
                        titleTextView.setText(item.getQueryTitle());
                    }
                    indexTextView.setText(String.valueOf(position + 1));
                }

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    /**
     * Needs onCreateView to have run first, since vp is only bound there. A null or empty list
     * asks the host to close the panel.
     */
    public void loadData(List<QueryResult> results){
        ((QueryAdapter)vp.getAdapter()).update(results);
        if(results == null || results.size() == 0){
            if(activityExecuter != null){
                activityExecuter.closeIQuery();
            }
        }else{
            vp.setCurrentItem(0,true);
            // With a single result the page indicator is hidden; with more it starts at "1" out of
            // the total.
            if(results.size() <= 1){
                pageInfoLayout.setVisibility(View.GONE);
            }else{
                pageInfoLayout.setVisibility(View.VISIBLE);
                indexTextView.setText(String.valueOf(1));
                totalTextView.setText(String.valueOf(results.size()));
            }
        }

    }

    @OnClick(R.id.i_query_result_close_btn)
    public void OnClick(View view){
        if(isFullMode()){
            // 关闭当前页
            if(activityExecuter != null){
                activityExecuter.closeIQuery();
            }
        }else{
            // 跳转到详情查看
            QueryResult item = ((QueryAdapter)vp.getAdapter()).getDataItem(vp.getCurrentItem());
            Intent intent = new Intent(getContext(), IQueryActivity.class);
            intent.putExtra("query_data", item);
            startActivity(intent);
        }
    }


    public interface ActivityExecuter{
        void closeIQuery();
    }
}
