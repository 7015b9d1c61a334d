package com.mitatro.onemap.commonkit.impl;

import android.view.animation.Animation;

/**
 * Animation listener whose users only override the phases they need, usually onAnimationEnd.
 */
public abstract class AnimationPhaseListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
