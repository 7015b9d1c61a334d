/*
 * Shows a form field whose value is picked elsewhere, inflating a layout with a label, a content
 * text and a required marker. The content text holds either a real value or the greyed
 * placeholder, and hasContent records which, so getContent and getValue return an empty string
 * while the placeholder is shown. The constructors send XML attributes through init, which
 * subclasses may override to set a default placeholder and a click handler around the call to
 * super.init. A subclass then passes a chosen value to setContent.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.util.StringUtil;

public class FormBaseSelectorInputView extends ConstraintLayout implements IFormComponent {

    protected String label;
    protected String placeholder;
    protected String name;
    protected TextView labelView;
    protected TextView contentView;
    protected boolean readonly = false;
    protected boolean required = false;
    TextView requiredView;
    /**
     * True only after setContent received a non-empty string; setPlaceHolder and getContent read
     * it to tell real text from the placeholder.
     */
    boolean hasContent = false;

    public FormBaseSelectorInputView(Context context) {
        super(context);
        init(null);
    }

    public FormBaseSelectorInputView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FormBaseSelectorInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return label;
    }

    @Override
    public Object getValue() {
        return getContent();
    }

    @Override
    public boolean isReadonly() {
        return readonly;
    }

    @Override
    public boolean isRequired() {
        return required;
    }
    @Override
    public boolean isNullValue() {
        return !hasContent;
    }

    public void setContent(String content) {
        // Empty or null content falls back to the placeholder in the gray_99 colour, e.g.
        // setContent("") shows the placeholder and getContent then returns "".
        if (StringUtil.isEmpty(content)) {
            contentView.setText(placeholder);
            contentView.setTextColor(ContextCompat.getColor(getContext(),R.color.gray_99));
            hasContent = false;
        }
        else {
            contentView.setText(content);
            // A read-only field keeps the grey colour set by setReadonly instead of turning black.
            if(!readonly) {
                contentView.setTextColor(Color.BLACK);
            }
            hasContent = true;
        }
    }
    public String getContent() {
        return hasContent ? contentView.getText().toString() : "";
    }
    public void init(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.form_selector_input,this);
        labelView = view.findViewById(R.id.form_selector_input_label);
        contentView = view.findViewById(R.id.form_selector_input_content);
        requiredView = view.findViewById(R.id.form_required_label);
        if (attrs != null) {
            // Attributes are applied in this order, so readonly and required run after the
            // placeholder text is set; the TypedArray is recycled once read.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.FormBaseSelectorInputView);
            if(arr != null) {
                this.setName(arr.getString(R.styleable.FormBaseSelectorInputView_name));
                this.setLabel(arr.getString(R.styleable.FormBaseSelectorInputView_label));
                this.setPlaceHolder(arr.getString(R.styleable.FormBaseSelectorInputView_placeholder));
                this.setReadonly(arr.getBoolean(R.styleable.FormBaseSelectorInputView_readonly,false));
                this.setRequired(arr.getBoolean(R.styleable.FormBaseSelectorInputView_required,false));
                arr.recycle();
            }
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
        labelView.setText(label);
    }

    @Override
    public void setPlaceHolder(String placeHolder) {
        // An empty or missing placeholder keeps the current one, such as a subclass default
        // assigned before init, so contentView still shows it. A value set by setContent stays.
        if(!StringUtil.isEmpty(placeHolder)) {
            placeholder = placeHolder;
        }
        if(!hasContent) {
            contentView.setText(placeholder);
        }
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        // Only true changes the view, disabling and greying the content text; false just stores
        // the flag.
        if(readonly) {
            contentView.setEnabled(false);
            contentView.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
        // Only true changes the view by revealing the marker; false just stores the flag.
        if(required) {
            requiredView.setVisibility(View.VISIBLE);
        }
    }

}
