/*
 * A full-size overlay listing text buttons in a vertical item layout. showSelector adds it to
 * parentLayout at full size and fades it in. hideSelector fades it out, and only when the fade
 * ends does it hide the view, remove it from parentLayout and call onHidden. Tapping the container
 * view hides it. Button listeners come from the caller and do not hide the overlay themselves.
 * With no parentLayout, showing and hiding only change visibility and run the fades.
 */
package com.mitatro.onemap.commonkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.impl.AnimationPhaseListener;

public class PopoverSelector extends RelativeLayout{
    public interface PopoverChangedListener{
        void onHidden();
    }

    public ViewGroup getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(ViewGroup mParent) {
        this.parentLayout = mParent;
    }

    ViewGroup parentLayout;

    LinearLayout itemLayout;

    /**
     * Resolves the string resource with this view's context, then uses the String overload.
     */
    public void addButton(int titleId, View.OnClickListener clickListener){
        this.addButton(this.getContext().getString(titleId),clickListener);
    }
    public void addButton(String title, View.OnClickListener clickListener){
        // Inflated without a root, so the item's size comes from addView: full width and content
        // height.
        View item= LayoutInflater.from(this.getContext()).inflate(R.layout.popover_selector_item_layout,null);
        TextView textView=item.findViewById(R.id.selector_title);
        textView.setText(title);
        textView.setOnClickListener(clickListener);
        this.itemLayout.addView(item,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public PopoverSelector(Context context) {
        super(context);
        initView();
    }
    /**
     * initView does not use parentLayout, so storing it after initView is enough for showSelector
     * and hideSelector.
     */
    public PopoverSelector(Context context, ViewGroup parent) {
        super(context);
        initView();
        this.parentLayout=parent;
    }

    public void hideSelector(){
        // Removal and the onHidden callback wait for the fade-out to end, so the view stays in
        // parentLayout until then.
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        animation.setAnimationListener(new AnimationPhaseListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                PopoverSelector.this.setVisibility(GONE);
                if(PopoverSelector.this.parentLayout!=null){
                    PopoverSelector.this.parentLayout.removeView(PopoverSelector.this);
                }
                if(PopoverSelector.this.getChangedListener()!=null){
                    PopoverSelector.this.getChangedListener().onHidden();
                }
            }
        });
        startAnimation(animation);
    }
    public void showSelector(){
        if(this.parentLayout!=null){
            // Adds this view at full width and height of the parent, so the container covers it
            // and catches taps outside the items.
            this.parentLayout.addView(this,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setVisibility(VISIBLE);
        Animation animation=AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);
        startAnimation(animation);
    }

    public PopoverSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopoverSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor. It inflates the popover layout into this view and keeps the
     * item container that addButton fills.
     */
    protected void initView() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.popover_selector, this);
        itemLayout=view.findViewById(R.id.popover_selector_item_layout);
        view.findViewById(R.id.popover_selector_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopoverSelector.this.hideSelector();
            }
        });
    }

    public PopoverChangedListener getChangedListener() {
        return changedListener;
    }

    public void setChangedListener(PopoverChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    PopoverChangedListener changedListener;
}
