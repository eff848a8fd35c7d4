/*
 * Builds the display data for one store page from a SKU, with all of the work done once in the
 * constructor. SKUs starting with "android.test" get fixed test text and images. SKUs starting
 * with "custom.moreapps" get a grid of apps read from the media config. Any other SKU takes its
 * full product id from WDTStoreManager, its text from the "storeDescriptions" config and its
 * images and grid from the matching "storeView" entry. It then gets a Purchased or Unavailable
 * state, or trial info when it can be bought. The getters hand the result to the page fragment.
 */
package com.valteno.android.weatherradio.store;

import android.view.View;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WDTStoreProductInfo {

    /**
     * Click tag prefixes; shown code builds tags as prefix + ":" + SKU, e.g. "trial:" + inSKU for
     * the trial button.
     */
    public static String kButtonOnClickEventIdentifierForPage = "page";
    public static String kButtonOnClickEventIdentifierForStore = "store";
    public static String kButtonOnClickEventIdentifierForTrial = "trial";
    public static String kButtonOnClickEventIdentifierForStorePurchase = "storePurchase";
    public static String kButtonOnClickEventIdentifierForCustomEvent = "custom";

    private static final String KEY_STOREVIEW = "storeView";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "desc";

    private static final String KEY_HEADER_IMAGE = "headerImageName";
    private static final String KEY_TITLEICON_IMAGE = "titleIconImageName";
    private static final String KEY_SKUS = "skus";
    private static final String KEY_STORE_DESCRIPTIONS = "storeDescriptions";
    private static final String KEY_GRID_ITEMS = "gridItems";
    public static final String KEY_APP_LIST = "appList";

    public static final String KEY_APPS_DESC = "appListFooterText";
    public static final String KEY_APP_ID   = "androidId";
    public static final String KEY_APP_NAME = "name";

    public static final String SKU_TEST = "android.test";
    public static final String SKU_APPS = "custom.moreapps";

    private String mTitle;
    private String mDescription;
    private String mFullProductIdentifier;
    private int mTitleIconResourceId = 0;
    private int mHeaderImageResourceId = 0;
    private String mStateLabel = "";
    /**
     * Holds View.VISIBLE or View.INVISIBLE; for a test SKU it is never set, so it keeps the
     * default 0, which equals View.VISIBLE.
     */
    private int mStateLabelVisibility;
    private int mPurchaseButtonVisibility;

    /**
     * Stays null unless the SKU is purchasable and has a nonzero trial length.
     */
    private WDTJsonMap mTrialInfoMap;
    /**
     * Either the app maps built in initCustomApps or the config's "gridItems" list; null when
     * neither applies.
     */
    private ArrayList<Object> mGridData;

    private boolean mIsCustomAppProduct;
    private boolean mIsTestProduct;

    public WDTStoreProductInfo(String inSKU, WDTJsonMap inMediaConfig) {
        // Short-circuit order: initCustomApps runs only for non-test SKUs, and the store path runs
        // only when neither special case matched.
        if (!initTestSKU(inSKU) && !initCustomApps(inSKU, inMediaConfig)) {
            initInfoFromStoreManager(inSKU);
            initInfoFromConfig(inSKU);

            // Purchased wins over Unavailable, and trial info is built only when neither holds;
            // these assignments overwrite the INVISIBLE values set in initCustomApps.
            if (WDTStoreManager.getInstance().checkForPurchasedSKU(inSKU)) {
                mStateLabel = "Purchased";
                mStateLabelVisibility = View.VISIBLE;
                mPurchaseButtonVisibility = View.INVISIBLE;
            } else if (WDTStoreManager.getInstance().isBundleUnavailable(inSKU)) {
                mStateLabel = "Unavailable";
                mStateLabelVisibility = View.VISIBLE;
                mPurchaseButtonVisibility = View.INVISIBLE;
            } else {
                mStateLabelVisibility = View.INVISIBLE;
                mPurchaseButtonVisibility = View.VISIBLE;
                initTrialInfo(inSKU);
            }
        }
    }

    private boolean initTestSKU(String inSKU) {
        // Prefix match, so any SKU beginning with "android.test" counts as a test product.
        mIsTestProduct = inSKU.startsWith(SKU_TEST);
        if (mIsTestProduct) {
            mFullProductIdentifier = inSKU;
            mTitle = "This is a test...";
            mDescription = String.format("test inapp purchase with sku = %s",inSKU);
            mTitleIconResourceId = R.drawable.store_map_marker_icon_dark;
            mHeaderImageResourceId = R.drawable.store_photo_add_location;
        }

        return mIsTestProduct;
    }

    private boolean initCustomApps(String inSKU, WDTJsonMap inMediaConfig) {
        mIsCustomAppProduct = inSKU.startsWith(SKU_APPS);

        // Don't show purchase buttons
        mStateLabelVisibility = View.INVISIBLE;
        mPurchaseButtonVisibility = View.INVISIBLE;

        if (mIsCustomAppProduct) {
            mFullProductIdentifier = inSKU;
            mTitle = "More Great Apps";
            // An empty description, for example when the key is absent, falls back to the fixed
            // text below.
            mDescription = inMediaConfig.optString(KEY_APPS_DESC);
            if (WDTStringUtils.isEmpty(mDescription)) {
                mDescription = "Try out some other great apps from Example Co and our partners.";
            }

            mGridData = new ArrayList<>();
            JSONArray appList = inMediaConfig.getJSONArray(KEY_APP_LIST);
            for (int i = 0; i < appList.length(); i++) {
                JSONObject appDict = (JSONObject)appList.opt(i);
                String androidId = appDict.optString(KEY_APP_ID);
                // Entries without a valid id are skipped, so grid positions can differ from
                // positions in appList.
                if (WDTStringUtils.isValid(androidId)) {
                    HashMap<String, Object> appData = new HashMap<>();
                    // Dots become underscores, e.g. "com.abc.xyz" gives "appicon_com_abc_xyz".
                    String appIconName = String.format("appicon_%s", androidId.replace(".", "_"));
                    // Stored boxed under "resId"; the page unboxes it when filling the app cell.
                    Integer iconId = WDTResourceUtils.getDrawableId(appIconName);
                    appData.put("resId", iconId);
                    appData.put(KEY_APP_ID,appDict.optString(KEY_APP_ID));
                    appData.put("appName", appDict.optString(KEY_APP_NAME));
                    mGridData.add(appData);
                }
            }

        }

        return mIsCustomAppProduct;
    }

    private void initInfoFromStoreManager(String inSKU) {
        // Used only as an existence check; if the store manager has no such product,
        // mFullProductIdentifier stays null.
        HashMap<String, Object> productMap = WDTStoreManager.getInstance().productWithIdentifier(inSKU);
        if (productMap != null) {
            mFullProductIdentifier = WDTStoreManager.getInstance().getFullProductId(inSKU);
        }
    }
    private void initInfoFromConfig(String inSKU){
        HashMap<String,Object> storeDescMap = WDTConfigManager.dictionaryForKey(KEY_STORE_DESCRIPTIONS);
        if (storeDescMap != null) {
            // Title and description change only when this SKU has an entry, and either may still
            // come out null if its key is missing.
            HashMap<String,Object> productMap = (HashMap<String,Object>)storeDescMap.get(inSKU);
            if (productMap != null) {
                mTitle = (String)productMap.get(KEY_TITLE);
                mDescription = (String)productMap.get(KEY_DESCRIPTION);
            }
        }

        ArrayList<Object> storeProducts = WDTConfigManager.arrayForKey(KEY_STOREVIEW);
        // Every storeView entry is scanned; if several list the SKU, the last one supplies the
        // images and grid.
        for (Object dictionary : storeProducts) {
            HashMap<String, Object> productInfo = (HashMap<String, Object>) dictionary;

            boolean foundSKU = false;
            ArrayList<String> skusList = (ArrayList<String>) productInfo.get(KEY_SKUS);
            for (String productId : skusList) {
                // The loop keeps going after a match; only the flag matters.
                if (productId.equals(inSKU)) {
                    foundSKU = true;
                }
            }

            if (foundSKU) {
                String titleIconImageName = (String)productInfo.get(KEY_TITLEICON_IMAGE);
                String headerImageName = (String)productInfo.get(KEY_HEADER_IMAGE);
                mTitleIconResourceId = WDTResourceUtils.getDrawableId(titleIconImageName);
                mHeaderImageResourceId = WDTResourceUtils.getDrawableId(headerImageName);
                // Keeps the config's own list reference as the grid data.
                mGridData = (ArrayList<Object>)productInfo.get(KEY_GRID_ITEMS);
            }
        }
    }
    private void initTrialInfo(String inSKU){
        // A trial length of 0 means no trial map, so getTrialInfo returns null.
        if (WDTStoreManager.getInstance().trialLengthForSKU(inSKU) != 0) {
            boolean hasTrialStarted = WDTStoreManager.getInstance().hasTrialStartedForSKU(inSKU);
            boolean hasTrialEnded = WDTStoreManager.getInstance().hasTrialEndedForSKU(inSKU);

            // The start button shows only before the trial starts; after that the progress bar
            // replaces it, even once the trial has ended.
            boolean showTrialButton = !hasTrialStarted ? true : false;
            int trialDaysRemaining = 0;
            String title = String.format("%s free trial", WDTStoreManager.getInstance().trialLengthStringForSKU(inSKU));
            String progressBarText = "";
            String progressBarTitle = "";

            if (hasTrialStarted) {
                long endDate = WDTStoreManager.getInstance().endDateForTrialSKU(inSKU);
                // Days from now to the trial end date, e.g. an end date 3 days ahead gives "3 Days
                // Remaining" and progress 3.
                trialDaysRemaining = WDTDateUtils.daysBetween(WDTDateUtils.currentTime(), endDate);

                progressBarTitle = title;
                progressBarText = String.format(Locale.getDefault(), "%d Days Remaining", trialDaysRemaining);
                if (hasTrialEnded) {
                    // Only the text changes on expiry; the progress value still comes from
                    // trialDaysRemaining.
                    progressBarText = "Trial Expired";
                }
            }

            mTrialInfoMap = new WDTJsonMap();
            // Every value is stored as a string; the page compares "yes"/"no" and parses progress
            // with Integer.parseInt.
            mTrialInfoMap.put("showTrialButton", showTrialButton == true ? "yes" : "no");
            if (showTrialButton) {
                mTrialInfoMap.put("buttonText", "Start " + title);
                mTrialInfoMap.put("buttonTag", kButtonOnClickEventIdentifierForTrial + ":" + inSKU);
            }

            // Defaults to "0" and is replaced by the day count whenever the progress bar is shown.
            mTrialInfoMap.put("progressBarProgress", "0");
            mTrialInfoMap.put("showProgressBar", showTrialButton ? "no" : "yes"); // Will always show progress bar if trial period has started
            if (!showTrialButton) {
                mTrialInfoMap.put("progressBarProgress", "" + trialDaysRemaining);
            }
            mTrialInfoMap.put("progressBarText", progressBarText);
            mTrialInfoMap.put("progressBarTitle", progressBarTitle);
        }
    }
    //--------------------------------------------------
    // MARK: - Getters
    //--------------------------------------------------
    public String getTitle() {
        return mTitle;
    }
    public String getDescription() {
        return mDescription;
    }
    public String getFullProductIdentifier() {
        return mFullProductIdentifier;
    }
    public String getStateLabel() {
        return mStateLabel;
    }
    public int getStateLabelVisibility() {
        return mStateLabelVisibility;
    }
    public int getPurchaseButtonVisibility() {
        return mPurchaseButtonVisibility;
    }

    public int getTitleIconResourceId() {
        return mTitleIconResourceId;
    }
    public int getHeaderImageResourceId() {
        return mHeaderImageResourceId;
    }

    public WDTJsonMap getTrialInfo() {
        // Null when no trial applies; see initTrialInfo.
        return mTrialInfoMap;
    }
    public ArrayList<Object> getGridData() {
        // May be null, and the page then shows the header image instead of the grid.
        return mGridData;
    }

    public boolean isTestProduct() {
        return mIsTestProduct;
    }

    public boolean isCustomAppProduct() {
        return mIsCustomAppProduct;
    }
}
