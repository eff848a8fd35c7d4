/*
 * Array adapter that renders each string as an alert row, splitting it into a location header and
 * alert text and attaching a play toggle and a row click listener. Both listeners learn the row
 * from view ids set to the row position. The caller marks the playing row through
 * setCurrentPlayingPosition and setCurrentPlayingStatus, then refreshes the list so getView can
 * redraw the toggles. resetCurrentPlayingPosition returns every row to the play state.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioListPlayButton;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioPlayButton;

import java.util.ArrayList;

public class WDTLocationAlertListAdapter extends ArrayAdapter<String> {

  	public static final String TAG = "WTDLocationAlertListAdapter";
  	/**
  	 * -1 means no row is playing, since no position can match it.
  	 */
  	private int mCurrentPlayingRec = -1;
    private WDTAudioPlayButton.STATUS mCurrentPlayingRecStatus = WDTAudioPlayButton.STATUS.PLAY;
    private ArrayList<String> mRows = new ArrayList<String>();
    /**
     * Passed to String.split, so it is treated as a regular expression; characters such as | or .
     * would need escaping.
     */
    private String mColumnSeparator  = ":";
    private boolean mNextActivityIconDisplay = true;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext is already valid
     * here.
     */
    LayoutInflater mInflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private int mResourceId;

    
    View.OnClickListener mToggleOnClickListener;
    View.OnClickListener mLocationDetailsOnClickListener;
    
    public WDTLocationAlertListAdapter(Context context, int textViewResourceId, ArrayList<String> objects, boolean inDisplayNextActivityIcon, View.OnClickListener inToggleOcl, View.OnClickListener inNextOcl) {
        super(context, textViewResourceId, objects);
        //rows with data must be in the form of Column 1 : Column 2 separated by colon
        mRows = objects;
        mNextActivityIconDisplay = inDisplayNextActivityIcon;
        mResourceId = textViewResourceId;
        mToggleOnClickListener = inToggleOcl;
        mLocationDetailsOnClickListener = inNextOcl;
    }
    
    /**
     * set the position of the currently playing alert audio so that the play button knows how to render itself.
     * @param inPosition
     */
    public void setCurrentPlayingPosition(int inPosition) {
    	mCurrentPlayingRec = inPosition;
    }
    
    public void setCurrentPlayingStatus(WDTAudioPlayButton.STATUS inStatus) {
    	mCurrentPlayingRecStatus = inStatus;
    }
    
    public void resetCurrentPlayingPosition() {
    	mCurrentPlayingRec = -1;
    	mCurrentPlayingRecStatus = WDTAudioPlayButton.STATUS.PLAY;
    }
    /**
     * use to change the default column separator (:)
     * @param inSeperator
     */
    public void setSeparator(String inSeperator) {
    	mColumnSeparator = inSeperator;
    }
    
    @Override
    public int getCount ()
    {
      return mRows.size();
    }

    @Override
    public String getItem (int index)
    {
      return mRows.get(index);
    }

    public View getView (int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Holder pattern: the child lookups happen once per inflated row and are reused when the
        // list recycles the view.
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, null);
            holder = new ViewHolder();
            holder.mPlayButton = (WDTAudioListPlayButton)convertView.findViewById(R.id.wdtPlayButton);
            holder.mHeader = (TextView)convertView.findViewById(R.id.alertLabel);
            holder.mDesc = (TextView)convertView.findViewById(R.id.alertDetail);
            holder.mNextActivityIcon = (ImageView)convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        //split the location from the alert text
        String rec = getItem(position);
        // A row without the separator yields one token, and tok[1] then throws
        // ArrayIndexOutOfBoundsException. With extra separators, tokens after the second are
        // dropped. For example, Dallas:Tornado Warning shows Dallas over Tornado Warning.
        String[] tok = rec.split(mColumnSeparator);

        holder.mHeader.setText(tok[0]);
        holder.mDesc.setText(tok[1]);

        // The icon is only ever hidden, never made visible again; the flag is fixed per adapter,
        // so all rows match.
        if (!mNextActivityIconDisplay) {
            holder.mNextActivityIcon.setVisibility(View.INVISIBLE);
        }

        //set listeners and current button state
        holder.mPlayButton.setId(position);
        holder.mPlayButton.setToggleButtonOnClickListener(mToggleOnClickListener);

        //determine the position of the currently playing alert to define the state of the toggle button
        if (position == mCurrentPlayingRec) {
            if(mCurrentPlayingRecStatus == WDTAudioPlayButton.STATUS.PAUSE) {
                holder.mPlayButton.showPause();
                }
            else {
                holder.mPlayButton.showProcessingAnimation();
            }
        }
        else
            holder.mPlayButton.showPlay();

        //show the play button only when paid features and text to speech are available
        if (!WDTConfigManager.booleanForKey("blockPaidFeatures") && (WDTStoreManager.getInstance().isTextToSpeechAllowed())) {

            //indent the text past the play button
            RelativeLayout.LayoutParams tv1Params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.linearLayout1).getLayoutParams();
            // Left margin of the text block = button width + 8 dp. For example, a 40 px button at
            // 2x density gives 40 + 16 = 56 px.
            tv1Params.leftMargin = (int) (holder.mPlayButton.getLayoutParams().width + WDTDeviceUtils.convertDpToPixel(8, convertView.getContext()));

        }
        else {
            holder.mPlayButton.setVisibility(View.INVISIBLE);

            //force width to be 0
            holder.mPlayButton.getLayoutParams().width = 0;
        }

        convertView.setId(position);
        convertView.setOnClickListener(mLocationDetailsOnClickListener);

        return convertView;
    }
       

    static class ViewHolder {
        WDTAudioListPlayButton mPlayButton;
        TextView mHeader;
        TextView mDesc;
        ImageView mNextActivityIcon;
    }
}
