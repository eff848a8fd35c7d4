/*
 * Sets up a three-tab screen that shows the outlooks for days one to three, with one
 * WDTDayOutlookFragment per tab. onCreate loads the layout, sets the title from the config's
 * "name" entry and builds the tabs. When a tab becomes active, onTabChanged tells that tab's
 * fragment to show or fetch its text and logs an analytics event with the tab id.
 */
package com.valteno.android.weatherradio.spcoutlook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.weatherradio.core.WDTBaseTabActivity;

public class WDTSpcOutlookActivity extends WDTBaseTabActivity 
{    
    /**
     * The tab ids also serve as the tab labels, and getTab reads the " 1" and " 2" suffixes to set
     * the margins.
     */
    private static String DAY1_TITLE = "Day 1";
    private static String DAY2_TITLE = "Day 2";
    private static String DAY3_TITLE = "Day 3";
    
    // ***** Activity Lifecycle ***** //
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_spcoutlook);
        
        // Get/set Activity title
        TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
        title.setText(getConfig().getString("name"));
        
        // Configure tabbed views
        initTabs();    
    }
    
    /**
     * mTabHost.setup() must run before tab specs are added. The three fragments get null
     * arguments, so the only thing that tells them apart is the tab id.
     */
    private void initTabs() 
    {   
        mTabHost = getTabHost();
        mTabHost.setup();
        
        WDTTabManager tabManager = new WDTTabManager(this, mTabHost, android.R.id.tabcontent);
        
        TabHost.TabSpec spec1 = mTabHost.newTabSpec(DAY1_TITLE).setIndicator(getTab(DAY1_TITLE));
        tabManager.addTab(spec1, WDTDayOutlookFragment.class, null);
        
        TabHost.TabSpec spec2 = mTabHost.newTabSpec(DAY2_TITLE).setIndicator(getTab(DAY2_TITLE));
        tabManager.addTab(spec2, WDTDayOutlookFragment.class, null);
        
        TabHost.TabSpec spec3 = mTabHost.newTabSpec(DAY3_TITLE).setIndicator(getTab(DAY3_TITLE));
        tabManager.addTab(spec3, WDTDayOutlookFragment.class, null);
    }
    
    private LinearLayout getTab(String tabTitleText) 
    {
        LinearLayout outerView = new LinearLayout(getApplicationContext());   
        // The width of 140 is in raw pixels, not dp, so the tab's real size changes with screen
        // density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(140, ViewGroup.LayoutParams.MATCH_PARENT));
        
        int pixelLeft = (int) WDTDeviceUtils.convertDpToPixel(1.0F, this);
        
        // Day 1 and Day 2 get a 1dp right margin to act as a divider. Day 3, the last tab, has no
        // margin. For example, on a density of 2.0 the margin is 2px.
        if (tabTitleText.contains(" 1")) 
        {
            lp.setMargins(0, 0, pixelLeft, 0);        
        }
        else if(tabTitleText.contains(" 2")) 
        {        
            lp.setMargins(0, 0, pixelLeft, 0);        
        }
        
        outerView.setLayoutParams(lp);
        
        outerView.setPadding(0, 0, 0, 0);
        outerView.setBackgroundResource(R.drawable.tab_custom);
        
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(140, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(android.R.color.white));
        tv.setText(tabTitleText);
        
        outerView.addView(tv);
        
        return outerView;
    }
    
    // ***** WDTBaseTabActivity Overrides ***** //    
    @Override
    public void onTabChanged(Fragment inFragment, String inTabId)
    {
        // Initialize outlook day fragment
        ((WDTDayOutlookFragment)inFragment).setupText();
        
        WDTJsonMap customItems = new WDTJsonMap();
        // Logs the tab id, such as "Day 2", as the outlook day in the event.
        customItems.put("$outlookDay", inTabId);
        trackEvent("outlookDayChanged", customItems);
    }
}
