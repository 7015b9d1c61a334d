/*
 * Tablet settings row that inflates a layout with a title, an arrow and a dot into itself. It
 * binds those views with ButterKnife and then applies the padSettingTitle and padSettingHideArrow
 * XML attributes. The arrow shows unless padSettingHideArrow is true. The dot keeps the layout's
 * initial visibility until showDot or hideDot toggles it. The row is made focusable and clickable
 * so it reacts as a single button.
 */
package com.soltazo.onemap.utilPage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltazo.onemap.R;

public class PadSettingButton extends ConstraintLayout {
    String title;

    @BindView(R.id.pad_setting_title)
    TextView tvTitle;

    @BindView(R.id.pad_setting_arrow)
    ImageView ivArrow;

    @BindView(R.id.pad_setting_dot)
    View viewDot;

    public PadSettingButton(Context context) {
        super(context);
        initParams(context, null);
    }

    public PadSettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context, attrs);
    }

    public PadSettingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs);
    }

    private void initParams(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.pad_setting_button, this);
        // Inflating with this view as the root attaches the layout and returns this view. The bind
        // therefore fills tvTitle, ivArrow and viewDot before they are used below.
        ButterKnife.bind(rootView);
        // From the one-argument constructor attrs is null, so the title stays null and shows as
        // empty text, and the arrow stays visible by the false default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PadSettingButton);
        if (typedArray != null) {
            title = typedArray.getString(R.styleable.PadSettingButton_padSettingTitle);
            tvTitle.setText(title);
            if (!typedArray.getBoolean(R.styleable.PadSettingButton_padSettingHideArrow, false)) {
                ivArrow.setVisibility(VISIBLE);
            } else {
                ivArrow.setVisibility(GONE);
            }
            typedArray.recycle();
        }
        setFocusable(true);
        setClickable(true);
    }

    public void showDot() {
        viewDot.setVisibility(VISIBLE);
    }

    public void hideDot() {
        viewDot.setVisibility(GONE);
    }
}
