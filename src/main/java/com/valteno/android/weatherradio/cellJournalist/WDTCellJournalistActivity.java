/*
 * Screen that shows a grid of feed records held by the cell journalist manager singleton and lets
 * the user add photos. onCreate reads name, upload, feedUrl, vendorId and partitionId from the
 * config, builds the grid, the pull-to-refresh control and the upload dialog, and registers this
 * activity as an observer of the manager; onResume starts the manager and onPause stops it. Each
 * update from the manager is posted to the UI thread, where the new list replaces mData and the
 * adapter, which reads mData directly, redraws. Pulling down starts a reload thread, tapping a
 * cell opens the media viewer at that index, and the dialog buttons open the upload screen.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.cellJournalist.WDTCellJournalistFeedRecord;
import com.valteno.android.common.cellJournalist.WDTCellJournalistManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.weatherradio.core.WDTBaseActivity;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForCellJournalistActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WDTCellJournalistActivity extends WDTBaseActivity implements Observer  {
	
	// PRIVATE VARIABLES

	private WDTCellJournalistManager mCellJournalistManager;
	
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridViewCellAdapter mAdapter;
	
	/**
	 * Current records shown by the grid; the adapter's count and items read this field, so
	 * replacing it swaps the grid's contents.
	 */
	private ArrayList<WDTCellJournalistFeedRecord> mData;
    
    private ProgressBar mEmptyProgressBar;
    private TextView mEmptyListTextView;
    
    private String mTitle;
    
    private ImageButton mUploadButton;
    private Dialog mUploadSelectorDialog;
    
    // View.OnClickListener
    View.OnClickListener mDialogButtonsOnClickListener = new View.OnClickListener() {

		// Shared by the cancel, camera and gallery buttons: it routes by the button's tag string,
		// starts the upload activity with the title and a what extra of camera or gallary for the
		// last two, then dismisses the dialog.
		@Override
		public void onClick(View inView) {
			Button btn = (Button)inView;
			String tag = (String)btn.getTag();
			
			Intent cellJournalistUploadIntent;
			
			if(tag.equals("cameraButton")) {
				// Start camera
				cellJournalistUploadIntent = new Intent(WDTCellJournalistActivity.this, 
						WDTCellJournalistUploadActivity.class);
				cellJournalistUploadIntent.putExtra("title", mTitle);
				cellJournalistUploadIntent.putExtra("what", 
						"camera");
				WDTCellJournalistActivity.this.startActivity(cellJournalistUploadIntent);
			}
			else if(tag.equals("gallaryButton")) {
				// Start gallery
				cellJournalistUploadIntent = new Intent(WDTCellJournalistActivity.this, 
						WDTCellJournalistUploadActivity.class);
				cellJournalistUploadIntent.putExtra("title", mTitle);
				cellJournalistUploadIntent.putExtra("what", 
						"gallary");
				WDTCellJournalistActivity.this.startActivity(cellJournalistUploadIntent);
			}
			
			mUploadSelectorDialog.dismiss();
		}

    };

	
	// PUBLIC METHODS
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celljournalist);

        // Get config
        WDTJsonMap mediaConfig = this.getConfig();
        // The config name titles this screen and is passed on to the upload and media viewer
        // screens.
        mTitle = mediaConfig.getString("name");

		TextView titleView;
		titleView = (TextView)findViewById(R.id.sidebarContentTitle);
		titleView.setText(mTitle);
		
		// Upload button
        mUploadButton = (ImageButton) findViewById(R.id.sidebarContentNavBarRightImageButton);
        boolean enableUpload = mediaConfig.optBoolean("upload");
        if(enableUpload) {
            mUploadButton.setImageResource(R.drawable.upload_photo_button);
            mUploadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The dialog is built later in onCreate; this listener only runs on a tap, by
                    // which time it exists.
                    mUploadSelectorDialog.show();
                }
            });
        } else {
            // With upload off, GONE removes the button from the layout instead of leaving an empty
            // slot.
            mUploadButton.setVisibility(View.GONE);
        }
        
		// Empty progress bar
		mEmptyProgressBar = (ProgressBar)findViewById(R.id.emptyProgressBar);
		
		mEmptyListTextView = (TextView)findViewById(R.id.emptyTextView);		
		
		// Data array
		mData = new ArrayList<WDTCellJournalistFeedRecord>();
		
		// CellJournalist manager - singleton.
		mCellJournalistManager = WDTCellJournalistManager.getInstance();
		mCellJournalistManager.addObserver(this);
		
		// Data array, use copy from manager
		this.mData = mCellJournalistManager.copyData();

		// Records the manager already holds are shown at once; an empty list shows the spinner and
		// Loading... until the first update arrives.
		if(mData.size() == 0) {
			mEmptyProgressBar.setVisibility(View.VISIBLE);
	    	mEmptyListTextView.setText("Loading...");
		}
		else {
			mEmptyProgressBar.setVisibility(View.INVISIBLE);
	    	mEmptyListTextView.setText("");
		}
		
		this.mUploadSelectorDialog = new Dialog(this);
		mUploadSelectorDialog.setTitle("Upload From");
		mUploadSelectorDialog.setContentView(R.layout.dialog_celljournalist_upload);
		mUploadSelectorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Without a camera, only the gallery and cancel choices remain.
		if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
		    // remove camera button if the device has no camera
			mUploadSelectorDialog.findViewById(R.id.cameraButton).setVisibility(View.GONE);
		}
		
		mUploadSelectorDialog.findViewById(R.id.cancelButton).setOnClickListener(mDialogButtonsOnClickListener);
		mUploadSelectorDialog.findViewById(R.id.cameraButton).setOnClickListener(mDialogButtonsOnClickListener);
		mUploadSelectorDialog.findViewById(R.id.gallaryButton).setOnClickListener(mDialogButtonsOnClickListener);
		
		// Adapter
		this.mAdapter = new GridViewCellAdapter(this, R.layout.listitem_celljournalist, mData);
		this.mAdapter.setNotifyOnChange(true);
		
		// Pull to refresh controls.
        this.mPullToRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.pullToRefreshGridView);
        
        // Lets the grid keep scrolling while a refresh runs.
        this.mPullToRefreshGridView.setDisableScrollingWhileRefreshing(false);
        this.mPullToRefreshGridView.setShowIndicator(false);

        // Set a listener to be invoked when the list should be refreshed.
        this.mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
	            // Update the LastUpdatedLabel
	            mPullToRefreshGridView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				
        		// The reload runs on a new thread so the UI thread is not blocked; the pull
        		// indicator stays until RefreshList calls onRefreshComplete on the manager's next
        		// notification.
        		new Thread(WDTCellJournalistManager.getInstance().new ReloadData()).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				
			}
        });
        
	    this.mPullToRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int inPosition, long inId) {
	        	
	    		Intent mediaViewerIntent = new Intent(WDTCellJournalistActivity.this, WDTMediaViewerForCellJournalistActivity.class);
	    		// The position indexes mData, the same list the grid shows.
	    		mediaViewerIntent.putExtra("index", inPosition);
	            mediaViewerIntent.putExtra("title", mTitle);
	    		WDTCellJournalistActivity.this.startActivity(mediaViewerIntent);
	        }
	    });
	    
	    this.mPullToRefreshGridView.getRefreshableView().setAdapter(mAdapter);

        // Update from config
        this.initFromConfig();
	}

    /**
     * Pushes the feed URL, vendor id and partition id from the config into the shared manager; it
     * runs at the end of onCreate, before onResume starts the manager.
     */
    private void initFromConfig() {

        // Get config
        WDTJsonMap mediaConfig = this.getConfig();

        WDTCellJournalistManager cjMgr = WDTCellJournalistManager.getInstance();
        String feedUrl = mediaConfig.getString("feedUrl");
        String vendorId = mediaConfig.getString("vendorId");
        String partitionId = mediaConfig.getString("partitionId");

        cjMgr.setFeedUrl(feedUrl);
        cjMgr.setVendorId(vendorId);
        cjMgr.setPartitionId(partitionId);
    }

	@Override
	public void onResume() {
		super.onResume();
	
		// Start CellJournalistManager
		mCellJournalistManager.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Pairs with the start call in onResume.
		mCellJournalistManager.stop();
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops the singleton from calling update on a destroyed activity and
		// from holding a reference to it in its observer list.
		mCellJournalistManager.deleteObserver(this);
		super.onDestroy();
	}


	
	// OBSERVABLE INTERFACE
	
	@SuppressWarnings("rawtypes")
	@Override
	public void update(Observable observable, Object inData) {
	
		// Must be in main event queue to make UI updates.
		this.runOnUiThread(new RefreshList(inData));
	}
	
	
	
	// GRIDVIEW CELL ADAPTER
	
	class GridViewCellAdapter extends ArrayAdapter<WDTCellJournalistFeedRecord> {
		
		int mResourceId;
		
		/**
		 * One downloader per adapter, set to round image corners with radius 5 for every
		 * thumbnail.
		 */
		private final WDTImageFromUrlDownloader mImageDownloader;
        
        LayoutInflater mInflater;
	    
	    public GridViewCellAdapter(Context context, int resource, ArrayList<WDTCellJournalistFeedRecord> records) {
	
	    	super(context, resource, records);
	    	
	    	this.mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	this.mResourceId = resource;
	    	mImageDownloader = new WDTImageFromUrlDownloader();
	    	mImageDownloader.setRoundedCorners(5);
	    }
	        
	    @Override
	    public int getCount() {
	    	
	    	// Reads the activity's current mData rather than the list given to the super
	    	// constructor, so a list swapped in by RefreshList is what the grid counts and shows.
	    	return WDTCellJournalistActivity.this.mData.size();
	    }
	
	    @Override
	    public WDTCellJournalistFeedRecord getItem( int index ) {
	    	
	        return WDTCellJournalistActivity.this.mData.get( index );
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	
	        // Recycled rows are reused; a new row is inflated only when none is offered.
	        if (row == null) {
	        	
	            row = mInflater.inflate(this.mResourceId, parent, false);
	        }

	        WDTCellJournalistFeedRecord rec = getItem(position);
	        
	        ImageView icon = (ImageView)row.findViewById(R.id.imageView);
	        TextView title = (TextView)row.findViewById(R.id.title);
	        
	        String imageUrl = rec.getImageThumbnailUrlString();

	        // Called on every bind, including recycled rows, so each row's icon is requested for
	        // its current record.
	        mImageDownloader.downloadAndSetImage(imageUrl, icon);
            
	        title.setText(rec.getTitle());

	        return row;
	    }
	}
	
	
	
	// RUNNABLE CLASS FOR UI MESSAGE QUEUE
	
	private class RefreshList implements Runnable {
		
		private final ArrayList<WDTCellJournalistFeedRecord> mNewData;
		
		/**
		 * The new data is kept here and mData is replaced in run(), on the UI thread.
		 * inData must be an ArrayList of feed records.
		 */
		public RefreshList(Object inData) {
			
			// Because generics are erased, the cast checks only for ArrayList; any other type
			// throws ClassCastException inside update().
			mNewData = (ArrayList<WDTCellJournalistFeedRecord>)inData;
		}
		
		@Override
		public void run() {
			
			// Swapping here on the UI thread keeps the change in step with the adapter calls,
			// which also run on this thread.
			WDTCellJournalistActivity.this.mData = mNewData;
			WDTCellJournalistActivity.this.mAdapter.notifyDataSetChanged();
			
	    	// The loading state is cleared first, then No Data is shown only when the new list is
	    	// empty.
	    	mEmptyProgressBar.setVisibility(View.INVISIBLE);
	    	mEmptyListTextView.setText("");
	    	
	    	if(mData.size() == 0) {

	        	mEmptyListTextView.setText("No Data");
	    	}
	    	
			// Ends the pull-to-refresh indicator; it is called on every update, including ones not
			// started by a pull.
			WDTCellJournalistActivity.this.mPullToRefreshGridView.onRefreshComplete();
		}
	}
}
