package com.liquid.box.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

import ads.loader.TrackerReporter;

/**
 * A page of HomeActivity. The host marks the shown page with setUserVisibleHint; entering and
 * leaving a shown page is reported under getPageName, and the first show runs lazyLoad.
 */
public abstract class BaseFragment extends Fragment {

    /** True once lazyLoad ran for the first show of the page. */
    protected boolean hasLoaded;
    /** True while the page has no view; the on-show refresh is skipped then. */
    protected boolean skipVisibleRefresh = true;

    public abstract String getPageName();

    /** Dark status-bar text over the page. */
    public void initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    /** Work done the first time the page is shown. */
    public void lazyLoad() {
        initStatusBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !hasLoaded && !skipVisibleRefresh) {
            lazyLoad();
            hasLoaded = true;
        }
        if (isResumed() && wasVisible != isVisibleToUser) {
            if (isVisibleToUser) {
                TrackerReporter.reportEntryPage(getPageName(), new HashMap<String, String>());
            } else {
                TrackerReporter.reportLeavePage(getPageName(), new HashMap<String, String>());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipVisibleRefresh = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        skipVisibleRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            TrackerReporter.reportEntryPage(getPageName(), new HashMap<String, String>());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            TrackerReporter.reportLeavePage(getPageName(), new HashMap<String, String>());
        }
    }
}
