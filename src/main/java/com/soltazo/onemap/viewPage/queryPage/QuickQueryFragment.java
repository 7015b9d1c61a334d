/*
 * Lets the user pick a query category, enter a key or fill a layer filter form, send the search
 * over HTTP and hand the results to the map through EventBus. loadCategory either builds the
 * category list from query-capable layers in the "default" layer session plus a remote quickSearch
 * list, or restores the list, results and summary from the application object when a non-negative
 * historyIndex argument is given. The search button and startLayerQuery both route replies through
 * onQuerySuccess, and layer filter queries then also fetch a summary through loadQuerySummary. The
 * category and filter panels share one shadow overlay, tracked by categoryShown, layerFilterShown
 * and showShadow. State that a later instance restores is written to the application fields
 * quickSearchCategory, quickSearchResult, quickSearchLayerFilter and quickSearchSummary.
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.BaseServiceResult;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layerQuery.LayerQueryResult;
import com.soltazo.onemap.bean.layerQuery.QuerySummaryResult;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.query.DataBean;
import com.soltazo.onemap.bean.query.QueryInfo;
import com.soltazo.onemap.bean.query.QueryListData;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.adapter.QuickQueryCategoryAdapter;
import com.soltazo.onemap.utilPage.adapter.QuickQueryResultAdapter;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.google.gson.Gson;
import com.mitatro.onemap.commonkit.impl.AnimationPhaseListener;
import com.mitatro.onemap.commonkit.ui.form.FormContainer;
import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;
import com.mitatro.onemap.commonkit.ui.form.bean.PickerBean;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/***
 * 快速查询界面
 */
public class QuickQueryFragment extends BaseFragment {

    /**
     * Views from quick_query_frag, assigned by ButterKnife.bind in onCreateView; they are null
     * until that call, so the methods that touch them need the view to exist first.
     */
    @BindView(R.id.quick_search_list_view)
    ListView mQueryListView;

    @BindView(R.id.quick_search_category_list_view)
    ListView mCategoryListView;

    @BindView(R.id.quick_query_category_list_layout)
    LinearLayout categoryLayout;

    @BindView(R.id.quick_query_layer_filter_layout)
    LinearLayout filterLayout;

    @BindView(R.id.quick_query_category_shadow)
    FrameLayout shadowLayout;

    @BindView(R.id.quick_query_input)
    EditText quickQueryInput;

    @BindView(R.id.choose_category_btn)
    Button showCategoryBtn;

    @BindView(R.id.show_layer_filter_btn)
    Button layerFilterBtn;

    @BindView(R.id.layer_query_summary)
    TextView layerQuerySummary;

    /**
     * mAdapter shows query results; mCategoryAdapter holds the categories, and the search button
     * reads the chosen one from it through getCurrentItem.
     */
    private QuickQueryResultAdapter mAdapter;
    private QuickQueryCategoryAdapter mCategoryAdapter;

    /**
     * True while the shadow overlay is visible. The show methods set it when they make the overlay
     * visible. The hide methods clear it and then slide their panel out, hiding the overlay when
     * the animation ends, so opening one panel while the other is open reuses the overlay instead
     * of showing it twice.
     */
    private boolean showShadow = false;

    /**
     * Creates the fragment without arguments, so getArguments is null and loadCategory takes the
     * fresh-load path rather than restoring a previous search.
     */
    public static QuickQueryFragment newInstance() {
        return new QuickQueryFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.quick_query_frag, container, false);
        ButterKnife.bind(this, root);

        mAdapter = new QuickQueryResultAdapter(getActivity());
        mQueryListView.setAdapter(mAdapter);
        // Tapping a result marks it and stores the whole list in quickSearchResult so a later
        // instance opened with historyIndex can restore it. It then posts a "QueryMsg" event
        // carrying the tapped position. Embedded, the message is empty because onQuerySuccess
        // already posted the list with position -1. Standalone, it carries the list as JSON and
        // the hosting activity is closed.
        mQueryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtil.info(getContext(), "快查列表定位");
                QuickQueryResultAdapter adapter = (QuickQueryResultAdapter) adapterView.getAdapter();
                adapter.changeIndex(position);
                OneMapBaseApplication.getApplication().quickSearchResult = adapter.getDataList();

