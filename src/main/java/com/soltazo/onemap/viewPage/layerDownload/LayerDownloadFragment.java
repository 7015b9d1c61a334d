/*
 * Shows offline map layers in one list, split into a downloaded group and a not-downloaded group,
 * each headed by a collapsible title row, and lets the user start, stop or delete layer downloads.
 * loadLayers builds the full row list from stored offline records and the layer catalogue, keeps
 * it in masterList and hands it to the adapter, which holds only the rows currently shown. Changes
 * work on a deep copy of the shown rows, which is passed to update so DiffUtil can compare old
 * against new. Start and stop clicks go to LayerDownloadService as intents, and its progress,
 * failure and completion broadcasts come back through downloadReceiver.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.bean.LayerDown.LayerDownloadData;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.layers.Offline;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.mitatro.onemap.commonkit.util.DateTimeUtil;
import com.mitatro.onemap.commonkit.util.FileUtil;
import com.mitatro.onemap.commonkit.util.ScreenUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LayerDownloadFragment extends BaseFragment {
    /**
     * 数据集合
     */
    private List<LayerDownloadData> masterList;

    /**
     * Created in onCreate before any view exists, so loadLayers and broadcasts can fill it whether
     * or not the RecyclerView is attached yet.
     */
    private LayerDownloadListAdapter mAdapter;

    @BindView(R.id.layer_download_list)
    RecyclerView mDownloadList;

    /**
     * 广播接收器,接受图层下载状态改变信息
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String layerId = intent.getStringExtra(Config.LayerDownload.Broadcast.BroadcastLayerId);

            boolean isChanged = false;

            // A deep copy is needed because DiffUtil in update compares the adapter's current list
            // with the new one; editing the adapter's own rows would leave both sides equal and
            // nothing would redraw.
            List<LayerDownloadData> mLayerDownloadDataList = SystemUtil.deepCopy(mAdapter.getData());

            // Only the three actions registered in onCreate are handled; any other action leaves
            // isChanged false and changes nothing.
            switch (action) {
                case Config.LayerDownload.Broadcast.DownloadProcess:
                    int progress = intent.getIntExtra(Config.LayerDownload.Broadcast.BroadcastProgress, 0);
                    for (LayerDownloadData data : mLayerDownloadDataList) {
                        Offline offline = data.getOffline();
                        if (offline == null)
                            continue;
                        // The matching row without a local path is the not-yet-downloaded entry,
                        // while a downloaded copy of the same layer, which has a path, is left
                        // alone, and only the first match changes. E.g. progress 40 on a row
                        // showing 30 makes DiffUtil report a content change, so only that row
                        // rebinds with its bar at 40.
                        if (offline.getLocalLayerPath() == null && offline.getLayerId().equals(layerId)) {
                            isChanged = true;
                            data.getOffline().setDownloading(true);
                            data.getOffline().setProgress(progress);
                            break;
                        }
                    }


                    if (isChanged) {
                        update(mLayerDownloadDataList);
                    }
                    break;
                case Config.LayerDownload.Broadcast.DownloadFail:
                    for (LayerDownloadData data : mLayerDownloadDataList) {
                        Offline offline = data.getOffline();
                        if (offline == null)
                            continue;
                        if (offline.getLocalLayerPath() == null && offline.getLayerId().equals(layerId)) {
                            isChanged = true;
                            offline.setDownloading(false);
                            // With downloading false the row falls into the start-button branch of
                            // onBindViewHolder, and progress -1 clears the old value.
                            offline.setProgress(-1);
                            offline.setLocalLayerPath(null);
                            offline.setStopTag(true);
                            break;
                        }
                    }
                    break;
                case Config.LayerDownload.Broadcast.DownloadComplete:
                    // existDoneData remembers a row with the same layer id that already has a
                    // local path, that is an older downloaded version; it is only found when that
                    // row comes before the not-downloaded one, which is the order loadLayers
                    // builds.
                    LayerDownloadData existDoneData = null;
                    String path = intent.getStringExtra(Config.LayerDownload.Broadcast.BroadcastLocalLocation);
                    for (LayerDownloadData data : mLayerDownloadDataList) {
                        Offline offline = data.getOffline();
                        if (offline == null)
                            continue;
                        if (!offline.getLayerId().equals(layerId))
                            continue;
                        if (offline.getLocalLayerPath() != null) {
                            existDoneData = data;
                        } else {
                            isChanged = true;
                            offline.setDownloading(false);
                            offline.setLocalLayerPath(path);
                            offline.setStopTag(true);
                            // 删除最新状态，准备置于已下载图层中
                            mLayerDownloadDataList.remove(data);
                            // With an older downloaded row present, that row takes over the new
                            // Offline and the not-downloaded row is gone; otherwise the row moves
                            // to index 1, directly after index 0, which is the downloaded title in
                            // the order loadLayers builds.
                            if (existDoneData != null) {
                                existDoneData.setOffline(offline);
                            } else {
                                mLayerDownloadDataList.add(1, data);
                            }
                            break;
                        }
                    }
                    break;
            }
            // Every case that changed a row ends here, and masterList is rebuilt from the new rows
            // so a collapsed group still has its hidden rows for the next expand.
            if (isChanged) {
                update(mLayerDownloadDataList);
                masterList = withHidden(mLayerDownloadDataList);
            }
        }

    };


    /**
     * Receives clicks from adapter rows; every position is a position in the shown list, not in
     * masterList.
     */
    private LayerDownloadListAdapter.OnListItemClickListener mOnListItemClickListener = new LayerDownloadListAdapter.OnListItemClickListener() {
        /**
         * TITLE被点击事件
         * @param title    group内部的文字
         * @param expand   group是否展开
         * @param position 所处item位置
         */
        @Override
        public void onTitleClick(String title, boolean expand, int position) {
            // Split the layer rows of masterList by whether they carry a local path; title rows,
            // recognised by a non-null title, are skipped.
            List<LayerDownloadData> layerDownloaded = new ArrayList();
            List<LayerDownloadData> layerNotDownloaded = new ArrayList();
            Iterator<LayerDownloadData> iterator = masterList.iterator();
            while (iterator.hasNext()) {
                LayerDownloadData entry = iterator.next();
                if (entry.getTitle() == null) {
                    if (entry.getOffline() != null && entry.getOffline().getLocalLayerPath() != null) {
                        layerDownloaded.add(entry);
                    } else {
                        layerNotDownloaded.add(entry);
                    }
                }
            }
            List<LayerDownloadData> rows = SystemUtil.deepCopy(mAdapter.getData());
            // The flag is flipped on the copy, so DiffUtil sees the header's expanded state change
            // and rebinds it with the other arrow.
            rows.get(position).setExpanded(!expand);
            // The group is told by the header text starting with the same label string loadLayers
            // used for that title.
            if (title.startsWith(getString(R.string.label_layer_download_already))) {
                if (expand) {
                    Iterator<LayerDownloadData> layerDownloadedIt = layerDownloaded.iterator();
                    while (layerDownloadedIt.hasNext()) {
                        LayerDownloadData layerDownloadedData = layerDownloadedIt.next();
                        Iterator<LayerDownloadData> rowIt = rows.iterator();
                        while (rowIt.hasNext()) {
                            LayerDownloadData row = rowIt.next();
                            // Collapsing drops each shown layer row whose id matches a downloaded
                            // entry and which itself has a path; the title check comes first
                            // because the title rows built in loadLayers get no Offline.
                            if (row.getTitle() == null && row.getOffline().getLocalLayerPath() != null && row.getOffline().getLayerId().equals(layerDownloadedData.getOffline().getLayerId())) {
                                rowIt.remove();
                            }
                        }
                    }
                } else {
                    // Expanding inserts the group's rows straight after the header, e.g. a header
                    // at 0 with two downloaded layers puts them at positions 1 and 2.
                    int currentPosition = position + 1;
                    Iterator<LayerDownloadData> it = layerDownloaded.iterator();
                    while (it.hasNext()) {
                        LayerDownloadData entry = it.next();
                        rows.add(currentPosition, entry);
                        currentPosition++;
                    }
                }
            } else if (title.startsWith(getString(R.string.label_layer_download_notyet))) {
                if (expand) {
                    Iterator<LayerDownloadData> layerNotDownloadedIt = layerNotDownloaded.iterator();
                    while (layerNotDownloadedIt.hasNext()) {
                        LayerDownloadData layerNotDownloadedData = layerNotDownloadedIt.next();
                        Iterator<LayerDownloadData> rowIt = rows.iterator();
                        while (rowIt.hasNext()) {
                            LayerDownloadData row = rowIt.next();
                            // The same collapse, limited to rows without a local path, so a
                            // downloaded copy of a layer with the same id stays visible in the
                            // other group.
                            if (row.getTitle() == null && row.getOffline().getLocalLayerPath() == null && row.getOffline().getLayerId().equals(layerNotDownloadedData.getOffline().getLayerId())) {
                                rowIt.remove();
                            }
                        }
                    }
                } else {
                    int currentPosition = position + 1;
                    Iterator<LayerDownloadData> it = layerNotDownloaded.iterator();
                    while (it.hasNext()) {
                        LayerDownloadData entry = it.next();
                        rows.add(currentPosition, entry);
                        currentPosition++;
                    }
                }
            }

            // masterList is not touched here; it still holds every row, which is what the next
            // expand reads.
            mAdapter.update(rows);

        }

        /**
         * 开始按钮被点击事件
         * @param position     所处item位置
         */
        @Override
        public void onDownloadClick(int position) {
            // The stop tag is cleared on the adapter's own row and update is not called, so
            // nothing is redrawn here; the row changes only when a later update, such as one from
            // downloadReceiver, alters it.
            LayerDownloadData data = mAdapter.getData().get(position);
            data.getOffline().setStopTag(false);

            String url = data.getOffline().getUrl();

            // The service receives the URL and the whole Offline record as extras, so Offline has
            // to be a type putExtra accepts, Parcelable or Serializable.
            Intent intent = new Intent(getContext(), LayerDownloadService.class);
            intent.putExtra(Config.LayerDownload.Service.Url, url);
            intent.putExtra(Config.LayerDownload.Service.Offline, data.getOffline());
            getContext().startService(intent);
        }

        /**
         * 停止按钮被点击事件
         * @param position     所处item位置
         */
        @Override
        public void onCancelClick(int position) {
            List<LayerDownloadData> mLayerDownloadDataList = SystemUtil.deepCopy(mAdapter.getData());
            // Positions outside the shown list, such as NO_POSITION (-1) from a holder that is
            // being removed, are ignored.
            if (position > -1 && position < mLayerDownloadDataList.size()) {
                LayerDownloadData data = mLayerDownloadDataList.get(position);
                Offline offline = data.getOffline();
                // Only a row that is currently downloading can be cancelled; any other row returns
                // without sending an intent.
                if (offline == null || !offline.isDownloading())
                    return;
                offline.setDownloading(false);
                offline.setProgress(-1);
                offline.setLocalLayerPath(null);
                offline.setStopTag(true);

                Intent intent = new Intent(getContext(), LayerDownloadService.class);
                intent.putExtra(Config.LayerDownload.Service.Url, offline.getUrl());
                intent.putExtra(Config.LayerDownload.Service.LayerId, offline.getLayerId());
                // The cancel request goes to the same service with IsCancel set, naming the
                // download by its URL and layer id.
                intent.putExtra(Config.LayerDownload.Service.IsCancel, true);
                getContext().startService(intent);

                update(mLayerDownloadDataList);
                masterList = withHidden(mLayerDownloadDataList);
            }
        }

        /**
         * 删除按钮被点击事件
         * @param position     所处item位置
         */
        @Override
        public void onDeleteClick(int position) {
            List<LayerDownloadData> mLayerDownloadDataList = SystemUtil.deepCopy(mAdapter.getData());
            if (position > -1 && position < mLayerDownloadDataList.size()) {
                LayerDownloadData data = mLayerDownloadDataList.get(position);
                Offline offline = data.getOffline();
                // Only downloaded rows, those with a local path, are deleted; for any other row
                // update still runs with an unchanged copy, which DiffUtil reports as no change.
                if (offline != null && offline.getLocalLayerPath() != null) {

                    // 文件删除
                    FileUtil.deleteFile(offline.getLocalLayerPath());
                    GeDataCenterUtil.RemoveOfflineData(getContext(), offline.getLayerId());

                    offline.setDownloading(false);
                    offline.setProgress(-1);
                    offline.setLocalLayerPath(null);
                    offline.setStopTag(false);

                    mLayerDownloadDataList.remove(position);
                    // If another row still has this layer id, such as a newer version waiting in
                    // the not-downloaded group, the deleted row is simply dropped; otherwise it is
                    // appended at the end of the list, which loadLayers makes the not-downloaded
                    // group.
                    boolean listed = false;//添加到未下载列表
                    for (LayerDownloadData item : mLayerDownloadDataList) {
                        if (item.getOffline() == null)
                            continue;
                        if (item.getOffline().getLayerId().equals(offline.getLayerId())) {
                            listed = true;
                        }
                    }
                    if (!listed) {
                        mLayerDownloadDataList.add(data);
                    }
                }
            }
            update(mLayerDownloadDataList);
            masterList = withHidden(mLayerDownloadDataList);
        }
    };


    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public LayerDownloadFragment() {

    }

    public static LayerDownloadFragment newInstance() {
        return new LayerDownloadFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.LayerDownload.Broadcast.DownloadProcess);
        filter.addAction(Config.LayerDownload.Broadcast.DownloadComplete);
        filter.addAction(Config.LayerDownload.Broadcast.DownloadFail);
        // Registered on the activity here and unregistered in onDestroy; broadcasts arrive on the
        // main thread after onCreate returns, by which time mAdapter is set.
        getActivity().registerReceiver(downloadReceiver, filter);

        // Starts with an empty list; loadLayers replaces it either at once or, under lazy loading,
        // when the fragment is first shown.
        mAdapter = new LayerDownloadListAdapter(getActivity(),new ArrayList<LayerDownloadData>(),mOnListItemClickListener);

        //非延迟加载时立即加载图层
        if(!isLazyLoad())
            loadLayers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Under lazy loading every show rebuilds the list from storage, so collapse state is reset
        // and both groups come back expanded.
        super.onHiddenChanged(hidden);
        //延迟加载时在显示时加载图层
        if( isLazyLoad() && ! hidden )
            loadLayers();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取所有图层
     * 将相关信息封装到集合
     */
    private void loadLayers()
    {
        // Both groups start with their title row expanded, so the first shown list equals
        // masterList.
        masterList = new ArrayList();
        List<LayerDownloadData> layerDownloaded = new ArrayList();
        List<LayerDownloadData> layerNotDownloaded = new ArrayList();

        LayerDownloadData downloadedTitle = new LayerDownloadData();
        downloadedTitle.setTitle(getString(R.string.label_layer_download_already));
        downloadedTitle.setExpanded(true);

        LayerDownloadData notDownloadedTitle = new LayerDownloadData();
        notDownloadedTitle.setTitle(getString(R.string.label_layer_download_notyet));
        notDownloadedTitle.setExpanded(true);

        layerDownloaded.add(downloadedTitle);
        layerNotDownloaded.add(notDownloadedTitle);

        //获取底图、图层信息
        List<Layer> mBaseMapList = GeDataCenterUtil.getBaseMapList(getContext());
        List<Layer> mLayerList = GeDataCenterUtil.getLayerList(getContext());

        // The layer groups are wrapped under a root Layer so that searchTree, given an empty id,
        // collects every nested layer with an Offline in depth-first order, and these follow the
        // base maps.
        if( mLayerList != null) {

            Layer root = new Layer();
            root.setLayer(mLayerList);
            root.setId("root");
            List<Layer> flatList = new ArrayList<>();
            searchTree(root,"",flatList);
            if( flatList.size() > 0 ) {
                mBaseMapList.addAll( flatList );
            }
        }

        try {
            HashMap<String, Offline> offlineList = GeDataCenterUtil.GetOfflineData(getContext());

            //已下载图层的更新时间
            HashMap<String, String> readyCheckList = new HashMap<>();



            // A stored offline record counts as downloaded only when its local file still exists;
            // readyCheckList keeps that record's update time for the version check below.
            for (String key : offlineList.keySet()) {
                Offline offline = offlineList.get(key);
                String layerId = offline.getLayerId();
                // 是否存在
                if (FileUtil.existsFile(offline.getLocalLayerPath())) {
                    LayerDownloadData data = new LayerDownloadData();
                    data.setOffline(offline);
                    layerDownloaded.add(data);

                    readyCheckList.put(layerId, offline.getUpdateTime());
                }

            }


            for (Layer mLayer : mBaseMapList) {
                Offline offline = mLayer.getOffline();
                if (offline != null) {
                    String layerId = mLayer.getId();
                    //跳过已下载的同一版本
                    if (readyCheckList.containsKey(layerId) && readyCheckList.get(layerId).equals(offline.getUpdateTime())) {

                        continue;
                    }

                    LayerDownloadData data = new LayerDownloadData();
                    // The catalogue id is copied into the Offline because the receiver, the title
                    // handler and the diff callback all match rows by Offline.getLayerId().
                    offline.setLayerId(layerId);
                    // A missing label falls back to the first non-empty of the layer's label and
                    // name.
                    if (StringUtil.isEmpty(offline.getLabel())) {
                        offline.setLabel(StringUtil.firstNotEmpty(mLayer.getLabel(), mLayer.getName()));
                    }
                    data.setOffline(offline);
                    layerNotDownloaded.add(data);
                }

            }

            // Downloaded group first, then the rest; the receiver's insert at index 1 depends on
            // the downloaded title being first.
            masterList.addAll(layerDownloaded);
            masterList.addAll(layerNotDownloaded);

            update(masterList);
        }catch (Exception e)
        {
            // Any exception before the rows are added leaves masterList empty and shows a toast
            // instead of updating the list.
            ToastUtil.show(getContext(), R.string.msg_layer_download_load_error);
        }
    }

    /**
     * 递归循环查找离线图层
     * @param layer   如果layer不是离线图层，则继续递归
     * @param layerId 指定要找的图层，为空时，所有的实现离线的图层都加入list
     * @param list    如果遍历result为离线图层，则放在list中
     * @return 如果为true，说明在同级的循环中，后续的元素不再需要查找了
     */
    public boolean searchTree(Layer layer, String layerId, List<Layer> list) {
        // With an empty id an offline layer is added and its children are still searched; with a
        // given id a match is added and returns at once. E.g. root → [X(offline), Y →
        // [Z(offline)]]: an empty id collects X then Z, while id Z passes over X, adds Z and
        // returns true, which ends the loops in Y and in root.
        if (layer.getOffline() != null) {
            if (StringUtil.isEmpty(layerId)) {
                list.add(layer);
            } else if (layerId.equals(layer.getId())) {
                list.add(layer);
                return true;
            }
        }
        if (layer.getLayer() != null) {

            for (Layer result : layer.getLayer()) {
                boolean found = searchTree(result, layerId, list);
                if (found)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws, so the two calls must stay matched.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_download_frag, container, false);
        ButterKnife.bind(this, view);

        mDownloadList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The divider is 1 dp converted to pixels for the current screen.
        mDownloadList.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, ScreenUtil.dip2px(getActivity(), 1.0F), ContextCompat.getColor(getContext(), R.color.gray_eb)));
        // Change animations are turned off just below, so frequent progress updates redraw a row
        // in place instead of cross-fading it.
        mDownloadList.setAdapter(mAdapter);

        ((SimpleItemAnimator) mDownloadList.getItemAnimator()).setSupportsChangeAnimations(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Every list change goes through here, and callers must pass a list other than the adapter's
     * current one for DiffUtil to find differences.
     */
    public void update(List<LayerDownloadData> layerDownloadDataList) {

        mAdapter.update(layerDownloadDataList);
    }

    /**
     * The rows shown plus the rows a collapsed group hides, taken from the master list, so the
     * master list keeps every row for expanding that group again.
     */
    private List<LayerDownloadData> withHidden(List<LayerDownloadData> shown) {
        // It reads masterList before the caller overwrites it. E.g. shown [downloaded title
        // (collapsed), not-downloaded title, B] with A1 and A2 as downloaded rows in masterList
        // gives [title, title, B, A1, A2]; hidden rows go at the end, and onTitleClick reinserts
        // them under their header on expand.
        List<LayerDownloadData> all = new ArrayList<>(shown);
        for (LayerDownloadData title : shown) {
            if (title.getTitle() == null || title.isExpanded())
                continue;
            boolean downloaded = title.getTitle().startsWith(getString(R.string.label_layer_download_already));
            for (LayerDownloadData data : masterList) {
                // A layer row joins the collapsed group's hidden rows when whether it has a local
                // path matches whether that group is the downloaded one.
                if (data.getTitle() == null && (data.getOffline() != null && data.getOffline().getLocalLayerPath() != null) == downloaded)
                    all.add(data);
            }
        }
        return all;
    }


    static class LayerDownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * View type codes returned by getItemViewType; onCreateViewHolder returns null for any
         * other value.
         */
        private static int TITLE = 0;
        private static int LAYER = 1;

        interface  OnListItemClickListener{
            void onTitleClick(String title,boolean expand, int position);
            void onDownloadClick(int position);
            void onCancelClick(int position);
            void onDeleteClick(int position);
        }

        private Context mContext;

        private List<LayerDownloadData> mLayerDownloadDataList;

        private OnListItemClickListener mOnListItemClickListener;

        LayerDownloadListAdapter(Context context,List<LayerDownloadData> data,OnListItemClickListener listener){
            mContext = context;
            mLayerDownloadDataList = data;
            mOnListItemClickListener = listener;

        }

        public List<LayerDownloadData> getData(){
            return mLayerDownloadDataList;
        }

        public List<LayerDownloadData> setData() {
            mLayerDownloadDataList = new ArrayList<>();
            return mLayerDownloadDataList;
        }

        void update(List<LayerDownloadData> list) {
            // With detectMoves true, a row that changes place, such as a completed layer moving
            // under the downloaded title, is reported as a move. The callback keeps its own
            // reference to the old list, and the new list is stored after dispatch so later binds
            // read it.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new LayerDownloadListDiffCallback(mLayerDownloadDataList,list), true);
            diffResult.dispatchUpdatesTo(this);
            mLayerDownloadDataList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return  viewType == TITLE ? new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_download_list_item_title, parent, false)) :
                    (viewType == LAYER ? new LayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_download_list_item_layer, parent, false)) : null);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final LayerDownloadData item = mLayerDownloadDataList.get(position);
            if (item.getTitle() != null ) {
                final TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.mGroupTitle.setText(item.getTitle());
                if (item.isExpanded())
                    titleViewHolder.mArrow.setBackground(ContextCompat.getDrawable(mContext,R.drawable.icon_arrow_drop_up));
                else
                    titleViewHolder.mArrow.setBackground(ContextCompat.getDrawable(mContext,R.drawable.icon_arrow_drop_down));

                titleViewHolder.mGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // getAdapterPosition is read at click time because DiffUtil can shift rows
                        // without rebinding them, which would make a position captured at bind
                        // time stale; the expanded flag is current because a toggle always rebinds
                        // the header.
                        mOnListItemClickListener.onTitleClick(item.getTitle(),item.isExpanded(),titleViewHolder.getAdapterPosition());
                    }
                });
            }else {
                final LayerViewHolder layerViewHolder = (LayerViewHolder) holder;
                Offline offline = item.getOffline();
                // A row shows one of three states: downloaded (swipe to delete), running (progress
                // and stop), or idle (start).
                if (offline.getLocalLayerPath() != null) {//已下载
                    //滑动
                    layerViewHolder.mSwipeLayout.setSwipeEnabled(true);
                    //名字
                    layerViewHolder.mLayerName.setText(offline.getLabel());
                    //蓝色图片
                    layerViewHolder.mNewLayer.setVisibility(View.INVISIBLE);
                    //图层状态
                    layerViewHolder.mLayerStatus.setText(mContext.getString(R.string.label_layer_download_status,DateTimeUtil.formatDate(offline.getUpdateTime()),offline.getSize()));
                    //开始状态
                    layerViewHolder.mLayerControlStatus.setVisibility(View.GONE);
                    //图标
                    layerViewHolder.mIcon.setVisibility(View.GONE);
                    //进度条
                    layerViewHolder.mProgressBar.setProgress(0);
                    layerViewHolder.mProgressBar.setVisibility(View.GONE);
                    //点击
                    layerViewHolder.mLayerControlLayout.setBackground(null);
                    //删除
                    layerViewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnListItemClickListener.onDeleteClick(layerViewHolder.getAdapterPosition());
                        }
                    });
                }else {
                    //滑动
                    layerViewHolder.mSwipeLayout.setSwipeEnabled(false);
                    // A row counts as running only while downloading with its stop tag clear; a
                    // downloading row whose stop tag is set shows the start state.
                    if (offline.isDownloading() && !offline.getStopTag()) {//正在下载
                        //名字
                        layerViewHolder.mLayerName.setText(offline.getLabel());
                        //蓝色图片
                        layerViewHolder.mNewLayer.setVisibility(View.INVISIBLE);
                        //图层状态
                        layerViewHolder.mLayerStatus.setText(mContext.getString(R.string.label_layer_download_downloading_status,DateTimeUtil.formatDate(offline.getUpdateTime()),offline.getSize(),offline.getProgress()));
                        //开始状态
                        layerViewHolder.mLayerControlStatus.setText(R.string.label_layer_download_stop);
                        layerViewHolder.mLayerControlStatus.setVisibility(View.VISIBLE);
                        //图标
                        layerViewHolder.mIcon.setVisibility(View.VISIBLE);
                        layerViewHolder.mIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.download_cancel));
                        //进度条
                        layerViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                        layerViewHolder.mProgressBar.setProgress(offline.getProgress());
                        //点击
                        layerViewHolder.mLayerControlLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_layer_download_item));
                        layerViewHolder.mLayerControlLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnListItemClickListener.onCancelClick(layerViewHolder.getAdapterPosition());
                            }
                        });

                    } else {
                        //名字
                        layerViewHolder.mLayerName.setText(offline.getLabel());
                        //蓝色图片
                        layerViewHolder.mNewLayer.setVisibility(View.INVISIBLE);
                        //图层状态
                        layerViewHolder.mLayerStatus.setText(mContext.getString(R.string.label_layer_download_status,DateTimeUtil.formatDate(offline.getUpdateTime()),offline.getSize()));
                        //开始状态
                        layerViewHolder.mLayerControlStatus.setText(R.string.label_layer_download_start);
                        layerViewHolder.mLayerControlStatus.setVisibility(View.VISIBLE);
                        //图标
                        layerViewHolder.mIcon.setVisibility(View.VISIBLE);
                        layerViewHolder.mIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.download_start));
                        //进度条
                        layerViewHolder.mProgressBar.setProgress(0);
                        layerViewHolder.mProgressBar.setVisibility(View.GONE);
                        //点击
                        layerViewHolder.mLayerControlLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_layer_download_item));
                        layerViewHolder.mLayerControlLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnListItemClickListener.onDownloadClick(layerViewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
                // While any shown row is downloading, no layer row can be swiped to delete,
                // downloaded ones included.
                if(hasDownloadingLayer())
                    layerViewHolder.mSwipeLayout.setSwipeEnabled(false);
            }
        }

        /**
         * Title rows, which have no Offline, are skipped, and the stop tag plays no part here.
         */
        private boolean hasDownloadingLayer() {
            for (int i = 0; i < mLayerDownloadDataList.size(); i++) {
                Offline offline = mLayerDownloadDataList.get(i).getOffline();
                if (offline == null)
                    continue;
                if (offline.isDownloading())
                    return true;
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return mLayerDownloadDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            LayerDownloadData data = mLayerDownloadDataList.get(position);
            // A non-null title marks a header row; every other row must carry an Offline, since
            // onBindViewHolder reads it without a check.
            return data.getTitle() != null ? TITLE : LAYER;
        }

        class TitleViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.download_expand_group_item_title)
            TextView mGroupTitle;
            @BindView(R.id.download_expand_group_item_arrow)
            ImageView mArrow;
            @BindView(R.id.download_expand_group_item_root)
            View mGroupLayout;
            TitleViewHolder(View itemView){
                super(itemView);
                // Fills the annotated fields from the row view; a missing id throws here, when the
                // holder is created.
                ButterKnife.bind(this,itemView);
            }
        }

        class LayerViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.download_expand_child_item_swipe_layout)
            SwipeLayout mSwipeLayout;
            @BindView(R.id.download_expand_child_item_layer_name)
            TextView mLayerName;
            @BindView(R.id.download_expand_child_item_new_layer)
            ImageView mNewLayer;
            @BindView(R.id.download_expand_child_item_layer_status)
            TextView mLayerStatus;
            @BindView(R.id.download_expand_child_item_layer_control_status)
            TextView mLayerControlStatus;
            @BindView(R.id.download_expand_child_item_icon)
            ImageView mIcon;
            @BindView(R.id.download_expand_child_item_progress)
            ProgressBar mProgressBar;
            @BindView(R.id.download_expand_child_item_layer_control_layout)
            View mLayerControlLayout;
            @BindView(R.id.download_expand_child_item_swipe_delete)
            TextView mDelete;

            LayerViewHolder(View itemView){
                super(itemView);
                ButterKnife.bind(this,itemView);
            }
        }

        /**
         * Tells DiffUtil which rows are the same entry and whether an entry needs rebinding,
         * comparing the adapter's current list with the list passed to update.
         */
        class LayerDownloadListDiffCallback extends DiffUtil.Callback{
            private List<LayerDownloadData> mOldData;
            private List<LayerDownloadData> mNewData;


            LayerDownloadListDiffCallback(List<LayerDownloadData> oldData,List<LayerDownloadData> newData){
                mOldData = oldData;
                mNewData = newData;
            }

            @Override
            public int getOldListSize() {
                return mOldData.size();
            }

            @Override
            public int getNewListSize() {
                return mNewData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                String title_old = mOldData.get(oldItemPosition).getTitle();
                String title_new = mNewData.get(newItemPosition).getTitle();
                // A header never matches a layer row; headers match by title text and layer rows
                // by layer id.
                if (title_old == null && title_new != null || title_old != null && title_new == null) {
                    return false;
                } else if (title_old != null) {
                    return  title_old.equals(title_new);
                } else {
                    String layerId_old = mOldData.get(oldItemPosition).getOffline().getLayerId();
                    String layerId_new = mNewData.get(newItemPosition).getOffline().getLayerId();
                    return layerId_old.equals(layerId_new);
                }
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // DiffUtil only asks this for pairs that areItemsTheSame accepted, so both rows
                // are headers or both are layer rows here.
                String title_old = mOldData.get(oldItemPosition).getTitle();
                String title_new = mNewData.get(newItemPosition).getTitle();
                boolean isExpanded_old = mOldData.get(oldItemPosition).isExpanded();
                boolean isExpanded_new = mNewData.get(newItemPosition).isExpanded();
                if (title_old != null && title_new != null) {
                    return  title_old.equals(title_new) && isExpanded_old ==  isExpanded_new;

                } else{
                    Offline offline_old = mOldData.get(oldItemPosition).getOffline();
                    Offline offline_new = mNewData.get(newItemPosition).getOffline();

                    // Layer rows compare fields in turn and stop at the first difference; equals
                    // is called on the old row's name, size, update time and URL, so those must
                    // not be null.
                    String name_old = offline_old.getName();
                    String name_new = offline_new.getName();
                    if (!name_old.equals(name_new))
                        return false;

                    String size_old = offline_old.getSize();
                    String size_new = offline_new.getSize();
                    if (!size_old.equals(size_new))
                        return false;

                    String updateTime_old = offline_old.getUpdateTime();
                    String updateTime_new = offline_new.getUpdateTime();
                    if (!updateTime_old.equals(updateTime_new))
                        return false;


                    String url_old = offline_old.getUrl();
                    String url_new = offline_new.getUrl();
                    if (!url_old.equals(url_new))
                        return false;


                    // The local path is compared with nulls allowed, so a row gaining or losing
                    // its path, as on completion or deletion, counts as changed.
                    String localLayerPath_old = offline_old.getLocalLayerPath();
                    String localLayerPath_new = offline_new.getLocalLayerPath();
                    if (localLayerPath_old == null && localLayerPath_new != null)
                        return false;
                    if (localLayerPath_old != null && localLayerPath_new == null)
                        return false;
                    if (localLayerPath_old != null && !localLayerPath_old.equals(localLayerPath_new))
                        return false;

                    boolean isDownloading_old = offline_old.isDownloading();
                    boolean isDownloading_new = offline_new.isDownloading();
                    if (isDownloading_old != isDownloading_new)
                        return false;

                    // A progress broadcast with a new value makes this check fail, so only that
                    // row is rebound.
                    int progress_old = offline_old.getProgress();
                    int progress_new = offline_new.getProgress();
                    if (progress_old != progress_new)
                        return false;

                    return true;

                }
            }
        }
    }
}
