/*
 * A compound ConstraintLayout that inflates a title, an icon and a notification dot, fills the
 * title and icon from the sysMenuTitle and sysMenuIcon XML attributes, and lets callers show or
 * hide the dot. Each constructor runs the same setup.
 */
package com.soltazo.onemap.utilPage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltazo.onemap.R;

public class SysMenuButton extends ConstraintLayout {

    String title;
    Drawable icon;

    @BindView(R.id.sys_menu_title)
    TextView tvTitle;

    @BindView(R.id.sys_menu_icon)
    ImageView ivIcon;

    @BindView(R.id.sys_menu_dot)
    View viewDot;

    public SysMenuButton(Context context) {
        super(context);
        // Created from code there is no AttributeSet, so the title and icon are read as null.
        initParams(context, null);

    }

    public SysMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context, attrs);
    }

    public SysMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs);
    }

    private void initParams(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.sys_menu_button, this);
        // inflate with a parent returns that parent, so root is this button and ButterKnife fills
        // this view's bound fields.
        ButterKnife.bind(root);

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.SysMenuButton);
        if (typedAttrs != null) {
            title = typedAttrs.getString(R.styleable.SysMenuButton_sysMenuTitle);
            tvTitle.setText(title);

            icon = typedAttrs.getDrawable(R.styleable.SysMenuButton_sysMenuIcon);
            // The icon is applied as the image view's background, not its image source.
            ivIcon.setBackground(icon);
            // Recycling is required after reading; the TypedArray must not be used afterwards.
            typedAttrs.recycle();
        }
    }

    public void showDot() {
        // The dot starts in whatever state the sys_menu_button layout gives it.
        viewDot.setVisibility(VISIBLE);
    }

    public void hideDot() {
        viewDot.setVisibility(GONE);
    }
}
