/*
 * A ConstraintLayout that shows images in a ViewPager with a row of dot indicators and optional
 * timed auto-advance. setImageList fills the adapter and rebuilds one dot per page, enabling only
 * the dot of the current page. If autoPlay is set at that point, it also starts a Handler runnable
 * that moves one page forward every interval milliseconds and wraps to the first page. The pager's
 * page-change callback moves the enabled dot, then forwards each of the three events to the
 * optional PageChangeListener. Attaching and detaching the view cancel and repost that runnable.
 */
package com.mitatro.onemap.commonkit.ui;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.adapter.ImageCarouselAdapter;
import com.mitatro.onemap.commonkit.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoneCarousel extends ConstraintLayout {

    /**
     * Mirrors ViewPager's page-change callbacks. onPageSelected reaches it only after the carousel
     * has updated its own dots.
     */
    public interface PageChangeListener{
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    ImageCarouselAdapter adapter;
    PageChangeListener pageChangeListener;
    ViewPager viewPager;
    //指示布局
    LinearLayout indicatorLayout;
    //是否自动轮播
    boolean autoPlay=false;
    //轮播间隔
    int interval=2000;
    //定时任务处理者
    Handler handler;
    //定时任务
    Runnable autoPlayRunnable;
    /**
     * Matches the dot of the current page, which setImageList creates enabled.
     */
    private int lastPosition = 0;
    /**
     * One dot per page, in page order, so onPageSelected can index it directly by page position.
     */
    List<View> indicators =new ArrayList<>();

    public GeoneCarousel(Context context) {
        super(context);
        init(null);
    }

    public GeoneCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GeoneCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Counts through the pager's adapter, which init sets to this carousel's image adapter.
     */
    public int getItemCounts(){
        return this.viewPager.getAdapter().getCount();
    }
    public int getCurrentIndex(){
        return this.viewPager.getCurrentItem();
    }
    /**
     * Called by every constructor. It inflates the carousel layout into this view and installs the
     * adapter and page listener before any images are set.
     */
    public void init(AttributeSet attrs) {
        View thisView= LayoutInflater.from(this.getContext())
                .inflate(R.layout.geone_carousel_layout,this);
        this.indicatorLayout=findViewById(R.id.geone_carousel_indicator_layout);
        this.viewPager=thisView.findViewById(R.id.geone_carousel_vp);
        this.adapter =new ImageCarouselAdapter(this.getContext());
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(GeoneCarousel.this.pageChangeListener!=null){
                    GeoneCarousel.this.pageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // An index outside the dot list throws, for example a page selected before
                    // setImageList built the dots. The trace is printed and the outer listener is
                    // still called.
                    GeoneCarousel.this.indicators.get(position).setEnabled(true);
                    if(GeoneCarousel.this.lastPosition>-1){

                        GeoneCarousel.this.indicators.get(GeoneCarousel.this.lastPosition).setEnabled(false);
                    }
                    GeoneCarousel.this.lastPosition=position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(GeoneCarousel.this.pageChangeListener!=null){
                    GeoneCarousel.this.pageChangeListener.onPageSelected(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(GeoneCarousel.this.pageChangeListener!=null){
                    GeoneCarousel.this.pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }
    /**
     * Stops the previous auto-advance and drops the previous dots before rebuilding, so two timers
     * never run at once.
     */
    public void setImageList(Integer [] data){
        if(this.handler!=null){
            this.handler.removeCallbacks(this.autoPlayRunnable);
            this.handler=null;
            this.autoPlayRunnable=null;
        }
        // The adapter is refilled before counting, so len is the new number of pages.
        this.adapter.setImgList(data);
        this.indicatorLayout.removeAllViews();
        this.indicators.clear();
        int len=this.adapter.getCount();
        // The dots follow the page the pager is already on. Example: with the pager on page 2, dot
        // 2 starts enabled and becomes lastPosition.
        this.lastPosition=this.viewPager.getCurrentItem();
        for(int i=0;i<len;i++){
            View view = new View(this.getContext());
            view.setBackgroundResource(R.drawable.common_indicator_selector);
            view.setEnabled(i==this.lastPosition);
            // The dot size is 30 by 30 raw pixels, while the side margins are 8 dp converted to
            // pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
            params.leftMargin = ScreenUtil.dip2px(this.getContext(), 8);
            params.rightMargin = ScreenUtil.dip2px(this.getContext(), 8);
            this.indicatorLayout.addView(view, params);
            this.indicators.add(view);
        }
        // autoPlay is read only here; set it before this call. With no images nothing advances.
        if(this.autoPlay&&len>0){
            this.handler=new Handler();
            this.autoPlayRunnable=new Runnable() {
                @Override
                public void run() {
                    int all=viewPager.getAdapter().getCount();
                    int curr=viewPager.getCurrentItem();
                    // Example: with 3 pages and current page 2, (2+1)%3 gives 0, so it scrolls
                    // back to the first page.
                    viewPager.setCurrentItem((curr+1)%all,true);
                    // Reposts itself, so it runs until the next setImageList or a detach removes
                    // it.
                    handler.postDelayed(this,interval);
                }
            };
            // The first move comes after one full interval, not at once.
            this.handler.postDelayed(this.autoPlayRunnable,this.interval);
        }
    }

    /**
     * Auto-advance pauses while the view is detached and starts again when it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // handler is non-null only after setImageList started auto-play. Removing before posting
        // keeps a single pending copy of the runnable.
        if(this.handler!=null){
            this.handler.removeCallbacks(this.autoPlayRunnable);
            this.handler.postDelayed(this.autoPlayRunnable,this.interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(this.handler!=null){
            this.handler.removeCallbacks(this.autoPlayRunnable);
        }
        super.onDetachedFromWindow();
    }
}
