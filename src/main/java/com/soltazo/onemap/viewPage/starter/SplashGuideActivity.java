/*
 * Shows three intro images in a carousel and opens the login screen when the user tries to swipe
 * beyond the last one. The pager's scroll states drive the check: a drag that returns to idle
 * without a settling phase means the page did not move.
 */
package com.soltazo.onemap.viewPage.starter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.soltazo.onemap.R;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.mitatro.onemap.commonkit.ui.GeoneCarousel;

public class SplashGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_guide_act);
        final GeoneCarousel carousel = findViewById(R.id.splash_carousel);
        Integer[] mImgList = new Integer[]{R.drawable.intros_1, R.drawable.intros_2,R.drawable.intros_3};
        carousel.setImageList(mImgList);
        carousel.setPageChangeListener(new GeoneCarousel.PageChangeListener() {
            // Set false when a drag starts and true when the pager settles or goes idle, so it is
            // false at idle only when the drag produced no page change.
            private boolean mIsScrolled;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mIsScrolled = false;
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        mIsScrolled = true;
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        // an idle state reached without settling on the last page means the user tried to swipe past it
                        if (!mIsScrolled&&carousel.getItemCounts()-1==carousel.getCurrentIndex()) {
                            // The login screen replaces the guide, so back navigation does not
                            // return to it.
                            Intent i = new Intent(SplashGuideActivity.this, LoginActivity.class);
                            startActivity(i);
                            SplashGuideActivity.this.finish();
                        }
                        // Reset to true so that a later idle event not preceded by a drag does not
                        // count as a swipe past the end.
                        mIsScrolled = true;
                        break;
                }
            }
        });
    }
}
