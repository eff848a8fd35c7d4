/*
 * Shows one day's outlook text in a scrolling text view and keeps it current by fetching it over
 * HTTP. The hosting tab activity calls setupText when the tab is shown: the cached text is
 * displayed if a download has already succeeded, otherwise a request starts. Between onStart and
 * onStop, a Timer asks for a new copy every ten minutes and hands each request to the main thread.
 * The fragment's tag chooses which day is fetched, and mOutlookText holds the latest result or
 * error message across views.
 */
package com.valteno.android.weatherradio.spcoutlook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.networking.WDTUrlConstants;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDispatchUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WDTDayOutlookFragment extends Fragment 
{   
    /**
     * Fixed view id given to the outlook TextView; it is a public static field that is not final.
     */
    public static int ID_TEXTVIEW = 7779311;
   
    // ***** Update Timer ***** //
    private Timer mUpdateTimer;
    
    // ***** Outlook Display Text ***** //
    private String mOutlookText;
        
    // ***** UI ***** //
    private TextView mOutlookTextView;
    
	/**
	 * Each start builds a new Timer because onStop cancels the old one, and a cancelled Timer
	 * cannot schedule again.
	 */
	@Override
    public void onStart()
    {
        super.onStart();
        
        // ***** Data Refresh Timer ***** //
        long updateIntervalMillis = (WDTDateUtils.MILLIS_PER_MINUTE) * 10;
        
        mUpdateTimer = new Timer();        
        // The first refresh waits one full interval, 10 × MILLIS_PER_MINUTE, and then repeats at
        // that rate; the first load comes from setupText instead.
        mUpdateTimer.schedule(new UpdateOutlookTask(), updateIntervalMillis, updateIntervalMillis);
    }
    
    @Override
    public void onStop() 
    {
    	super.onStop();
    	
    	// Stops further refreshes while the fragment is not visible; a request already in flight
    	// can still finish and update mOutlookText.
    	mUpdateTimer.cancel();
    }
    
    @Override
    public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState) 
    {
        // Stays null when there is no container, so no text view is made and privateSetText does
        // nothing until a later call makes one.
        View view = null;
        
        if (inContainer != null) 
        {
            Activity activity = getActivity();
            
            ScrollView scroller = new ScrollView(activity);
            scroller.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view = scroller;
             
            mOutlookTextView = new TextView(activity);   
            mOutlookTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            mOutlookTextView.setTextColor(getResources().getColor(android.R.color.black));
            // Starts with the loading text so the view is not empty before setupText runs.
            mOutlookTextView.setText(WDTResourceUtils.getStringById(R.string.getSPCOutlook));
            
            mOutlookTextView.setId(ID_TEXTVIEW);
            scroller.addView(mOutlookTextView);
        }
        
        return view;
    }
    
    // ***** Fragment Setup ***** //    
    public void setupText()
    {    
        // Cached text is reused on every tab switch, so only the first visit, or a visit after no
        // successful reply, goes to the network.
        if (mOutlookText != null) 
        {
            privateSetText(mOutlookText);
        }
        else 
        {
           requestOutlook();
        }
    }
    
    /**
     * Text is kept in mOutlookText even when there is no view to show it, so it can be displayed
     * later.
     */
    private void privateSetText(String inText) 
    {
        if (mOutlookTextView != null) 
        {
            mOutlookTextView.setText(inText);
        }
    }
   
    // ***** Outlook Refresh ***** //    
    private class UpdateOutlookTask extends TimerTask 
    {

        @Override
        public void run() 
        {
            // Runs on the Timer's own thread, so the request, which may set the loading text, is
            // handed to the main thread.
            WDTDispatchUtils.mainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    requestOutlook();
                }
            });
        }
    }
         
    private void requestOutlook() 
    {        
        // If no outlook data, set UI to loading text
        if (mOutlookText == null) 
        {
            // Shows loading text only when nothing has been fetched, so on a timer refresh the old
            // outlook stays on screen.
            privateSetText(WDTResourceUtils.getStringById(R.string.getSPCOutlook));
        }
        
        // Get outlook day from fragment tag        
        String outlookDay = WDTStringUtils.lastChar(getTag());
        
        // Format url string with outlook day
        String urlString = String.format(WDTUrlConstants.WDTMASSpcOutlookURL, outlookDay);
        
        // Setup success/failure callback
        WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback() {
            
            @Override
            public void onSuccess(WDTUrl inUrl, byte[] inResult) 
            {    
                // A reply counts only with HTTP_OK and a non-null body; any other status puts the
                // failure message in place of the cached text.
                boolean success = (inUrl.getResponseCode() == WDTUrl.HTTP_OK) && (inResult != null);
                
                // Initialize outlook text
                if (success) 
                {                 
                    // Decodes the bytes with the platform's default charset.
                    mOutlookText = new String(inResult);
                }
                else 
                {
                    mOutlookText = WDTResourceUtils.getStringById(R.string.getSPCOutlookFailed);
                }
                
                if (mOutlookText != null) 
                {
                    privateSetText(mOutlookText);
                }
            }

            // Leaves the display unchanged, so a first load that fails this way keeps showing the
            // loading text.
            @Override
            public void onFailure(WDTUrl inUrl) 
            {                
            }            
        };       
        
        // Generate URL and send request
        WDTUrl url = new WDTUrl("GET", urlString);
        url.request(onComplete);        
    }
}
