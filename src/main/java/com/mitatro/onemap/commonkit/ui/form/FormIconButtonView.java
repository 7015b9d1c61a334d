/*
 * Shows a label, a text and an icon, all read from XML attributes once in init; afterwards only
 * the displayed text changes, through setContent. It does not implement IFormComponent, so
 * FormContainer neither collects a value from it nor clears it.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;

public class FormIconButtonView extends ConstraintLayout {

    protected String label;
    protected String content;
    protected boolean readonly = false;
    protected boolean required = false;
    TextView labelView;
    TextView contentView;
    ImageView iconView;
    TextView requiredView;
    protected Drawable icon;

    public FormIconButtonView(Context context) {
        super(context);
        init(null);
    }

    public FormIconButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FormIconButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        // The layout is attached to this view, and the returned root is used to look up the four
        // child views.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.form_icon_button,this,true);
        labelView = v.findViewById(R.id.form_icon_button_label);
        contentView = v.findViewById(R.id.form_icon_button_content);
        iconView = v.findViewById(R.id.form_icon_button_icon);
        requiredView = v.findViewById(R.id.form_required_label);
        if(attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.FormIconButtonView);
            if(arr != null) {
                label = arr.getString(R.styleable.FormIconButtonView_label);
                labelView.setText(label);
                content = arr.getString(R.styleable.FormIconButtonView_content);
                contentView.setText(content);
                // getDrawable returns null when the icon attribute is absent, leaving the
                // ImageView without an image.
                icon = arr.getDrawable(R.styleable.FormIconButtonView_icon);
                iconView.setImageDrawable(icon);
                required = arr.getBoolean(R.styleable.FormIconButtonView_required,false);
                // Required only reveals the marker; readonly only greys the content text and does
                // not disable the view.
                if(required) {
                    requiredView.setVisibility(VISIBLE);
                }
                readonly = arr.getBoolean(R.styleable.FormIconButtonView_readonly,false);
                if(readonly) {
                    contentView.setTextColor(Color.GRAY);
                }
                arr.recycle();
            }
        }
    }

    public void setContent(String content) {
        // Changes only the shown text; the content field keeps the value read from XML.
        this.contentView.setText(content);
    }

}
