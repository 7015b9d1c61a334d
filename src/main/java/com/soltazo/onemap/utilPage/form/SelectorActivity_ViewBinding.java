/*
 * Binds SelectorActivity's mSelectorList field to the ListView with id selector_list_view, and
 * clears it again on unbind. The one-argument constructor searches the activity's decor view.
 * Utils.findRequiredViewAsType throws when that view is missing or of another type.
 */
package com.soltazo.onemap.utilPage.form;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class SelectorActivity_ViewBinding implements Unbinder {
    private SelectorActivity target;

    @UiThread
    public SelectorActivity_ViewBinding(SelectorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectorActivity_ViewBinding(SelectorActivity target, View source) {
        this.target = target;

        target.mSelectorList = Utils.findRequiredViewAsType(source, R.id.selector_list_view, "field 'mSelectorList'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectorActivity target = this.target;
        // target is nulled right after this check, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the field stops the activity from holding the list view after unbinding.
        target.mSelectorList = null;
    }
}
