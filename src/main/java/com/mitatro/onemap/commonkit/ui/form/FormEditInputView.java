/*
 * Provides a free-text form field backed by an EditText, with a label, a required marker and, in
 * layouts that have one, a clear button shown while the field has focus. The layout is fixed at
 * inflation: init picks the multi-line layout when the inputType attribute equals TYPE_MULTI_TEXT
 * or the multiline flag is set, then wires the listeners before applying XML attributes. The
 * nested Builder creates the view through the multiline constructor, applies the shared settings,
 * the input type and the initial value, and gives multi-line fields a taller default height.
 * getValue returns the EditText text as a String.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;

public class FormEditInputView extends ConstraintLayout implements IFormComponent {

    /**
     * Presets combine an InputType class with a variation or flag, for setInputType, the Builder
     * or the inputType XML attribute.
     */
    public static final int TYPE_PASSWORD_TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    public static final int TYPE_EMAIL_ADDRESS = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

    public static final int TYPE_TEXT = InputType.TYPE_CLASS_TEXT;

    //密码/数字
    public static final int TYPE_PASSWORD_NUMBER = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    public static final int TYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;

    public static final int TYPE_DECIMAL = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    /**
     * Only an exact match with this value selects the multi-line layout; adding another flag to it
     * keeps the single-line layout.
     */
    public static final int TYPE_MULTI_TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    String label;
    String placeholder;
    String name;
    TextView labelView;
    EditText editText;
    /**
     * Null when the inflated layout has no form_clear_btn view.
     */
    View clearButton;
    boolean readonly = false;
    boolean required = false;
    TextView requiredView;


    public FormEditInputView(Context context) {
        super(context);
        init(null);
    }

    public FormEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FormEditInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public FormEditInputView(Context context, boolean multiline) {
        super(context);
        init(null,multiline);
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
        // Reads the live EditText text, with no separate flag as in the selector view.
        return StringUtil.isEmpty(getContent());
    }

    public void init(AttributeSet attrs) {
        init(attrs,false);
    }
    public void init(AttributeSet attrs, boolean multiline) {
        // The TypedArray exists only when attrs is non-null, so the attribute block at the end is
        // skipped for views built in code, which rely on setters instead.
        TypedArray arr = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.FormEditInputView);
        int inputType = InputType.TYPE_CLASS_TEXT;
        if(attrs != null) {
            inputType = arr.getInt(R.styleable.FormEditInputView_inputType,InputType.TYPE_CLASS_TEXT);
        }
        View view;
        // Inflation happens once, so the layout choice cannot change later:
        // setInputType(TYPE_MULTI_TEXT) on a built single-line view only changes the EditText's
        // input type.
        if(inputType == FormEditInputView.TYPE_MULTI_TEXT || multiline) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.form_multi_edit_input,this);
        }
        else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.form_edit_input, this);
        }
        labelView = view.findViewById(R.id.form_selector_input_label);
        editText = view.findViewById(R.id.form_selector_input_edit);
        requiredView = view.findViewById(R.id.form_required_label);
        clearButton = view.findViewById(R.id.form_clear_btn);
        // Not every layout has a clear button, so it is null-checked here, in the focus listener
        // and in setReadonly.
        if(clearButton != null) {
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!readonly) {
                        editText.setText("");
                    }
                }
            });
        }
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the label focuses the field and shows the soft keyboard through
                // SystemUtil, unless read-only.
                if(!readonly) {
                    editText.requestFocus();
                    SystemUtil.showIME(getContext(),editText);
                }

            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button follows focus only while editable; setReadonly(true) hides it
                // and this listener then leaves it alone.
                if(clearButton != null && !readonly) {
                    if(hasFocus) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        if(arr != null) {
            setLabel(arr.getString(R.styleable.FormEditInputView_label));
            setName(arr.getString(R.styleable.FormEditInputView_name));
            setPlaceHolder(arr.getString(R.styleable.FormEditInputView_placeholder));
            // The input type from XML is applied after the placeholder and before readonly, which
            // sets the enabled state and colour last.
            setInputType(inputType);
            setReadonly(arr.getBoolean(R.styleable.FormEditInputView_readonly,false));
            setRequired(arr.getBoolean(R.styleable.FormEditInputView_required,false));
            arr.recycle();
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
        this.placeholder = placeHolder;
        editText.setHint(placeHolder);
    }
    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        // Unlike the selector view, false is handled too, re-enabling the field in black, so the
        // flag can be toggled.
        if(readonly) {
            editText.setEnabled(false);
            editText.setTextColor(Color.GRAY);
            if(clearButton != null) {
                clearButton.setVisibility(View.GONE);
            }
        }
        else {
            editText.setEnabled(true);
            editText.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void clear() {
       this.setContent("");
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
        if(required) {
            this.requiredView.setVisibility(View.VISIBLE);
        }
        else {
            this.requiredView.setVisibility(View.GONE);
        }
    }

    public void setContent(String content) {
        this.editText.setText(content);
    }
    public String getContent() {
        return this.editText.getText().toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public static final class Builder extends FormContainer.Builder<FormEditInputView> {
        int inputType = InputType.TYPE_CLASS_TEXT;
        public Builder(Context context) {
            super(context);
        }

        public Builder setInputType(int type) {
            this.inputType = type;
            return this;
        }
        @Override
        public FormEditInputView build() {
            // The multiline constructor decides the layout, since the plain constructor passes
            // null attrs and would always inflate the single-line one.
            FormEditInputView component = new FormEditInputView(this.context, this.inputType == FormEditInputView.TYPE_MULTI_TEXT);
            component = buildDefault(component);
            component.setInputType(this.inputType);
            // The builder's value, which may be null when neither setValue nor a bean supplied
            // one, becomes the initial text.
            component.setContent(this.value);
            return component;
        }

        @Override
        public FormEditInputView addTo(FormContainer container) {
            // Multi-line fields default to 120 dp only when no height was set; every other case
            // falls through to the base default of 50.
            if(this.inputType == FormEditInputView.TYPE_MULTI_TEXT && this.height == 0) {
                this.height = 120;
            }
            return super.addTo(container);
        }

        @Override
        public Builder setBean(FormCreatorBean bean) {
            super.setBean(bean);
            // The bean's input type is copied after the shared fields, so build uses it both for
            // the layout choice and for setInputType.
            this.setInputType(bean.getInputType());
            return this;
        }
    }
 }
