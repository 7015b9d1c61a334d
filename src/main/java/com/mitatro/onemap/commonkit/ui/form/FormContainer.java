/*
 * Hosts form components as children and gathers their values into a map keyed by component name.
 * fillForm builds the children from FormCreatorBean entries, choosing a Builder by formType, and
 * each Builder adds its view through addFormComponent with a height in dp. Reading walks only
 * direct children that implement IFormComponent: plain values go under the component name, HashMap
 * values are merged key by key, and a required component with an empty value stops the read with
 * FormRequiredException. The abstract Builder holds the shared settings that every concrete
 * builder applies before adding its view.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;
import com.mitatro.onemap.commonkit.util.ScreenUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.HashMap;

public class FormContainer extends LinearLayout {

    public FormContainer(Context context) {
        super(context);
    }

    public FormContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FormContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null, after printing the stack trace, when getFormValue raises
     * FormRequiredException, so callers must handle a null map.
     */
    public HashMap<String,Object> getUncheckedFormValue()  {
        try {
            return this.getFormValue(false);
        } catch (FormRequiredException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Raises FormRequiredException for the first required component, in child order, whose value
     * is null or prints as an empty string.
     */
    public HashMap<String,Object> getCheckedFormValue() throws FormRequiredException {
        return this.getFormValue(true);
    }

    /**
     * Walks only direct children; views that do not implement IFormComponent, and components with
     * an empty name, add nothing.
     */
    private HashMap<String,Object> getFormValue(boolean checkRequired) throws FormRequiredException{
        int childrenLen = this.getChildCount();
        HashMap<String,Object> formData = new HashMap<>();
        for(int i=0; i< childrenLen; i++) {
            View v = this.getChildAt(i);
            if(v instanceof  IFormComponent) {
                IFormComponent form = (IFormComponent)v;
                String name = form.getName();
                if(StringUtil.isEmpty(name))   continue;
                boolean isRequired = form.isRequired();
                Object val = form.getValue();
                // A HashMap value is spread into the result under its own keys, not under the
                // component name, and skips the required test; a later child with the same key
                // overwrites an earlier one.
                if(val instanceof HashMap) {
                    HashMap<String,Object> hmap = (HashMap<String,Object>)val;
                    for(String key : hmap.keySet()) {
                        formData.put(key,hmap.get(key));
                    }
                }
                else {
                    // Example: a required text field with content "" yields val "", so the
                    // exception message is the display name plus a fixed suffix and no map is
                    // returned.
                    if(isRequired && (val == null || StringUtil.isEmpty(val.toString()))) {
                        throw new FormRequiredException(form.getDisplayName()+ "为必填项");
                    }
                    // Calls getValue a second time, and the stored value may be null, e.g. a date
                    // selector with no date.
                    formData.put(name,form.getValue());
                }
            }
        }
        return formData;
    }

    public void addFormComponent(IFormComponent formComponent,int heightdp) {
        // Components that are not Views are dropped without notice; the height in dp goes through
        // ScreenUtil.dip2px and the width matches the parent.
        if(formComponent instanceof  View) {
            LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this.getContext(),heightdp));
            this.addView((View)formComponent,lp);
        }
    }

    public void fillForm(FormCreatorBean[] formCreatorBeans) {
        // Existing children are removed first, so calling it again replaces the form. Each bean
        // needs a non-null formType, as a switch on a null String throws NullPointerException;
        // unknown types add no view.
        this.removeAllViews();
        for(FormCreatorBean bean :  formCreatorBeans) {
            String type = bean.getFormType();
            switch (type) {
                case "range":
                    new FormRangeInputView.Builder(getContext())
                            .setBean(bean)
                            .addTo(this);
                    break;
                case "time":
                    new FormTimePickerInputView.Builder(getContext())
                            .setBean(bean)
                            .addTo(this);
                    break;
                case "option":
                    new FormOptionsPickerInputView.Builder(getContext())
                            .setBean(bean)
                            .addTo(this);
                    break;
                case "switch":
                    new FormSwitchInputView.Builder(getContext())
                            .setBean(bean)
                            .addTo(this);
                    break;
                case "text":
                    new FormEditInputView.Builder(getContext())
                            .setBean(bean)
                            .addTo(this);
                    break;
                default:
                    break;
            }
        }
    }

    public void clearForm() {
        // Delegates to each direct child's clear, so what is reset depends on the component, e.g.
        // the date selector drops its Calendar.
        int childrenLen = this.getChildCount();
        for(int i=0; i< childrenLen; i++) {
            View v = this.getChildAt(i);
            if(v instanceof  IFormComponent) {
                IFormComponent form = (IFormComponent)v;
                form.clear();
            }
        }
    }


    /**
     * Collects the shared settings for one component type; subclasses build the concrete view and
     * apply value themselves, since buildDefault does not use it.
     */
    abstract public static class Builder<T extends IFormComponent> {
        /**
         * Zero means unset; addTo replaces it with a default of 50 before adding.
         */
        protected int height=0;
        protected Context context;
        protected String label;
        protected String placeholder;
        protected String name;
        protected String value;
        protected boolean required;
        protected boolean readonly;
        public Builder(Context context) {
           this.context = context;
        }

        public Builder<T> setName(String name) {
           this.name = name;
           return this;
        }
        public Builder<T> setLabel(String label) {
            this.label = label;
            return this;
        }
        public Builder<T> setPlaceHolder(String placeHolder) {
            this.placeholder = placeHolder;
            return this;
        }
        public Builder<T> setRequired(boolean val) {
            this.required = val;
            return this;
        }
        public Builder<T> setHeight(int val) {
            this.height = val;
            return this;
        }
        public Builder<T> setValue(String value) {
            this.value = value;
            return this;
        }
        public Builder<T> setReadonly(boolean val) {
            this.readonly = val;
            return this;
        }
        /**
         * Readonly is applied last, after label, placeholder, name and required, so its enabled
         * state and grey colour are set after the others.
         */
        public T buildDefault(T component) {
            component.setLabel(this.label);
            component.setPlaceHolder(this.placeholder);
            component.setName(this.name);
            component.setRequired(this.required);
            component.setReadonly(this.readonly);
            return component;
        }
        abstract public T build();

        public T addTo(FormContainer container) {
            T component = build();
            // Example: a builder with no setHeight call adds its component 50 dp tall, while
            // setHeight(80) keeps 80.
            if(this.height == 0)    this.height = 50;
            container.addFormComponent(component, this.height);
            return component;
        }

        /**
         * Copies the bean's name, label, placeholder, required, value and readonly; subclasses
         * extend it for type-specific fields.
         */
        public Builder<T> setBean(FormCreatorBean bean) {
            this.setName(bean.getName());
            this.setLabel(bean.getLabel());
            this.setPlaceHolder(bean.getPlaceholder());
            this.setRequired(bean.isRequired());
            this.setValue(bean.getValue());
            this.setReadonly(bean.isReadonly());
            return this;
        }
    }
}
