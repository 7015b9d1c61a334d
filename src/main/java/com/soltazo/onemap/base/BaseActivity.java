package com.soltazo.onemap.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.soltazo.onemap.viewPage.login.OneMapLoginActivity;

/**
 * Base of the app's pages: sets the layout a subclass names (getLayoutId or getLayoutResId),
 * binds its views, shows an action bar whose home button goes back, and offers the title setters,
 * fragment hosting and click throttling the pages use.
 */
public abstract class BaseActivity extends HttpActivity {
    /** Tag of the fragment a page hosts through addFragment. */
    public static final String PAGE_FRAGMENT_TAG = "page";
    private static final long FAST_CLICK_INTERVAL = 800;

    /** Set by pages that may be opened without a logged-in user. */
    protected boolean authSkipped = false;
    private long lastClickTime;

    /**
     * Called before the fragment is added, e.g. to give it arguments.
     */
    public interface FragmentInit<T extends Fragment> {
        void beforeAdd(T fragment);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId() != 0 ? getLayoutId() : getLayoutResId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Login guard: without a logged-in user a page goes to the login screen, except the login
     * screen itself and pages opened with authSkipped (set in their onCreate, so checked here).
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!authSkipped && !(this instanceof OneMapLoginActivity) && !GeDataCenterUtil.isUserLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void setToolbarTitleRes(int resId) {
        setTitle(resId);
    }

    public void setActivityTitle(int resId) {
        setTitle(resId);
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    public void initTitle(String title) {
        setTitle(title);
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public <T extends Fragment> void addFragment(int containerId, Class<T> fragmentClass) {
        addFragment(containerId, fragmentClass, null);
    }

    /**
     * Creates the fragment by its no-argument constructor, lets init prepare it, then adds it to
     * the container.
     */
    public <T extends Fragment> void addFragment(int containerId, Class<T> fragmentClass, FragmentInit<T> init) {
        T fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + fragmentClass.getName(), e);
        }
        if (init != null) {
            init.beforeAdd(fragment);
        }
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, PAGE_FRAGMENT_TAG).commit();
    }

    /**
     * True when the previous call came less than FAST_CLICK_INTERVAL ms ago.
     */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime > 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
