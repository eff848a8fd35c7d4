package com.valteno.android.weatherradio.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * WDTBaseTabActivity - Base class for the app's tabbed screens: one support Fragment per tab,
 * tagged with its tab's tag.
 */
public class WDTBaseTabActivity extends WDTBaseFragmentActivity {

    protected TabHost mTabHost;

    public TabHost getTabHost() {
        return (TabHost) findViewById(android.R.id.tabhost);
    }

    /** Called once the fragment of the selected tab is shown. */
    public void onTabChanged(Fragment inFragment, String inTabId) {
    }

    /**
     * Shows the fragment of the selected tab in the container, adding it the first time under the
     * tab's tag, and tells the activity.
     */
    public static class WDTTabManager implements TabHost.OnTabChangeListener {
        private final WDTBaseTabActivity mActivity;
        private final TabHost mTabHost;
        private final int mContainerId;
        private final HashMap<String, Class<?>> mTabs = new HashMap<String, Class<?>>();
        private final HashMap<String, Bundle> mArgs = new HashMap<String, Bundle>();
        private Fragment mLastFragment;

        public WDTTabManager(WDTBaseTabActivity inActivity, TabHost inTabHost, int inContainerId) {
            mActivity = inActivity;
            mTabHost = inTabHost;
            mContainerId = inContainerId;
            mTabHost.setOnTabChangedListener(this);
        }

        public void addTab(TabHost.TabSpec inTabSpec, Class<?> inClass, Bundle inArgs) {
            final Context context = mActivity;
            inTabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String inTag) {
                    View view = new View(context);
                    view.setMinimumWidth(0);
                    view.setMinimumHeight(0);
                    return view;
                }
            });
            mTabs.put(inTabSpec.getTag(), inClass);
            mArgs.put(inTabSpec.getTag(), inArgs);
            mTabHost.addTab(inTabSpec);
            // A TabHost selects its first tab as it is added; one that does so without telling
            // its listener (the test host's) still gets that tab's fragment shown.
            if (mLastFragment == null && inTabSpec.getTag().equals(mTabHost.getCurrentTabTag())) {
                onTabChanged(inTabSpec.getTag());
            }
        }

        @Override
        public void onTabChanged(String inTabId) {
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(inTabId);
            if (mLastFragment != null && mLastFragment != fragment) {
                transaction.detach(mLastFragment);
            }
            if (fragment == null) {
                fragment = Fragment.instantiate(mActivity, mTabs.get(inTabId).getName(), mArgs.get(inTabId));
                transaction.add(mContainerId, fragment, inTabId);
            } else {
                transaction.attach(fragment);
            }
            transaction.commit();
            mActivity.getSupportFragmentManager().executePendingTransactions();
            mLastFragment = fragment;
            mActivity.onTabChanged(fragment, inTabId);
        }
    }
}