                MessageEvent mMessageEvent = new MessageEvent();
                mMessageEvent.setTag("QueryMsg");
                mMessageEvent.setPosition(position);
                mMessageEvent.setMessage(isEmbedded()?"":JsonUtil.toJson(adapter.getDataList()));
                EventBus.getDefault().post(mMessageEvent);

                if (!isEmbedded()) {
                    getActivity().finish();
                }
            }
        });

        // Category rows: layer-tag rows are section headers and ignore taps. Any other tap checks
        // the row, clears the hint and hides the filter button. A layer category then fetches its
        // filter form without cached values, because it is a new choice. Any other category shows
        // its default value as the hint, which the search button later uses as the key when the
        // input is empty.
        mCategoryAdapter = new QuickQueryCategoryAdapter(getContext());
        mCategoryListView.setAdapter(mCategoryAdapter);
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                QuickQueryCategoryAdapter adapter = (QuickQueryCategoryAdapter) adapterView.getAdapter();
                DataBean item = adapter.getItem(position);
                if (item.isLayerTag()) {
                    return;
                }
                adapter.setItemChecked(position);
                quickQueryInput.setHint("");
                hideLayerFilterButton();
                if (item.isLayer()) {
                    loadLayerFilter(item.getLayerId(), false);
                    quickQueryInput.setHint(getString(R.string.label_quick_query_layer_hint, 1));
                } else {
                    quickQueryInput.setHint(item.getDefaultValue());
                }
            }
        });

        // Runs after both adapters exist, because loadCategory calls updateList on both of them.
        loadCategory();
        // The close button is only wired when standalone; findViewById returns null if the layout
        // has no such view, hence the check.
        if (!isEmbedded()) {
            ImageButton finishBtn = root.findViewById(R.id.query_query_finish_btn);
            if (finishBtn != null) {
                finishBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
            }
        }

        return root;
    }

    /**
     * Service keys copied from the first field of the layer filter settings. startLayerQuery and
     * loadQuerySummary resolve their URLs from them, and both stay empty until loadLayerFilter
     * succeeds.
     */
    String queryKey = "";
    String querySummaryKey = "";

    /**
     * Fetches the filter fields for one layer from the "layerQuerySetting" service and returns
     * silently when that service has no URL. On success it builds one FormCreatorBean per field in
     * reply order and fills layerQueryForm. With fillCache true, each field takes its value from
     * quickSearchLayerFilter so a restored session shows the last filter again.
     */
    void loadLayerFilter(String layerId, boolean fillCache) {
        String url = GeDataCenterUtil.getServiceUrl(getContext(), "layerQuerySetting");
        if (StringUtil.isEmpty(url)) {
            return;
        }
        HttpInfo info = new HttpInfo.Builder().setUrl(url)
                .addParam("id", layerId)
                .build();
        sendRequest(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) {
                try {
                    LayerQueryResult result = httpInfo.getRetDetail(LayerQueryResult.class);
                    if (result != null) {
                        List<com.soltazo.onemap.bean.layerQuery.DataBean> fieldList = result.getData();
                        // The filter button appears only when at least one field came back;
                        // otherwise it stays hidden, since callers hide it before this request.
                        if (fieldList != null && fieldList.size() > 0) {
                            showLayerFilterButton();
                            FormCreatorBean[] valueBeans = new FormCreatorBean[fieldList.size()];
                            queryKey = fieldList.get(0).getQuickQueryKey();
                            querySummaryKey = fieldList.get(0).getQuickQuerySummaryKey();
                            FormCreatorBean sortItem = null;
                            List<PickerBean> sortKeys = new ArrayList<>();
                            FormCreatorBean vb = null;
                            HashMap<String, String> filterCache = OneMapBaseApplication.baseApplication.quickSearchLayerFilter;
                            for (int i = 0; i < fieldList.size(); i++) {
                                com.soltazo.onemap.bean.layerQuery.DataBean field = fieldList.get(i);
                                vb = new FormCreatorBean();
                                vb.setFormType(field.getFormType());
                                vb.setName(field.getFeildKey());
                                vb.setInputType(field.getInputType());
                                vb.setLabel(field.getFeildName());
                                vb.setPlaceholder(field.getPlaceHolder());
                                vb.setOptions(field.getOptions());
                                // The field keyed SORT_KEY becomes a picker whose options are the
                                // sortable fields collected in this loop. Example: fields A
                                // (sortable), B and SORT_KEY give SORT_KEY the single option A.
                                if (StringUtil.isEqual(field.getFeildKey(), "SORT_KEY")) {
                                    sortItem = vb;
                                }
                                if (field.isSortable()) {
                                    sortKeys.add(new PickerBean(field.getFeildKey(), field.getFeildName()));
                                }
                                // filterCache is null after a plain key search, because the search
                                // button clears it, so nothing is restored then.
                                if (fillCache && filterCache != null) {
                                    String cacheVal = filterCache.get(field.getFeildKey());
                                    vb.setValue(cacheVal);
                                }
                                valueBeans[i] = vb;
                            }

                            // The first sortable field becomes the default sort only when no
                            // cached value was set; in the example above that is A.
                            if (sortItem != null && sortKeys.size() > 0) {
                                sortItem.setOptionList(sortKeys);
                                if (StringUtil.isEmpty(sortItem.getValue())) {
                                    sortItem.setValue(sortKeys.get(0).getValue());
                                }
                            }
                            layerQueryForm.fillForm(valueBeans);
                        }
                    }
                } catch (Exception e) {
                    // Parse or form errors are only printed, and the form keeps its previous
                    // contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) {
                System.out.println(httpInfo.getRetDetail());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Chooses between restoring and loading fresh from the historyIndex argument. Without
     * arguments the index stays -1, and with arguments but no key it is -2, so both take the fresh
     * path.
     */
    public void loadCategory() {
        quickQueryInput.setHint("");
        hideLayerFilterButton();
        int historyIndex = -1;
        Bundle arg = getArguments();
        if (arg != null) {
            historyIndex = getArguments().getInt("historyIndex", -2);
        }
        // Restore path: the category button is disabled and its arrow removed, which makes
        // showCategory and hideCategory return early, so the restored category cannot be changed.
        // A layer category reloads its form with cached values and shows the stored summary again.
        if (historyIndex >= 0) {
            mCategoryAdapter.updateList(OneMapBaseApplication.getApplication().quickSearchCategory);
            mAdapter.updateList(OneMapBaseApplication.getApplication().quickSearchResult);
            // Highlights only an index inside the restored list; with 3 results, an index of 3 is
            // skipped.
            if (historyIndex < mAdapter.getDataList().size()) {
                highlightIndex(historyIndex);
            }
            DataBean item = mCategoryAdapter.getCurrentItem();
            showCategoryBtn.setEnabled(false);
            showCategoryBtn.setCompoundDrawables(null, null, null, null);
            if (item != null) {
                showCategoryBtn.setText(getString(R.string.label_quick_query_category_hint, item.getLabel()));
                if (StringUtil.isEqual(item.getCategoryType(), "LAYER")) {
                    quickQueryInput.setHint(getString(R.string.label_quick_query_layer_hint, 1));
                    loadLayerFilter(item.getLayerId(), true);
                    String summary = OneMapBaseApplication.getApplication().quickSearchSummary;
                    if (!StringUtil.isEmpty(summary)) {
                        showSummary(summary);
                    }
                } else {
                    quickQueryInput.setHint(item.getDefaultValue());
                }
            }
            return;
        }
        // Fresh path: the category panel opens at once, and layer categories are listed before the
        // network request is sent.
        showCategory();
        boolean hasLayerTag = false;
        final List<DataBean> categoryList = new ArrayList<>();
        Map<String, Layer> layerSession = GeDataCenterUtil.getLayerSessionByKey(getContext(), "default");
        if (layerSession != null) {
            for (Layer layer : layerSession.values()) {
                if (layer.getIsSupportLayerQuery()) {
                    DataBean layerItem = new DataBean();
                    layerItem.setLayerId(layer.getId());
                    layerItem.setCategoryType("LAYER");
                    layerItem.setLabel(layer.getName());
                    categoryList.add(layerItem);
                }
            }
            // When any layer supports layer queries, a LAYER_TAG header is inserted before them
            // and the adapter is updated immediately, so these rows show while the remote list is
            // still loading.
            if (categoryList.size() > 0) {
                hasLayerTag = true;
                DataBean layerTag = new DataBean();
                layerTag.setCategoryType("LAYER_TAG");
                layerTag.setLabel(getString(R.string.label_quick_query_layer));
                categoryList.add(0, layerTag);
                mCategoryAdapter.updateList(categoryList);
            }
        }
        // An empty module URL leaves only the layer categories built above.
        String url = GeDataCenterUtil.getModuleUrl(getContext(), "quickSearch");
        if (!StringUtil.isEmpty(url)) {
            HttpInfo info = HttpInfo.Builder().setUrl(url)
                    .setRequestType(2).build();
            // Copied into a final local so the anonymous callback can read it.
            final boolean finalHasLayerTag = hasLayerTag;
            sendRequest(info, new Callback() {
                @Override
                public void onSuccess(HttpInfo info) {
                    try {
                        BaseServiceResult result = info.getRetDetail(BaseServiceResult.class);
                        // A non-empty message is treated as a failed reply, and the list built so
                        // far is kept unchanged.
                        if (!StringUtil.isEmpty(result.getMessage())) {
                            return;
                        }
                        QueryInfo mQueryInfo = info.getRetDetail(QueryInfo.class);
                        List<DataBean> queryData = mQueryInfo.getData();
                        final List<DataBean> normals = new ArrayList<>();
                        final List<DataBean> customLayers = new ArrayList<>();
                        // Names starting with "advance_query_" become layer categories whose layer
                        // id is that name; everything else is a normal category. Example: local
                        // [TAG, L1] and remote [n1, advance_query_x, n2] end as [n1, n2, TAG, L1,
                        // x]. With no local layers the result is [n1, n2, TAG, x], because a
                        // header is then added first.
                        for (DataBean bean : queryData) {
                            String name = bean.getName();
                            if (name != null && name.startsWith("advance_query_")) {
                                DataBean layer = new DataBean();
                                layer.setLayerId(bean.getName());
                                layer.setCategoryType("LAYER");
                                layer.setLabel(bean.getLabel());
                                customLayers.add(layer);
                            } else {
                                normals.add(bean);
                            }
                        }
                        if (customLayers.size() > 0) {
                            if (!finalHasLayerTag) {
                                DataBean layerTag = new DataBean();
                                layerTag.setCategoryType("LAYER_TAG");
                                layerTag.setLabel(getString(R.string.label_quick_query_layer));
                                categoryList.add(layerTag);
                            }
                            categoryList.addAll(customLayers);
                        }
                        categoryList.addAll(0, normals);
                        // The first normal category is checked and its default value becomes the
                        // hint. When the reply has only layer categories, nothing is checked here
                        // and the search button reports that no category is chosen.
                        if (normals.size() >= 1) {
                            DataBean first = categoryList.get(0);
                            first.setChecked(true);
                            quickQueryInput.setHint(first.getDefaultValue());
                        }
                        mCategoryAdapter.updateList(categoryList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpInfo info) {
                    // The failure reply text is shown inside the category-failure message.
                    ToastUtil.show(getContext(), getString(R.string.msg_quick_query_category_fail, info.getRetDetail()));
                }
            });
        }
    }

    /**
     * Shared handler for every search reply. It hides the previous summary first, so a stale one
     * never sits beside new results; for layer filter queries, loadQuerySummary may set it again
     * afterwards.
     */
    private void onQuerySuccess(HttpInfo httpInfo) {
        try {
            clearSummary();
            BaseServiceResult result = httpInfo.getRetDetail(BaseServiceResult.class);
            // A non-empty message means the server rejected the query: it is shown and the old
            // results are removed.
            if (!StringUtil.isEmpty(result.getMessage())) {
                ToastUtil.show(getContext(), result.getMessage());
                mAdapter.clearList();
                return;
            }
            // Rewrites the literal "sysData":"" into sysData: { } before parsing, so a sysData
            // sent as an empty string reaches the parser as an empty object rather than as a
            // string.
            String supportedTxt = httpInfo.getRetDetail().replace("\"sysData\":\"\"", "sysData: { }");
            QueryListData mQueryListData = JsonUtil.json2Bean(supportedTxt, QueryListData.class);
            List<QueryResult> mQueryResult = mQueryListData.getData();
            mAdapter.updateList(mQueryResult);
            // Embedded, the full result list is posted with position -1 so the host can show every
            // result without a tap; standalone, an event is only posted when a result is tapped.
            if (isEmbedded()) {
                MessageEvent mMessageEvent = new MessageEvent();
                mMessageEvent.setTag("QueryMsg");
                mMessageEvent.setPosition(-1);
                mMessageEvent.setMessage(new Gson().toJson(mQueryResult));
                EventBus.getDefault().post(mMessageEvent);
            }

            //if情况 房屋信息查询未找到，是否补充手动疫情填报
            if(mQueryResult.size()==0){
                // The extra dialog appears only when the current category's name, the build's
                // AppId and the presence of a named widget all match fixed values. Confirming
                // opens a configured web page with a source marker, the account and the user name
                // appended as query parameters.
                ToastUtil.show(getContext(), R.string.msg_quick_query_no_result);
                DataBean currentCategory = mCategoryAdapter.getCurrentItem();
                if(StringUtil.isEqual(currentCategory.getName(),"fyfwly")
                        && TargetConfig.AppId.equals("WiseLiuHe")
                        && GeDataCenterUtil.isWidgetExist(getContext(),"yqfk")){
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.hint)
                            .setMessage("未找到房屋信息，是否手动填报？")
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    LogUtil.info(getContext(), "疫情防控", "querymanual");
                                    CommonWebActivity.startAct(getActivity(), "疫情防控", TargetConfig.getWebViewUrl(getContext(),"YQFKUploadUrl")+"&source=querymanual&username="+GeDataCenterUtil.getUserAccount(getContext())+"&useraccount="+GeDataCenterUtil.getUserInfo(getContext()).getUserName());
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                }

            }
        } catch (Exception e) {
            // Any failure while handling the reply empties the list so results from an earlier
            // search are not left on screen.
            mAdapter.clearList();
            e.printStackTrace();
        }
    }

    @OnClick({R.id.show_layer_filter_btn,
            R.id.quick_search_btn,
            R.id.choose_category_btn,
            R.id.hide_category_btn,
            R.id.quick_query_category_shadow})
    public void OnClick(View v) {
        // Single handler for the buttons listed in the annotation, dispatched by view id.
        switch (v.getId()) {
            case R.id.choose_category_btn: {
                if (categoryShown) {
                    hideCategory();
                } else {
                    showCategory();
                }
            }
            break;
            case R.id.hide_category_btn: {
                hideCategory();
            }
            break;
            // Tapping the shadow closes whichever panel is open.
            case R.id.quick_query_category_shadow: {
                hideShadow();
            }
            break;

            case R.id.quick_search_btn: {
                // Search button. It needs a checked category. It saves the category list to the
                // application and clears the cached layer filter, so a restored session does not
                // refill the form from an older filter query.
                DataBean item = mCategoryAdapter.getCurrentItem();
                if (item == null) {
                    ToastUtil.show(getContext(), R.string.msg_quick_query_no_category);
                    return;
                }
                OneMapBaseApplication.getApplication().setQuickSearchCategory(mCategoryAdapter.getDataList());
                OneMapBaseApplication.getApplication().quickSearchLayerFilter = null;
                // Layer category: the typed text is required and is sent as key, together with
                // layerIds and userName, to the layer quick query URL.
                if (item.isLayer()) {
                    String layerIds = item.getLayerId();
                    if (!StringUtil.isEmpty(layerIds)) {
                        String keys = quickQueryInput.getText().toString();
                        if (StringUtil.isEmpty(keys)) {
                            ToastUtil.show(getContext(), R.string.msg_quick_query_no_filter);
                            return;
                        }
                        hideShadow();
                        HttpInfo info = HttpInfo.Builder().setUrl(Config.getLayerQuickQueryUrl())
                                .addParam("layerIds", layerIds)
                                .addParam("key", keys)
                                .addParam("userName", GeDataCenterUtil.getUserAccount(getContext()))
                                .setRequestType(2).build();
                        sendRequest(info, new Callback() {
                            @Override
                            public void onSuccess(HttpInfo httpInfo) {
                                onQuerySuccess(httpInfo);
                            }

                            @Override
                            public void onFailure(HttpInfo httpInfo) {
                                ToastUtil.show(getContext(), httpInfo.getRetDetail());
                            }
                        });
                    } else {
                        ToastUtil.show(getContext(), R.string.msg_quick_query_no_layer);
                    }
                } else {
                    String url = item.getUrl();
                    String keys = quickQueryInput.getText().toString();
                    if (StringUtil.isEmpty(keys) && quickQueryInput.getHint() != null) {
                        // An empty input falls back to the hint, which holds the category's
                        // default value (none when the category has none), so the default is sent
                        // as the search key.
                        keys = quickQueryInput.getHint().toString();
                    }
                    // An empty key is accepted only when the category name ends with "_nullable".
                    // Example: empty input and empty hint give keys "", and a category named
                    // "x_nullable" still searches with that empty key.
                    boolean canSearch = !StringUtil.isEmpty(keys);
                    if (!canSearch && item.getName() != null) {
                        canSearch = item.getName().endsWith("_nullable");
                    }
                    if (!canSearch) {
                        ToastUtil.show(getContext(), R.string.msg_quick_query_no_filter);
                        return;
                    }
                    // The URL is checked after the key, so a missing key is reported before a
                    // missing URL.
                    if (StringUtil.isEmpty(url)) {
                        ToastUtil.show(getContext(), R.string.msg_quick_query_no_url);
                        return;
                    }
                    // The search is logged as label|key before the request is sent.
                    LogUtil.info(getContext(), "快速查询", item.getLabel() + "|" + keys);
                    hideShadow();
                    HttpInfo info = HttpInfo.Builder().setUrl(url)
                            .addParam("key", keys)
                            .addParam("userName", GeDataCenterUtil.getUserAccount(getContext()))
                            .setRequestType(2).build();
                    sendRequest(info, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo httpInfo) {
                            onQuerySuccess(httpInfo);
                        }

                        @Override
                        public void onFailure(HttpInfo httpInfo) {
                            ToastUtil.show(getContext(), httpInfo.getRetDetail());
                        }
                    });
                }
            }
            break;
            // Toggles the layer filter panel the same way choose_category_btn toggles the category
            // panel.
            case R.id.show_layer_filter_btn: {
                if (layerFilterShown) {
                    hideLayerFilter();
                } else {
                    showLayerFilter();
                }
            }
            break;
        }
    }

    /**
     * Closes both panels; each hide method does nothing when its panel is already closed.
     */
    private void hideShadow() {
        hideCategory();
        hideLayerFilter();
    }

    /**
     * Tracks whether the category panel is open; showLayerFilter also clears it because it hides
     * that panel.
     */
    boolean categoryShown = false;

    /**
     * Returns early while the category button is disabled, as in the restore path. The slide-out
     * animation and the shadow removal run only when the shadow flag is set. The button goes back
     * to the down arrow in gray.
     */
    private void hideCategory() {
        if (!showCategoryBtn.isEnabled()) {
            return;
        }
        if (categoryShown) {
            categoryShown = false;
            if (showShadow) {
                showShadow = false;
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quick_slide_out_to_top);
                animation.setAnimationListener(new AnimationPhaseListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shadowLayout.setVisibility(View.GONE);
                    }
                });
                categoryLayout.startAnimation(animation);
            }
            showCategoryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
            showCategoryBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_33));
        }
    }

    /**
     * Opening the category panel hides the filter layout at once, without animation, and resets
     * its flag and button style, so at most one panel is visible. An already visible shadow is
     * reused.
     */
    private void showCategory() {
        if (!showCategoryBtn.isEnabled()) {
            return;
        }
        if (!categoryShown) {
            categoryShown = true;
            if (!showShadow) {
                showShadow = true;
                shadowLayout.setVisibility(View.VISIBLE);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quick_slide_in_from_top);
            categoryLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            layerFilterShown = false;
            categoryLayout.startAnimation(animation);
            showCategoryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up_highlight, 0);
            showCategoryBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.ios_blue));

            layerFilterBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
            layerFilterBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_33));
        }
    }

    /**
     * Only the filter button's visibility changes here; the panel itself is opened and closed by
     * showLayerFilter and hideLayerFilter.
     */
    private void showLayerFilterButton() {
        layerFilterBtn.setVisibility(View.VISIBLE);
    }

    private void hideLayerFilterButton() {
        layerFilterBtn.setVisibility(View.GONE);
    }

    /**
     * Tracks whether the layer filter panel is open; showCategory clears it because it hides that
     * panel.
     */
    boolean layerFilterShown = false;

    /**
     * Mirrors showCategory but has no enabled check, so the filter panel still opens in the
     * restore path. The category button is restyled only when enabled, because in the restore path
     * its drawables were removed and should stay removed.
     */
    private void showLayerFilter() {
        if (!layerFilterShown) {
            layerFilterShown = true;
            if (!showShadow) {
                showShadow = true;
                shadowLayout.setVisibility(View.VISIBLE);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quick_slide_in_from_top);
            filterLayout.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.GONE);
            categoryShown = false;
            filterLayout.startAnimation(animation);
            layerFilterBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up_highlight, 0);
            layerFilterBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.ios_blue));

            if (showCategoryBtn.isEnabled()) {
                showCategoryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
                showCategoryBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_33));
            }
        }
    }

    /**
     * Mirror of hideCategory for the filter panel: the flag is cleared, the panel slides out when
     * the shadow was shown, and the button returns to the down arrow in gray.
     */
    private void hideLayerFilter() {
        if (layerFilterShown) {
            layerFilterShown = false;
            if (showShadow) {
                showShadow = false;
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quick_slide_out_to_top);
                animation.setAnimationListener(new AnimationPhaseListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shadowLayout.setVisibility(View.GONE);
                    }
                });
                filterLayout.startAnimation(animation);
            }
            layerFilterBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
            layerFilterBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_33));
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only embedded instances react. Hiding closes the soft keyboard. Showing again resets the
        // screen: it opens the category panel, clears results, summary and input, and reloads
        // categories. The later showCategory call inside loadCategory then does nothing because
        // the panel is already open.
        if (isEmbedded()) {
            if (hidden) {
                SystemUtil.hideIME(getContext(), getActivity().getWindow().getDecorView().getWindowToken());
            } else {
                showCategory();
                mAdapter.clearList();
                clearSummary();
                quickQueryInput.setText("");
                loadCategory();
            }
        }
    }

    /**
     * Scrolls only when changeIndex reports a change. The scroll is posted to the list's queue so
     * it runs after the layout pending from updateList.
     */
    public void highlightIndex(final int index) {
        if (mAdapter.changeIndex(index)) {
            mQueryListView.post(new Runnable() {
                @Override
                public void run() {
                    mQueryListView.smoothScrollToPosition(index);
                }
            });
        }

    }

    //根据图层过滤进行查询
    @BindView(R.id.layer_query_form)
    FormContainer layerQueryForm;

    /**
     * Clears the form only; the cached filter in the application is left as it is.
     */
    @OnClick(R.id.btn_reset_layer_query)
    void resetLayerQuery() {
        layerQueryForm.clearForm();
        ToastUtil.show(getContext(), R.string.msg_quick_query_reset_ok);
    }

    /**
     * Collects the form values as strings, with null becoming "". Any value that
     * StringUtil.isDanger flags aborts the whole query. Only values that are real filters are
     * counted: keys not starting with SORT_ or SUM_, not blank and not a lone comma. Example:
     * {SORT_KEY:"A", NAME:" ", AREA:","} counts 0 and is refused, while {NAME:"x"} counts 1.
     */
    @OnClick(R.id.btn_layer_query)
    void startLayerQuery() {
        HashMap<String, Object> params = layerQueryForm.getUncheckedFormValue();
        final HashMap<String, String> map = new HashMap<>();
        int filterCount = 0;
        for (String key : params.keySet()) {
            Object v = params.get(key);
            if (v == null) {
                map.put(key, "");
            } else {
                String txt = v.toString();
                if (StringUtil.isDanger(txt)) {
                    ToastUtil.show(getContext(), R.string.msg_quick_query_illegal_input);
                    return;
                } else {
                    map.put(key, txt);
                    if (!key.startsWith("SORT_") && !key.startsWith("SUM_") && !StringUtil.isEmpty(txt.trim()) && !StringUtil.isEqual(",", txt)) {
                        ++filterCount;
                    }
                }
            }
        }
        if (filterCount == 0) {
            ToastUtil.show(getContext(), R.string.msg_quick_query_no_any_filter);
            return;
        }
        // The category list and the filter map are stored so a restored session can show this
        // category and refill the form.
        OneMapBaseApplication.getApplication().setQuickSearchCategory(mCategoryAdapter.getDataList());
        OneMapBaseApplication.getApplication().quickSearchLayerFilter = map;
        hideShadow();
        // The URL comes from the data center by queryKey. Non-data-center builds fall back to
        // Config.getQueryUrl. An empty queryKey, meaning the form never loaded, normally ends at
        // the missing-configuration toast.
        String url = GeDataCenterUtil.getServiceUrl(getContext(), queryKey);
        if (StringUtil.isEmpty(url) && !TargetConfig.IsDataCenter) {
            url = Config.getQueryUrl(queryKey);
        }
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(getContext(), "未找到查询配置");
            return;
        }
        HttpInfo info = HttpInfo.Builder().setUrl(url)
                .addParams(map)
                .setRequestType(2).build();
        sendRequest(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) {
                // The summary is requested only after a successful result. onQuerySuccess has
                // already hidden the old one.
                onQuerySuccess(httpInfo);
                loadQuerySummary(map);
            }

            @Override
            public void onFailure(HttpInfo httpInfo) {
                ToastUtil.show(getContext(), httpInfo.getRetDetail());
            }
        });
    }

    /**
     * Sends the same filter parameters to the summary service named by querySummaryKey, resolved
     * the same way as in startLayerQuery. Without a URL, no summary is shown.
     */
    void loadQuerySummary(HashMap<String, String> params) {
        String url = GeDataCenterUtil.getServiceUrl(getContext(), querySummaryKey);
        if (StringUtil.isEmpty(url) && !TargetConfig.IsDataCenter) {
            url = Config.getQueryUrl(querySummaryKey);
        }
        if (StringUtil.isEmpty(url)) {
            return;
        }
        HttpInfo info = HttpInfo.Builder().setUrl(url)
                .addParams(params)
                .setRequestType(2).build();
        sendRequest(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) {
                QuerySummaryResult summaryResult = httpInfo.getRetDetail(QuerySummaryResult.class);
                if (summaryResult != null) {
                    HashMap<String, Number> dMap = summaryResult.getData();
                    // total and queryTotal are taken out of the map, and every remaining entry
                    // becomes one summary line. Example: total 120, queryTotal 100 and area 35.5
                    // give the total message for 120, the first-results message for 100 because
                    // 120 > 100, then one template line for area with 35.5.
                    int total = dMap.get("total").intValue();
                    int queryTotal = dMap.get("queryTotal").intValue();
                    dMap.remove("total");
                    dMap.remove("queryTotal");
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.msg_quick_query_total, total));
                    if (total > queryTotal) {
                        sb.append(getString(R.string.msg_quick_query_first, queryTotal));
                    }
                    for (String str : dMap.keySet()) {
                        sb.append(getString(R.string.msg_quick_query_summary_tmpl, str, dMap.get(str).toString()));
                    }
                    showSummary(sb.toString());
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) {
                ToastUtil.show(getContext(), httpInfo.getRetDetail());
            }
        });
    }

    /**
     * Also stores the text in the application, so the restore path of loadCategory can show it
     * again.
     */
    void showSummary(String msg) {
        layerQuerySummary.setText(msg);
        OneMapBaseApplication.getApplication().quickSearchSummary = msg;
        layerQuerySummary.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the summary and drops the stored copy; the view keeps its old text but stays hidden
     * until showSummary runs.
     */
    void clearSummary() {
        layerQuerySummary.setVisibility(View.GONE);
        OneMapBaseApplication.getApplication().quickSearchSummary = null;
    }
}
