/*
 * A compound ConstraintLayout for a settings row that inflates a title, a notification dot and an
 * arrow, reads the sysSettingTitle and sysSettingNoArrow XML attributes, and lets callers show or
 * hide the dot. Each constructor runs the same setup.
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

public class SysSettingButton extends ConstraintLayout {

    String title;

    @BindView(R.id.sys_setting_title)
    TextView tvTitle;
    @BindView(R.id.sys_setting_dot)
    View viewDot;
    @BindView(R.id.sys_setting_arrow)
    ImageView ivArrow;

    public SysSettingButton(Context context) {
        super(context);
        // Created from code there is no AttributeSet, so the title reads as null and the arrow
        // stays visible.
        initParams(context, null);

    }

    public SysSettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context, attrs);

    }

    public SysSettingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs);

    }

    private void initParams(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.sys_setting_button, this);
        // inflate with a parent returns that parent, so ButterKnife binds this view's own fields.
        ButterKnife.bind(root);

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.SysSettingButton);
        if (typedAttrs != null) {
            title = typedAttrs.getString(R.styleable.SysSettingButton_sysSettingTitle);
            tvTitle.setText(title);
            // Defaults to false, so the arrow is shown unless the attribute is set to true.
            boolean noArrow = typedAttrs.getBoolean(R.styleable.SysSettingButton_sysSettingNoArrow, false);
            if (noArrow) {
                ivArrow.setVisibility(GONE);
            } else {
                ivArrow.setVisibility(VISIBLE);
            }
            // Recycling is required after reading; the TypedArray must not be used afterwards.
            typedAttrs.recycle();
        }
    }

    public void showDot() {
        // The dot starts in whatever state the sys_setting_button layout gives it.
        viewDot.setVisibility(VISIBLE);
    }

    public void hideDot() {
        viewDot.setVisibility(GONE);
    }
}
