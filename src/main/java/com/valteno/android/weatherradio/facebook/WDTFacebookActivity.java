/*
 * Shows a page's Facebook posts in a pull-to-refresh list, leaving login, session lifecycle and
 * loading to the shared WDTFacebookManager singleton. onCreate reads name and path from the
 * activity config, points the manager at the path, registers itself as listener and starts
 * authorization, then builds the list from the manager's current posts. Lifecycle callbacks are
 * forwarded to the manager; onResume starts loading posts when authorized or shows the login
 * button otherwise, and onPause stops loading. When the manager reports updated posts, the adapter
 * gets the new list and the refresh spinner ends. Tapping a post opens it in the Facebook app,
 * falling back to a web URL.
 */
package com.valteno.android.weatherradio.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.social.WDTFacebookManager;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WDTFacebookActivity extends WDTBaseListActivity implements WDTFacebookManager.WDTFacebookListener {

    private LoginButton mFacebookLoginButton;
    private ProgressBar mEmptyProgressBar;
    private TextView mEmptyListTextView;
    private WDTFacebookListViewAdapter mFacebookListViewAdapter;
    private com.handmark.pulltorefresh.library.PullToRefreshListView mPullToRefreshListView;

    @Override
    public void onCreate(Bundle inSavedState) {
        super.onCreate(inSavedState);

        setContentView(R.layout.activity_facebook);

        WDTJsonMap config = getConfig();
        String name = config.getString("name");
        String path = config.getString("path");
        // Example: a path "page/posts" becomes "page"; replace removes every occurrence of
        // "/posts", not only a trailing one.
        if (path != null) {
            path = path.replace("/posts", "");
        }

        WDTFacebookManager.getInstance().onUiCreate(this, inSavedState);
        WDTFacebookManager.getInstance().setPostsPath(path);
        WDTFacebookManager.getInstance().setListener(this);
        WDTFacebookManager.getInstance().authorize();


        TextView titleView = (TextView)findViewById(R.id.sidebarContentTitle);
        titleView.setText(name);

        initUi();
    }

    private void initUi() {
        mEmptyProgressBar = (ProgressBar) findViewById(R.id.emptyProgressBar);
        mEmptyListTextView = (TextView) findViewById(R.id.emptyTextView);

        mFacebookListViewAdapter = new WDTFacebookListViewAdapter(this, R.layout.listitem_facebook);
        // The adapter's getCount reads this list directly, so setData must run before the adapter
        // is attached below.
        mFacebookListViewAdapter.setData(WDTFacebookManager.getInstance().getPosts());

        mFacebookLoginButton = (LoginButton) findViewById(R.id.facebookLoginButton);

        mPullToRefreshListView = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        mPullToRefreshListView.setShowIndicator(false);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label shows the time the pull started as an abbreviated date and time in the
                // device locale; the spinner stays until refreshList calls onRefreshComplete.
                int dateFormat = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                mPullToRefreshListView.setLastUpdatedLabel(DateUtils
                        .formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                dateFormat));
                WDTFacebookManager.getInstance().refreshPosts();
            }
        });

        mPullToRefreshListView.getRefreshableView().setAdapter(mFacebookListViewAdapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Facebook login flow can complete with the returned result.
        WDTFacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WDTFacebookManager.getInstance().onUiSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        WDTFacebookManager.getInstance().onUiResume();

        // The "Loading..." text appears only when nothing is cached yet, and without the progress
        // bar since the flag is false.
        if (WDTFacebookManager.getInstance().isAuthorized() == true) {
            hideLoginButton();

            int count = WDTFacebookManager.getInstance().getPostsCount();
            if (count == 0) {
                showEmptyMessage("Loading...", false);
            }

            // Loading is started here and stopped in onPause, so it runs only while this screen is
            // in the foreground.
            WDTFacebookManager.getInstance().startLoadingPosts();
        }
        else {
            showLoginButton();
            hideEmptyMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WDTFacebookManager.getInstance().stopLoadingPosts();
        WDTFacebookManager.getInstance().onUiPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WDTFacebookManager.getInstance().onUiDestroy();
    }


    @Override
    public void onListItemClick(ListView inListView, View inView, int inPosition, long inId) {
        // The pull-to-refresh list adds header rows ahead of the posts, so clicked positions are
        // shifted. Example: with one header, position 1 maps to post 0.
        int headerViewCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        int actualRecordPosition = inPosition - headerViewCount;

        JSONObject obj = mFacebookListViewAdapter.getItem(actualRecordPosition);

        try {
            String id = obj.getString("id");
            String[] idArray = id.split("_");
            Intent intent;

            try {
                String appUrl = String.format("fb://post/%s?owner=%s", id, idArray[0]);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                startActivity(intent);
            } catch (Exception e) {
                String browserUrl = String.format("https://www.facebook.com/%s/posts/%s",
                        idArray[0], idArray[1]);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                startActivity(intent);
            }
        } catch (JSONException e) {
            // A post without an id is only logged and nothing is opened.
            e.printStackTrace();
        }

    }


    /**
     * Session changes are not acted on here; login state is re-checked in onResume instead.
     */
    @Override
    public void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
    }

    @Override
    public void onFacebookPostsUpdated() {
        hideEmptyMessage();
        int count = WDTFacebookManager.getInstance().getPostsCount();
        // Passes the total post count rather than a count of new posts, so any non-empty list is
        // reloaded into the adapter.
        refreshList(count);
    }


    private void refreshList(int inNewRecordsCount) {
        hideEmptyMessage();

        // With zero posts the adapter keeps its previous list, but the refresh spinner is still
        // ended.
        if (inNewRecordsCount > 0) {
            mFacebookListViewAdapter.setData(WDTFacebookManager.getInstance().getPosts());
        }

        // Call onRefreshComplete when the list has been refreshed.
        mPullToRefreshListView.onRefreshComplete();
    }

    private void hideEmptyMessage() {
        mEmptyProgressBar.setVisibility(View.INVISIBLE);
        mEmptyListTextView.setText("");
    }

    private void showEmptyMessage(String inMessage, boolean inShowProgressbar) {
        // The bar is only ever made visible here; passing false leaves a visible bar as it is.
        if (inShowProgressbar) {
            mEmptyProgressBar.setVisibility(View.VISIBLE);
        }
        mEmptyListTextView.setText(inMessage);
    }

    private void showLoginButton() {
        mFacebookLoginButton.setVisibility(View.VISIBLE);
    }
    private void hideLoginButton() {
        // GONE also removes the button's layout space, unlike the INVISIBLE used for the progress
        // bar.
        mFacebookLoginButton.setVisibility(View.GONE);
    }

}
