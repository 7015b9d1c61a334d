package com.soltazo.onemap.bean.widgets;

import com.soltazo.onemap.bean.BaseServiceResult;

import java.util.List;

/**
 * Reply of the widget module, kept as widgets.json: the map tools shown.
 */
public class GetWidgetResult extends BaseServiceResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<WidgetBean> widget;

        public List<WidgetBean> getWidget() {
            return widget;
        }
    }
}
