/*
 * A Fragment that shows one store product page for the SKU in its "sku" argument. On view creation
 * and on setSkuAndRefreshUI it builds a new WDTStoreProductInfo from the host activity's config.
 * It then binds the header, title, state label, buy button, grid and trial footer. Grid cells
 * built by WDTTableLayoutBuilder call back into updateTableCell, which sets each cell button's
 * view id to its grid index so that onClick can find that cell's data. For app products a click
 * opens the app's Google Play page; for other products it lays a detail view over the page, and
 * clicking that view removes it. The buy and trial buttons carry "prefix:sku" tags and use the
 * listener from setButtonOnClickListener.
 */
package com.valteno.android.weatherradio.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.gui.WDTTableLayoutBuilder;
import com.valteno.android.common.gui.listAdapters.WDTTableLayoutUpdateListener;
import com.valteno.android.common.utils.WDTBitmapUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.core.WDTBaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class WDTStoreProductPage extends Fragment
        implements WDTTableLayoutUpdateListener, View.OnClickListener {
	
	/**
	 * Passed to WDTTableLayoutBuilder as its second argument when the grid is built.
	 */
	private static final int TABLE_ROW_SPAN = 2;

    private View mGridViewOuter;
    private TableLayout mGridLayout;
    private WDTStoreProductInfo mProductInfo;

    private ImageView mImage;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDesc;
    private TextView mProductInstalledTextView;
    private Button mProductBuyButton;

    private String mSku;
    private View mMainView;

    private TextView mFooterProgressBarTitle;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterProgressBarText;
    private LinearLayout mFooterButtonProgressBarView;
    private View mProgressBarAndTextView;
    private Button mFooterButton;

    /**
     * Attached to the buy and trial buttons during refreshUI, so it must be set before a refresh
     * to take effect on them.
     */
    private View.OnClickListener mButtonOnClickListener;

    public void setButtonOnClickListener(View.OnClickListener inOnClickListener) {
        mButtonOnClickListener = inOnClickListener;
    }

    //---------------------------------------
    // MARK: - Fragment Functions
    //---------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle containing "sku"; the UI is built later in onCreateView.
        String tempSku = getArguments().getString("sku");
        setSku(tempSku);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inflated without attaching, since the fragment returns the view; showProductDetail and
        // hideProductDetail cast this root to RelativeLayout.
        mMainView = inflater.inflate(R.layout.store_page_item, container, false);
        refreshUI();
	
        return mMainView;
    }

    private void setSku(String inSku){

        mSku= inSku;

    }

    /**
     * Reuses the existing view, so it must be called only after onCreateView has set mMainView.
     */
    public void setSkuAndRefreshUI(String inSku) {
	    mSku = inSku;
        refreshUI();
    }

    public void refreshUI(){
        // Does nothing while detached or when the config is null; the host must be a
        // WDTBaseFragmentActivity because of the cast.
        Activity activity = getActivity();
        if (activity != null) {
            WDTJsonMap mediaConfig = ((WDTBaseFragmentActivity)activity).getConfig();
            if (mediaConfig != null) {
                // A fresh info object on each refresh rereads purchase and trial state from the
                // store manager.
                mProductInfo = new WDTStoreProductInfo(mSku,mediaConfig);
                String title = mProductInfo.getTitle();
                String desc = mProductInfo.getDescription();
                String stateLabel = mProductInfo.getStateLabel(); // Purchased or Unavailable
                boolean stateLabelHidden = (mProductInfo.getStateLabelVisibility() == View.INVISIBLE);
                boolean purchaseButtonHidden = (mProductInfo.getPurchaseButtonVisibility() == View.INVISIBLE);
                int imageRes = mProductInfo.getHeaderImageResourceId();
                int iconRes = mProductInfo.getTitleIconResourceId();

                // Views are looked up again on every refresh rather than cached once.
                mProductBuyButton = (Button)mMainView.findViewById(R.id.productBuyButton);
                mProductInstalledTextView = (TextView)mMainView.findViewById(R.id.productInstalledTextView);
                mTitle = (TextView) mMainView.findViewById(R.id.productTitle);
                mImage = (ImageView) mMainView.findViewById(R.id.productPhoto);
                mIcon = (ImageView) mMainView.findViewById(R.id.productIcon);
                mDesc = (TextView) mMainView.findViewById(R.id.productDescription);

                mFooterButtonProgressBarView = (LinearLayout)mMainView.findViewById(R.id.footerButtonProgressBarView);
                mGridViewOuter = mMainView.findViewById(R.id.gridViewOuter);
                mGridLayout = (TableLayout)mMainView.findViewById(R.id.gridView);
                mProgressBarAndTextView = mMainView.findViewById(R.id.progressBarAndTextView);
                mFooterButton = (Button)mMainView.findViewById(R.id.footerButton);
                mFooterProgressBarTitle = (TextView)mMainView.findViewById(R.id.progressBarTitle);
                mFooterProgressBar = (ProgressBar)mMainView.findViewById(R.id.progressBar);
                mFooterProgressBarText = (TextView)mMainView.findViewById(R.id.progressBarText);

                mProductInstalledTextView.setText(stateLabel);
                if (stateLabelHidden) {
                    mProductInstalledTextView.setVisibility(View.INVISIBLE);
                } else {
                    mProductInstalledTextView.setVisibility(View.VISIBLE);
                }

                if (purchaseButtonHidden) {
                    mProductBuyButton.setVisibility(View.INVISIBLE);
                } else {
                    // Tag format "storePurchase:<sku>" lets the shared listener tell a purchase
                    // apart from a trial start.
                    mProductBuyButton.setTag(WDTStoreProductInfo.kButtonOnClickEventIdentifierForStorePurchase + ":" + mSku);
                    mProductBuyButton.setOnClickListener(mButtonOnClickListener);
                    mProductBuyButton.setVisibility(View.VISIBLE);
                }

                // The grid and the header image take the same slot, so exactly one of them is
                // visible.
                if (mProductInfo.getGridData() != null) {
                    mImage.setVisibility(View.INVISIBLE);
                    mGridViewOuter.setVisibility(View.VISIBLE);
                } else {
                    mImage.setVisibility(View.VISIBLE);
                    mGridViewOuter.setVisibility(View.INVISIBLE);
                }

                mTitle.setText(title);
                // A zero id skips the image; any old bitmap is recycled before the new one, with
                // corner radius 10, is set.
                if (imageRes != 0) {
                    WDTBitmapUtils.recycleOldBitmapFromImageView(mImage);
                    mImage.setImageBitmap(WDTBitmapUtils.getRoundedRectBitmapForResource(getResources(), imageRes, 10));
                }
                mIcon.setImageResource(iconRes);
                mDesc.setText(desc);

                refreshGrid(mProductInfo);
                refreshTrialUI();

            }
        }

    }

    private void refreshTrialUI() {
        WDTJsonMap trialData = mProductInfo.getTrialInfo();
        // With no trial map the footer's visibility is left as it already was.
        if (trialData != null) {
            mFooterButtonProgressBarView.setVisibility(View.VISIBLE);
            String showTrialButton = trialData.getString("showTrialButton");
            String showProgressBar = trialData.getString("showProgressBar");
            String progressBarText = trialData.getString("progressBarText");
            String progressBarTitle = trialData.getString("progressBarTitle");
            String buttonText = trialData.getString("buttonText");
            String buttonTag = trialData.getString("buttonTag");
            // Always present, since initTrialInfo writes a default "0" before any day count.
            int progressBarProgress = Integer.parseInt(trialData.getString("progressBarProgress"));

            // initTrialInfo writes "yes" to exactly one of showTrialButton and showProgressBar, so
            // one branch runs; buttonText and buttonTag are written only in the button case.
            if (showTrialButton.equals("yes")) {
                mFooterButton.setVisibility(View.VISIBLE);
                mFooterProgressBarTitle.setVisibility(View.GONE);
                mProgressBarAndTextView.setVisibility(View.GONE);

                if (buttonText != null) {
                    mFooterButton.setText(buttonText);
                }
                mFooterButton.setTag(buttonTag);
                mFooterButton.setOnClickListener(mButtonOnClickListener);
            } else if (showProgressBar.equals("yes")) {
                mFooterButton.setVisibility(View.GONE);
                mFooterProgressBarTitle.setVisibility(View.VISIBLE);
                mProgressBarAndTextView.setVisibility(View.VISIBLE);

                mFooterProgressBarTitle.setText(progressBarTitle);
                mFooterProgressBarText.setText(progressBarText);
                // Set to the number of days remaining; the bar's maximum is not set here.
                mFooterProgressBar.setProgress(progressBarProgress);
            }
        }
    }

	private void refreshGrid(WDTStoreProductInfo inStoreInfo) {
        ArrayList<Object> gridData = inStoreInfo.getGridData();
        if (gridData != null) {
            WDTTableLayoutBuilder builder = new WDTTableLayoutBuilder(mGridLayout, TABLE_ROW_SPAN, this);

            // Uses the same app-versus-product check as updateTableCell, so the cell layout and
            // the fill method match.
            int rowResId = (inStoreInfo.isCustomAppProduct() ? R.layout.store_page_gridcell_app : R.layout.store_page_gridcell_product);
            int rowHeight = 125;
            builder.build(rowResId, rowHeight, gridData);
        }
    }

    //---------------------------------------
    // MARK: - WDTTableLayoutUpdateListener
    //---------------------------------------
    public void updateAppTableCell(View inCell,int inIndex,
                                   HashMap<String,Object> inInfo ){
        View iconButton = inCell.findViewById(R.id.appIcon);
        if (iconButton != null) {
            // Unboxes the Integer stored under "resId" by WDTStoreProductInfo.initCustomApps.
            int resId = (int)inInfo.get("resId");
            iconButton.setBackgroundResource(resId);
            iconButton.setOnClickListener(this);
            // Swaps the view id for the grid index, which onAppClick reads back; R.id.appIcon no
            // longer finds this view afterward.
            iconButton.setId(inIndex);
        }
        TextView appName = (TextView)inCell.findViewById(R.id.appName);
        if (appName != null) {
            appName.setText((String)inInfo.get("appName"));
        }
    }

    public void updateProductTableCell(View inCell,int inIndex,
                                       HashMap<String,Object> inInfo ){
        View productButton = inCell.findViewById(R.id.productButton);
        if (productButton != null) {
            String imageName = (String)inInfo.get("imageName");
            int resourceId = WDTResourceUtils.getDrawableId(imageName);
            productButton.setBackgroundResource(resourceId);
            productButton.setOnClickListener(this);
            productButton.setId(inIndex);
        }
        TextView productTitle = (TextView)inCell.findViewById(R.id.productTitle);
        if (productTitle != null) {
            productTitle.setText((String)inInfo.get("title"));
        }
    }
	@Override
	public void updateTableCell(View inCell, int inIndex, Object inUserData) {
        // Each user-data object is one grid entry, so it must be a map.
        HashMap<String,Object> cellInfo = (HashMap<String,Object>)inUserData;

        // Same app/product choice as refreshGrid, taken from the product info.
        if (mProductInfo.isCustomAppProduct()) {
            updateAppTableCell(inCell,inIndex,cellInfo);
        } else {
            updateProductTableCell(inCell,inIndex,cellInfo);
        }
	}

    //-------------------------------------
    // MARK: - OnClickListener
    //-------------------------------------

    private void initProductDetailInfo(View inDetailView,HashMap<String,Object> inCellInfo) {
        ImageView detailImage = (ImageView)inDetailView.findViewById(R.id.detailImage);
        if (detailImage != null) {
            // Keys "imageName", "titleIcon", "title" and "description" come from the config's
            // gridItems entries.
            String imageName = (String)inCellInfo.get("imageName");
            int resourceId = WDTResourceUtils.getDrawableId(imageName);
            detailImage.setImageResource(resourceId);
        }

        ImageView productIcon = (ImageView)inDetailView.findViewById(R.id.productIcon);
        if (productIcon != null) {
            String iconName = (String)inCellInfo.get("titleIcon");
            int resourceId = WDTResourceUtils.getDrawableId(iconName);
            productIcon.setImageResource(resourceId);
        }

        TextView productTitle = (TextView)inDetailView.findViewById(R.id.productTitle);
        if (productTitle != null) {
            String title = (String)inCellInfo.get("title");
            productTitle.setText(title);
        }

        TextView productDesc = (TextView)inDetailView.findViewById(R.id.productDescription);
        if (productDesc != null) {
            String desc = (String)inCellInfo.get("description");
            productDesc.setText(desc);
        }
    }

    private void showProductDetail(View inGridCellButton) {
        LayoutInflater inflater = (LayoutInflater)mMainView.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The grid index that updateProductTableCell stored as the button's id.
        int index = inGridCellButton.getId();
        ArrayList<Object> gridData = mProductInfo.getGridData();
        HashMap<String,Object> cellInfo = (HashMap<String,Object>)gridData.get(index);

        // Inflated without a parent; layout params are supplied when it is added below.
        View detailView = inflater.inflate(R.layout.store_product_detail,null);
        // The layout resource id marks this as the overlay, so onProductClick removes it instead
        // of opening another detail view.
        detailView.setId(R.layout.store_product_detail);
        detailView.setOnClickListener(this);

        initProductDetailInfo(detailView,cellInfo);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = (RelativeLayout)mMainView;

        // Added last with MATCH_PARENT, so it covers the page content.
        layout.addView(detailView,layoutParams);
    }
    private void hideProductDetail(View inView) {
        RelativeLayout layout = (RelativeLayout)mMainView;
        layout.removeView(inView);
    }

    private void onAppClick(View inGridCellButton) {
        int index = inGridCellButton.getId();
        ArrayList<Object> gridData = mProductInfo.getGridData();
        // Reads the "androidId" key (KEY_APP_ID) stored for this grid index.
        String packageName = (String)((HashMap<String,Object>)gridData.get(index)).get("androidId");
        WDTIntentUtils.openProductPageInGooglePlay(getActivity(),packageName);
    }
    private void onProductClick(View inGridCellButton) {
        int index = inGridCellButton.getId();
        // The overlay carries the layout id, and grid buttons carry their index.
        switch (index) {
            case R.layout.store_product_detail:
                hideProductDetail(inGridCellButton);
                break;
            default:
                showProductDetail(inGridCellButton);
                break;
        }
    }

    @Override
    public void onClick(View inView) {
        // Both grid buttons and the detail overlay use this fragment as their listener.
        if (mProductInfo.isCustomAppProduct()) {
            onAppClick(inView);
        } else {
            onProductClick(inView);
        }
    }
}
