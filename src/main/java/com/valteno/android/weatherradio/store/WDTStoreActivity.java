package com.valteno.android.weatherradio.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.store.WDTStoreSecurity;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.core.WDTBaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store screen with one pager page per valid product SKU, plus an optional "custom.moreapps" page,
 * and a dot bar to pick pages.
 */
public class WDTStoreActivity extends WDTBaseFragmentActivity implements ViewPager.OnPageChangeListener 
{
    // ***** Static Member Data ***** //
    private static Button mNavbarRightButton;
    /**
     * These are static, so all instances share them; each onCreate replaces the pages and the SKU
     * list.
     */
    private static Fragment[] mPages;
    private static ArrayList<String> mProductSkus;
        
    // ***** Member Data ***** //
    StorePageAdapter mAdapter;
    ViewPager mPager;
    LinearLayout mPagerBar;
    
    private WDTStoreTransactionHandler mTransactionHandler;
    
    // ***** UI ***** //
    private int mCurrentPage = 0;
    ImageView[] mPageDots;
    private boolean mNoSidebar = false;
    
    // ***** Event Callbacks ***** //
    private View.OnClickListener mButtonOnClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {            
            // Get tag identifier and parameters
            String tag = (String) v.getTag();
            // Button tags must have the form "identifier:parameter"; a tag without ':' has no
            // tagData[1].
            String[] tagData = tag.split(":");
                        
            // If we are paging
            if (tagData[0].equals(WDTStoreProductInfo.kButtonOnClickEventIdentifierForPage)) 
            {
                // Find the identifier
                int pageNo = mProductSkus.indexOf(tagData[1]);

                // An exact SKU match is tried first. Failing that, the first SKU starting with the
                // parameter is used, e.g. "pro" matches "pro.monthly"; the loop stops at that
                // first hit.
                if (pageNo == -1) {                    
                    for(int i = 0; pageNo == -1 && i < mProductSkus.size(); i++) 
                    {                        
                        String sku = mProductSkus.get(i);
                        if (sku.startsWith(tagData[1])) 
                        {
                            pageNo = i;   
                        }
                    }
                }
                
                // A parameter that matches no SKU does nothing.
                if (pageNo != -1) 
                {
                    goToPage(pageNo);
                }
            }
            // Using the SKU we will open the purchase screen for that item
            else if (tagData[0].equals(WDTStoreProductInfo.kButtonOnClickEventIdentifierForStore)){
            	WDTIntentUtils.openProductPageInGooglePlay(WDTStoreActivity.this, tagData[1]);
            }
            // Using the SKU purchase this item
            else if (tagData[0].equals(WDTStoreProductInfo.kButtonOnClickEventIdentifierForStorePurchase))
            {
            	WDTStoreManager.getInstance().purchase(v.getContext(), tagData[1]);
            }
            // Using the trial/parameter we will begin a trial
            else if (tagData[0].equals(WDTStoreProductInfo.kButtonOnClickEventIdentifierForTrial)){
	            WDTStoreManager.getInstance().startTrial(WDTStoreManager.getInstance().getTrialForSKU(tagData[1]));
	            // Pages are refreshed so they show the new trial state.
	            updateStore();
            }
            // This is meant for resetting purchases
            else if (tagData[0].equals(WDTStoreProductInfo.kButtonOnClickEventIdentifierForCustomEvent)
            		&& WDTBuildInfo.DEMO && tagData[1].equals("reset")){
            	// The reset runs only in DEMO builds and only for the parameter "reset".
            	WDTStoreManager.getInstance().resetPurchasesAndTrials();
                updateStore();
            }                       
        }       
    };
    
    // ***** Pager Button Bar ***** //
    View.OnClickListener mPagerBarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Get clicked button from event target
            ImageView dot = (ImageView) view;
            
            // Figure out position from button's tag
            int position = (Integer) dot.getTag();
            
            // Set our pager to this position
            goToPage(position);
        } 
    };
    
    
    // ***** Activity Lifecycle ***** //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // ***** Set Activity View from XML Layout ***** //     
        Bundle extras = getIntent().getExtras();
        // "" matches no SKU, so the store opens on page 0 unless "initialSku" names a listed SKU.
        String initialSku = "";
        
        if (extras != null) {
        	mNoSidebar = extras.getBoolean("nosidebar");
        	initialSku = extras.getString("initialSku");
        }

        // "nosidebar" defaults to false when it is absent from the extras.
        if(!mNoSidebar)
        	setContentView(R.layout.activity_store);
        else {
        	setContentView(R.layout.activity_store_nosidebar);
        	((TextView)findViewById(R.id.navbarBackCloseActivityButton)).setText("Close");
        }
        
        /*
         * The following code is used to initialize anything needed for the store
         */
        mTransactionHandler = new WDTStoreTransactionHandler(this);
        // Inject the activity and handler to the store
        WDTStoreManager.getInstance().startService(this, mTransactionHandler);
        
        // ***** Init Views ***** //
        mNavbarRightButton = (Button) findViewById(R.id.sidebarContentRightButton);
        
        // Button for restoring transactions, not to be confused with resetting them or refreshing them
        mNavbarRightButton.setText("RESTORE");

        // updateProductList runs after this and hides the button again if there are no SKUs, so
        // this order must stay.
        mNavbarRightButton.setVisibility(View.VISIBLE);        
        mNavbarRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {                
				// Restore transaction information for the SKUs
            	WDTStoreManager.getInstance().restoreTransactionInformation();
			}
		});

        
        // Header title 
        TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
        title.setText(getResources().getString(R.string.storeTitle));
          
        // Dynamically create list products based on config
        updateProductList();
    
        // Check if there are any valid products defined in config
        if (mProductSkus.size() > 0) 
        {
            // ***** Init Static Data / Views ***** //        
            mCurrentPage = getPageNoForSku(initialSku);
            
            // ***** Init Static Data ***** //
            mPages = new Fragment[mProductSkus.size()];
            
            // ***** Init Views ***** //
            // Setup pager and page change listener
            mPager = (ViewPager) findViewById(R.id.pager);
            // The adapter reads mPages, so the array must be allocated before the adapter is set.
            mAdapter = new StorePageAdapter(getSupportFragmentManager());
            mPager.setAdapter(mAdapter);
            mPager.setOnPageChangeListener(this);
            
            // Setup pager tab bar and highlight current page
            setPagerBar();
            // goToPage needs mPageDots, so setPagerBar must run first. When there are no SKUs,
            // neither the pager nor the dots are set up.
            goToPage(mCurrentPage);
        } 
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
    	// The close animation plays only when the store was opened without the sidebar.
    	if(mNoSidebar)
    		overridePendingTransition(R.anim.activity_store_no_animation, R.anim.activity_store_close);
    }
    
    
    // ***** Pager/Page Management ***** //
    
    /**
     * Update the list of products being displayed so we know what SKU's we are showing
     */
    private void updateProductList() 
    {
        // The list is rebuilt on every call, replacing the shared static list.
        mProductSkus = new ArrayList<String>();
        
        // Load product configuration data for Store View      
        ArrayList<Object> storeProducts = WDTConfigManager.arrayForKey("storeView");        
        if (storeProducts != null) 
        {
            // Validate the store setup data
            for (Object dictionary : storeProducts) 
            {
                // Each "storeView" entry must be a map holding a "skus" list.
                HashMap<String, Object> productInfo = (HashMap<String, Object>) dictionary;
                
                boolean validPage = true;
                ArrayList<String> skusList = (ArrayList<String>) productInfo.get("skus");
                String sku = null;
                int numSkus = skusList.size();
                for (int j = 0; j < numSkus; j++) 
                {
                    sku = skusList.get(j);
                    
                    // One unknown SKU invalidates the whole entry. Only the entry's last SKU is
                    // added, e.g. ["a","b"] with both known adds "b".
                    if (WDTStoreManager.getInstance().productWithIdentifier(sku) == null) 
                    {
                        validPage = false;
                    }
                }
                
                // The SKU exists and has been setup
                if(validPage)
                	mProductSkus.add(sku);
            }
        }
                
        // There are no SKU's then we cannot activate the restore button
        if (mProductSkus.size() == 0) {
        	// The restore button is hidden when no product SKU is valid. The more-apps page is
        	// added later, so it never counts here.
        	findViewById(R.id.sidebarContentRightButton).setVisibility(View.INVISIBLE);
        }
        
        // ***** Add other apps for special store page ***** //
        WDTJsonMap mediaConfig = getConfig();

        // Check other apps data
        boolean moreAppsAvailable = false;

        JSONArray appIds = mediaConfig.optJSONArray("appList");
        if (appIds != null) 
        {
            int i = 0;
            
            JSONObject dict;
            
            // The loop stops at the first app with a valid "androidId". An entry that cannot be
            // read is logged and skipped.
            for (; moreAppsAvailable == false && i < appIds.length(); i++)    
            {
                try {
                    dict = appIds.getJSONObject(i);
    
                    // Check if android id exists
                    String androidAppId = dict.optString("androidId");
                    moreAppsAvailable = WDTStringUtils.isValid(androidAppId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only enable more apps button if there are available apps listed
        if (moreAppsAvailable) 
        {
            // When added, the more-apps page is always the last page.
            mProductSkus.add("custom.moreapps");
        }
    }
    
    private int getPageNoForSku(String inSku) 
    {
        // A null or unmatched SKU gives page 0.
        int pageNo = 0;
        
        for (int i = 0; i < mProductSkus.size(); i++) 
        {
            String sku = mProductSkus.get(i);
            if (sku.equals(inSku)) {
                pageNo = i;
                break;
            }
        }
        
        return pageNo;
    }
    
    // ***** Pager Button Bar ***** //
    private void setPagerBar() 
    {
        // One dot per page. Each dot's tag holds its index, which the pager bar listener reads.
        mPageDots = new ImageView[mProductSkus.size()];

        mPagerBar = (LinearLayout) findViewById(R.id.pagerBar);
        
        mPagerBar.removeAllViews();

        for (int i = 0; i < mProductSkus.size(); i++)
        {
            mPageDots[i] = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            mPageDots[i].setLayoutParams(lp);
            
            mPageDots[i].setPadding(10, 8, 10, 8);

            // This reads mCurrentPage, so the current page must be set before this is called.
            if(i == mCurrentPage)
            	mPageDots[i].setImageResource(R.drawable.store_pager_radiobutton_selected);
            else
            	mPageDots[i].setImageResource(R.drawable.store_pager_radiobutton_xml);
            
            mPageDots[i].setClickable(true);

            // Set the button's tag to it's index          
            mPageDots[i].setTag(i);
            
            // Add click listener            
            mPageDots[i].setOnClickListener(mPagerBarOnClickListener);

            mPagerBar.addView(mPageDots[i]);
        }
    }

    /**
     * mCurrentPage and inPosition must both be valid indexes into mPageDots.
     */
    private void setPage(int inPosition) 
    {
        // Turn current position pager button off
    	mPageDots[mCurrentPage].setImageResource(R.drawable.store_pager_radiobutton);

        // Store current position
        mCurrentPage = inPosition;

        // Turn new position on
    	mPageDots[mCurrentPage].setImageResource(R.drawable.store_pager_radiobutton_selected);
    }
    
    private void goToPage(int inPosition) 
    {
        setPage(inPosition);
        // When the page changes, the pager calls onPageSelected, which repeats setPage with the
        // same index.
        mPager.setCurrentItem(inPosition);
    }
    
    // ***** Fragment Helpers ***** //           
    private Fragment getFragmentForSku(String sku)
    {
        WDTStoreProductPage page = new WDTStoreProductPage();
        
        // Pass the SKU to the page
        Bundle info = new Bundle();
        // The SKU goes in the fragment's arguments so it is kept if the fragment is recreated.
        info.putString("sku", sku);
        page.setArguments(info);
        
        page.setButtonOnClickListener(mButtonOnClick);
        
        return page;
    }
    
    /**
     * Rebuilds the SKU list and refreshes only pages already created. mPages keeps its original
     * size, so SKUs beyond it are skipped.
     */
    private void updateStore()
    {
        // Update list of products
        updateProductList();

        // Update each created page
        for (int i = 0; i < mProductSkus.size(); i++)
        {            
            // Make sure page exists
            if (mPages.length > i)
            {
                if(mPages[i] != null)
                {
                    WDTStoreProductPage productPage = (WDTStoreProductPage) mPages[i];
                
                    // Refresh UI
                    if (productPage != null) 
                    {
                        productPage.setSkuAndRefreshUI(mProductSkus.get(i));
                    }
                }
            }
        }

        // Latest fragment page details
        if (mProductSkus.size() > mCurrentPage) 
        {
            // Make sure page exists
            if (mPages.length > mCurrentPage)
            {
                if(mPages[mCurrentPage] != null)
                {
                    WDTStoreProductPage productPage = (WDTStoreProductPage) mPages[mCurrentPage];
                
                    // Refresh UI
                    if (productPage != null) 
                    {
                        productPage.setSkuAndRefreshUI(mProductSkus.get(mCurrentPage));
                    }
                }
            }
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
    {
    }

    @Override
    public void onPageSelected(int position) 
    {
        setPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) 
    {
    }

    // ***** Pager Adapter ***** //    
    private class StorePageAdapter extends FragmentPagerAdapter 
    {   
        public StorePageAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public int getCount() 
        {
            return mProductSkus.size();
        }

        @Override
        public Fragment getItem(int inPosition) 
        {
        	Fragment f;
        	
            // Get fragment type for this position
            String sku = mProductSkus.get(inPosition);
            
            // Created fragments are kept in mPages so that updateStore can reach them later.
            if (mPages[inPosition] == null) 
            {
            	f = getFragmentForSku(sku);
                mPages[inPosition] = f;                
            }
            else
            	f = mPages[inPosition];
            
            return f; 
        }
    }
    
    // ***** Store Transaction Handler ***** //    
    static class WDTStoreTransactionHandler extends Handler 
    {
        /**
         * A weak reference means queued messages do not keep the activity alive.
         */
        private final WeakReference<WDTStoreActivity> mStoreReference;
        
        WDTStoreTransactionHandler(WDTStoreActivity inActivity)
        {
            mStoreReference = new WeakReference<WDTStoreActivity>(inActivity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
        	boolean refreshStoreView = false;
        	
        	// The string "RESET" forces a refresh. Any other msg.obj must be a VerifiedPurchase,
        	// and only a purchased one triggers a refresh.
        	if(msg.obj instanceof String && msg.obj.toString().equals("RESET"))
        		refreshStoreView = true;
        	else
        	{
	            // Check for purchase and update UI
	            WDTStoreSecurity.VerifiedPurchase latestPurchase = (WDTStoreSecurity.VerifiedPurchase) msg.obj;
	            refreshStoreView = latestPurchase.isPurchased();
        	}
        	
        	if(refreshStoreView)
        	{
                WDTLog.log("WDTStoreActivity", "Item Purchased");

                WDTStoreActivity storeActivity = mStoreReference.get();

                // The activity may already have been collected.
                if(storeActivity != null)
                	storeActivity.updateStore();
        	}
        }
    }
}
