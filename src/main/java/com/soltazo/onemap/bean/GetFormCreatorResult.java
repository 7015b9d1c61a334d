/*
 * Response wrapper that adds a FormCreatorBean array to the shared GetServiceResult fields; data
 * stays null until set.
 */
package com.soltazo.onemap.bean;

import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;

public class GetFormCreatorResult extends GetServiceResult {
    FormCreatorBean[] data;

    public FormCreatorBean[] getData() {
        return data;
    }

    public void setData(FormCreatorBean[] data) {
        this.data = data;
    }
}
