/*
 * Keeps the app's in-app store state: which product ids are enabled (bought outright, or on trial
 * with a "-trial" suffix), each trial's end date, and feature flags derived from them. The state
 * is a map saved to prefs under "storeStateDictionary". setup() either restores it or builds it
 * from config, and every change goes through saveStoreStateDictionary(), which persists the map,
 * recalculates the cached flags and starts, stops or extends WDTMASManager. Trials are ended by a
 * main-looper timer that reruns updateTrials at the nearest end date, with an AlarmManager notice
 * as well. Purchases come from billing-service replies, demo builds or redeem codes fetched over
 * HTTP. Each of these paths ends in recordPurchase, and results go to a caller-supplied Handler
 * and to local "purchaseStatus" broadcasts.
 */
package com.valteno.android.common.store;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.vending.billing.IMarketBillingService;
import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.extras.WDTNumber;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.networking.WDTUrlConstants;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreConstants.PurchaseState;
import com.valteno.android.common.store.WDTStoreConstants.ResponseCode;
import com.valteno.android.common.store.WDTStoreSecurity.VerifiedPurchase;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WDTUrlListener so that redeem-code requests started in registerWithCode report back
 * through urlTaskDidComplete and urlTaskDidFail, which both end in completeRegisterWithCode.
 */
public final class WDTStoreManager implements WDTUrl.WDTUrlListener { 

    private void ______Variable_Declarations______(){};  
    
    private static final String TAG = "WDTStoreManager";
    /**
     * Config key for the dictionary that setStoreStateFromConfig reads its startup trials, other
     * trials and enabled SKUs from.
     */
    private static final String KEY_LAUNCH_ITEMS = "launchItems"; 
    private static final String KEY_STARTUP_TRIALS = "startupTrials"; 
    private static final String KEY_OTHER_TRIALS = "otherTrials";
    /**
     * Per-product key in the storeProducts config. Its value is read as a count of seconds by
     * trialLengthForSKU, and its presence alone makes updateTrials offer a trial for that product.
     */
    private static final String KEY_TRIAL_LENGTH = "trialLength";
    /**
     * Used both in the launch config (short ids) and in the saved state map, where it holds full
     * ids. Trial ids in the saved map carry the "-trial" suffix.
     */
    private static final String KEY_ENABLED_SKUS = "enabledSKUs";
    /**
     * Key in the state map for a list of trial maps. Each map has "SKU" (a full id) and, once the
     * trial has started, "endDate" on the same millisecond scale as WDTDateUtils.currentTime().
     */
    private static final String KEY_AVAILABLE_TRIALS = "trialsAvailable";    
    /**
     * Extras put on the intent for WDTTrialExpiryReceiver when a trial alarm is scheduled.
     */
    public static final String INTENT_EXTRA_SKU = "com.valteno.android.common.store.EXTRA_SKU";
    public static final String INTENT_EXTRA_DAYS_REMAINING = "com.valteno.android.common.store.EXTRA_DAYS_REMAINING";
    public static final String INTENT_EXTRA_TICKER_TEXT = "com.valteno.android.common.store.EXTRA_TICKER_TEXT";
    public static final String INTENT_EXTRA_BODY_TEXT = "com.valteno.android.common.store.EXTRA_BODY_TEXT";
    /**
     * Reset by the constructor and set true only at the end of setup(), after the state is loaded
     * and the trial timer is armed.
     */
    private static boolean sStoreInitialized = false;
    
    public static final String SKU_TEST_UNAVAILABLE = "android.test.item_unavailable";
    public static final String SKU_TEST_PURCHASED = "android.test.purchased";
    public static final String SKU_TEST_CANCELED = "android.test.canceled";

    /**
     * Short product ids. getFullProductId prefixes them with the lowercased package name, so with
     * package "com.example.app" this one becomes "com.example.app.prod.removeads".
     */
    public static final String SKU_REMOVE_ADS = ".prod.removeads";
    public static final String SKU_MEDIA_ALERTS = ".prod.mediaalerts";
    public static final String SKU_PUSH_NOTIFICATIONS = ".prod.pushnotifications";
    public static final String SKU_PREMIUM_PACK = ".prod.premiumpack";
    public static final String SKU_ESSENTIALS_PACK = ".prod.essentialspack";
    public static final String SKU_MAPLAYERS_PACK = ".prod.mapoverlays";
    public static final String SKU_VOICE_AUDIO = ".prod.voiceaudio";
    public static final String SKU_LIMITED_ALERTS = ".prod.limitedAlerts";
    public static final String SKU_FULL_ALERTS = ".prod.alertPackageA";
    public static final String SKU_LOCATION_PACK = ".prod.location"; 
    /**
     * Values sent as the "purchaseStatus" local broadcast by postTransactionStarted,
     * postTransactionFinished and postTransactionError.
     */
    public static final int PURCHASE_STATUS_LOADING = 1;
    public static final int PURCHASE_STATUS_FINISHED = 2;
    public static final int PURCHASE_STATUS_ERROR = 3;

    Activity mActivity;
 
    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static WDTStoreManager sStoreManager;
    /**
     * Receives a Message per result, whose obj is a VerifiedPurchase, the string "RESET" or an
     * error text. It is set in startService and cleared in stopService, and senders check it for
     * null in most paths.
     */
    private Handler mCompletedHandler;
    /**
     * Billing binder set by attachService. Every billing request first passes
     * isBillingServiceAlive, which needs this field and mContext to be non-null.
     */
    private IMarketBillingService mService;
    private Context mContext; 
    
    /**
     * Bundle definitions reloaded from the "StoreBundles" plist on each save. Each entry is a map
     * with "bundleID", "includedSKUs" and "incompatibleBundles", which checkForBundleSKU and
     * isBundleUnavailable read.
     */
    private ArrayList<Object> mStoreBundles;
    /**
     * The cached flags below are only recomputed in saveStoreStateDictionary (mAreNwsAlertsAllowed
     * also in setup). The public accessors return them as they stood after the last save.
     */
    private boolean mIsServerRegistrationAllowed = false;    
    private int mMaxNumberOfCustomLocations;
    private long mMasLifetime;
    private boolean mAreNwsAlertsAllowed = false;
    private boolean mAreNwsAlertsLimited = false;
    private boolean mIsBackgroundTrackingAllowed = false;
    private boolean mIsTextToSpeechAllowed = false;
    private boolean mAreMapLayersAllowed = false;
    /**
     * Starts true, so ads show until the first save has computed the real value.
     */
    private boolean mShouldDisplayAds = true;
    /**
     * Null until setup() runs. Nearly every trial and SKU method reads it, so they depend on setup
     * having been called first.
     */
    private HashMap<String, Object> mStoreStateMap;
    /**
     * The storeProducts config dictionary, keyed by short ids such as ".prod.removeads". Each
     * value is a product map that may contain KEY_TRIAL_LENGTH.
     */
    private HashMap<String, Object> mStoreProductsList;
    /**
     * Holds only the most recent trial alarm, which cancelTrialExpiryNotifications uses. It lives
     * only in memory, so after a process restart it is null.
     */
    private PendingIntent mAlarmMgrPendingIntent;

	
	/**
	 * A reminder goes out this many days before a trial ends, as long as that moment is still in
	 * the future.
	 */
	private static final int TRIAL_DAYS_BEFORE_EXPIRY_TO_NOTIFY = 10;
    
    /**
     * Upper bound used both for the config's maxNumberOfLocations and for custom locations.
     */
    public static final int MAX_LOCATIONS = 5;
    

	/**
	 * Posted to the main looper by startTrialTimer, so trial expiry is handled on the main thread.
	 */
	private Runnable mUpdateTrialsRunnable = new Runnable() {
		public void run() {
			updateTrials(); 
		}
	};

    private WDTStoreManager() {
        sStoreInitialized = false;
        mStoreStateMap = null;
        mStoreProductsList = null;
    }
    
    /**
     * Opens WDTStoreActivity focused on the given SKU, without the sidebar.
     * overridePendingTransition must follow startActivity for the custom open animation to apply.
     */
    public static void openStoreForSku(Activity inActivity, String inSku) 
    {         
        Intent intent = new Intent(inActivity, WDTStoreActivity.class);
        intent.putExtra("initialSku", inSku);  
        intent.putExtra("nosidebar", true);  
        inActivity.startActivity(intent); 

        inActivity.overridePendingTransition(R.anim.activity_store_open, R.anim.activity_store_no_animation);        
    }
    
    /**
     * In DEMO builds, the fixed test codes fetch a static text file named after the code. Every
     * other code goes to the redeemCode endpoint, with the package name and the code URL-encoded;
     * for example, the code "ab cd" is sent as "ab+cd".
     */
    private static String urlForRedeemCode(String inRedeemCode) {

        String urlString;

        ArrayList<String> testRedemptionCodeList = new ArrayList<String>(Arrays.asList("loc1", "loc2", "loc3", "loc4", "loc5","family"));

        if (testRedemptionCodeList.contains(inRedeemCode) && WDTBuildInfo.DEMO) {
            String urlFormat = "http://testdata-host.example/testdata/iMapRedeem/%s.txt";
            urlString = String.format(urlFormat, inRedeemCode);
        } else {
            String urlFormat = "%s/redeemCode?appId=%s&code=%s";
            String appId = WDTBaseApplication.getInstance().getPackageName();
            urlString = String.format(urlFormat, WDTUrlConstants.WDTMASJavaURL, encodeQueryValue(appId), encodeQueryValue(inRedeemCode));
        }

        
        return urlString;
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked
     * instead of being added to the callers' signatures.
     */
    private static String encodeQueryValue(String inValue) {
        try {
            return URLEncoder.encode(inValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Common fields of every billing request: the method name, API version 1 and this app's
     * package name. Callers add method-specific keys such as NONCE or ITEM_ID.
     */
    private static Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", WDTBaseApplication.getInstance().getPackageName());

        return request;
    }
    
    /**
     * Launches the buy page from the billing reply's PendingIntent, using the caller's context and
     * an empty fill-in intent. A cancelled intent is only logged, and no error status is
     * broadcast.
     */
    private static void startBuyPageActivity(PendingIntent pendingIntent, Intent intent, Context context) {
        try {
            pendingIntent.send(context, 0 /* code */, intent);
        } catch (PendingIntent.CanceledException e) {
            WDTLog.log(TAG, "startBuyPageActivity CanceledException");
        }
    }
    
    /**
     * Creates the single instance on the first call. setup() still has to run before the store
     * state is usable.
     */
    public static WDTStoreManager getInstance() {
        if (sStoreManager == null ) {
            sStoreManager = new WDTStoreManager();
        }
        return sStoreManager;
    }

	private void ______Trial_and_Internal_Purchasing______(){};
	
    /**
     * Loads the product list, then restores the saved state or builds it from config on the first
     * launch. It then runs updateTrials, which saves the state, recomputes every flag and arms the
     * trial timer.
     */
    public void setup() {     

        mStoreProductsList = WDTConfigManager.dictionaryForKey("storeProducts"); 
        
        // check to see if store preferences are set up - this will only be false the first time the app is launched
        mStoreStateMap = WDTPrefs.mapForKey("storeStateDictionary");
        // When restoring, the NWS flag is computed from the saved state before updateTrials saves.
        // saveStoreStateDictionary then compares against the real earlier value, so a trial that
        // lapsed while the app was closed shows up as a true-to-false change and unregisters
        // alerts.
        if ( mStoreStateMap == null) {
        	
        	setStoreStateFromConfig(); 
        	
        } else {
        	// an empty list is not saved, so a SKU list that was empty reads back as none
        	if (!mStoreStateMap.containsKey(KEY_ENABLED_SKUS))
        		mStoreStateMap.put(KEY_ENABLED_SKUS, new ArrayList<String>());
        	// update the pre-calculated values based on saved state and current configuration 
        	calculateAreNwsAlertsAllowed();    
        }

    	// Removes expired trial markers, adds trial entries for newly configured products, saves
    	// and re-arms the timer. On the first launch this is a second save after the one in
    	// setStoreStateFromConfig.
    	updateTrials();
        
        // Set only after state, flags and timer are ready, so isInitialized() reports a fully
        // usable store.
        sStoreInitialized = true;
        
    }

    public static boolean isInitialized() {
        return sStoreInitialized;
    }
    
    /**
     * Builds the first store state from the launchItems config: full enabled ids, plus trial
     * entries without end dates, startup trials first. It replaces the saved locations with the
     * configured defaults and may bring WDTMASManager online. Then it saves and starts the trials.
     * The registration flag is computed before the first save has loaded mStoreBundles, so at that
     * point only SKUs enabled directly or on trial count toward it.
     */
    private void setStoreStateFromConfig() {
    	HashMap<String, Object> launchingDictionary = WDTConfigManager.dictionaryForKey(KEY_LAUNCH_ITEMS);
        String productSKU;
        
        // A missing key gives an empty list, so the loops below simply add nothing.
        ArrayList<String> startupTrials = (ArrayList<String>) launchingDictionary.get(KEY_STARTUP_TRIALS);
        if ( startupTrials == null )
        	startupTrials = new ArrayList<String>();
        
        // get the full product id for startup trials
        ArrayList<HashMap<String, Object>> startupTrialsFull = new ArrayList<HashMap<String, Object>>(startupTrials.size());
        for (String sku : startupTrials){        
            // Converts each short config id to a full id, so for example ".prod.premiumpack"
            // becomes "<package>.prod.premiumpack". The trial map starts with only "SKU".
            productSKU = getFullProductId(sku);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("SKU", productSKU);
            startupTrialsFull.add(map);        
        }
        
        ArrayList<String> otherTrials = (ArrayList<String>) launchingDictionary.get(KEY_OTHER_TRIALS);
        if ( otherTrials == null )
            otherTrials = new ArrayList<String>();
                
        ArrayList<HashMap<String, Object>> otherTrialsFull = new ArrayList<HashMap<String, Object>>(otherTrials.size());
        for (String sku : otherTrials){        
            productSKU = getFullProductId(sku);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("SKU", productSKU);
            otherTrialsFull.add(map);        
        }

        ArrayList<String> enabledSKUs = (ArrayList<String>) launchingDictionary.get(KEY_ENABLED_SKUS);
        if ( enabledSKUs == null )
        	enabledSKUs = new ArrayList<String>();

        // get the full product id for enabled SKUs
        ArrayList<String> enabledSKUsFull = new ArrayList<String>(enabledSKUs.size());
        for (String sku : enabledSKUs){       
        	enabledSKUsFull.add(getFullProductId(sku));
        }

        HashMap<String, Object> dictionaryToSave = new HashMap<String, Object>();
        
        // The available trials are the startup trials followed by the other trials. None has an
        // endDate yet, so none counts as started.
        ArrayList<HashMap<String, Object>> availableTrials = new ArrayList<HashMap<String, Object>>(startupTrialsFull);
        availableTrials.addAll(otherTrialsFull);   
        
        dictionaryToSave.put(KEY_ENABLED_SKUS, enabledSKUsFull);
        dictionaryToSave.put(KEY_AVAILABLE_TRIALS, availableTrials);

        // The state map is replaced outright; nothing from an earlier state survives this rebuild.
        mStoreStateMap = new HashMap<String, Object>(dictionaryToSave);            
    	
        // save the coordinates for each default location from the config file
   	
    	boolean isConfigDefaultsValid = false;
    	
    	// Each entry is expected to be a map with Double "latitude" and "longitude", plus "name"
    	// and "zip code" strings.
    	ArrayList<Object> defaultLocations = WDTConfigManager.arrayForKey("defaultLocations");
    	
    	// remove all saved locations
    	WDTPrefs.clearSavedLocations();
    	
    	if(defaultLocations != null && defaultLocations.size() > 0)
    		isConfigDefaultsValid = true;
    	
    	// save default locations to user defaults
    	if(isConfigDefaultsValid) {
    		
    		for( Object obj: defaultLocations )
    		{
        	    HashMap<String, Object> locationDictionary = (HashMap<String, Object>)obj;
        	    WDTLocation locationObj = new WDTLocation();
    	    	
        	    Double longitude = (Double) locationDictionary.get("longitude");
        	    Double latitude = (Double) locationDictionary.get("latitude");
    	    	
    	    	// LatLng takes latitude first, even though longitude is read first above.
    	    	LatLng coordinate = new LatLng(latitude, longitude);
    	    	
    			// Each saved location gets its tile name from its coordinate before it is stored.
    			String tileName = WDTTileHelper.getTileNameForLocation(coordinate);
    		
        	    locationObj.setLatLng(coordinate);
        	    locationObj.setName((String) locationDictionary.get("name"));
        	    locationObj.setZip((String) locationDictionary.get("zip code"));
                locationObj.setTileName(tileName); 
        	    
        	    WDTPrefs.saveLocation(locationObj);
    	    }
    	}
    
    	
    	// calculate if the app can register with WDTMAS
    	calculateIsServerRegistrationAllowed();
    	
    	// goOnline with defaults
        if ( isServerRegistrationAllowed() )
            WDTMASManager.getInstance().goOnline(isConfigDefaultsValid);

        // save the preferences so that we don't do this all again
        saveStoreStateDictionary();
        
        // start up the trials
        for (HashMap<String, Object> map : startupTrialsFull){
            // Each startTrial call saves the state and re-arms the timer. Startup trials therefore
            // begin with end dates set to now plus their trial length.
            startTrial(map);
        }        
        for (HashMap<String, Object> map : otherTrialsFull){
            if ( map.keySet().contains("endDate") )
                startTrial(map);
        }        
    }
    

    /**
     * Saves the map to the user prefs after having calculated various flags.
     */
    private void saveStoreStateDictionary() {
        // The map is persisted and synchronized before the flags are recomputed. Recomputing reads
        // the in-memory map, so the order matters only for durability.
        WDTPrefs.setMapForKey(mStoreStateMap, "storeStateDictionary");
        WDTPrefs.synchronize();
        // Captured before recalculation so the transitions below (alerts lost, background tracking
        // changed) can be detected.
        boolean prevAlertsAllowedStatus = mAreNwsAlertsAllowed;
        boolean prevBackgroundTrackingAllowedStatus = mIsBackgroundTrackingAllowed;
        
        // Reloaded on every save so that checkForBundleSKU, used by the calculations below, sees
        // the current bundle definitions.
        mStoreBundles = WDTResourceUtils.getArrayFromPList("StoreBundles");
        
        // we need to recalculate these fields whenever the preferences are saved
        calculateMASLifetime();
        calculateIsServerRegistrationAllowed();
        calculateAreNwsAlertsAllowed();
        calculateAreNwsAlertsLimited();
        calculateMaxNumberOfCustomLocations();
        calculateIsTextToSpeechAllowed();
        calculateAreMapLayersAllowed();
        calculateShouldDisplayAds();
        
        // The backgroundTracking pref is written only when the flag changed in this save.
        if(mIsBackgroundTrackingAllowed != prevBackgroundTrackingAllowedStatus) {
        	WDTPrefs.setBooleanForKey(mIsBackgroundTrackingAllowed, "backgroundTracking");
        }
        
        // Keeps WDTMASManager in step with the registration flag: it is stopped when no longer
        // allowed and started when newly allowed.
        WDTMASManager masMgr = WDTMASManager.getInstance();
        if ( masMgr.isRunning() && !mIsServerRegistrationAllowed ) {
            // need to immediately stop wdtmas if it's no longer allowed to be on
            WDTLog.log(TAG, "****Trial Ending");
            masMgr.goOffline();
        } else if ( !masMgr.isRunning() && mIsServerRegistrationAllowed ) {
            WDTLog.log(TAG, "***Trial starting for "+mMasLifetime+" milliseconds");

            // The lifetime must be set before goOnline so that the service starts with the
            // purchased or trial length.
            masMgr.setLifetime(mMasLifetime);
            masMgr.goOnline(true);
        }
        
        // The lifetime is only ever raised here. For example, a running trial lifetime followed by
        // a purchase, which gives 10000 days, triggers extendProduct; a shorter value is ignored.
        if ( masMgr.isRunning() && mIsServerRegistrationAllowed ) {
            if ( mMasLifetime > masMgr.getLifetime() ) {
                masMgr.setLifetime(mMasLifetime);
                masMgr.extendProduct();
            }
            // unregister any NWS alerts that are no longer allowed to be registered.
            if (prevAlertsAllowedStatus == true && mAreNwsAlertsAllowed == false) {
            	// This list names the one alert type that stays registered; every other type is
            	// unregistered.
            	ArrayList<String> incompatibleNwsAlertList = new ArrayList<String>();
            	incompatibleNwsAlertList.add("qqq");
                WDTMASManager.getInstance().unregisterAlertTypesExcept(incompatibleNwsAlertList);
            }
        }
    }

    /**
     * Copies the list but not the maps inside it, so editing a returned map edits the saved state.
     * Returns null when the state has no trial list.
     */
    public  ArrayList<HashMap<String, Object>> availableTrials() {
    	 ArrayList<HashMap<String, Object>> startupTrials = (ArrayList<HashMap<String, Object>>) mStoreStateMap.get(KEY_AVAILABLE_TRIALS);
    	 
    	 if ( startupTrials != null )
    	     // copy before returning
    	     startupTrials = new ArrayList<HashMap<String, Object>>(startupTrials);
    	 return startupTrials;
    }
        
    /**
     * Returns short ids by cutting each full id at ".prod". For example,
     * "com.example.app.prod.removeads-trial" becomes ".prod.removeads-trial", so trial entries
     * keep their suffix. Every stored id must contain ".prod"; otherwise indexOf gives -1 and
     * substring throws.
     */
    public ArrayList<String> enabledSKUs(){
        ArrayList<String> enabledSKUsFull = (ArrayList<String>) mStoreStateMap.get(KEY_ENABLED_SKUS);
        
        if ( enabledSKUsFull != null )
            // copy before returning
            enabledSKUsFull = new ArrayList<String>(enabledSKUsFull);
        else
            enabledSKUsFull = new ArrayList<String>();

        ArrayList<String> enabledSKUs = new ArrayList<String>(enabledSKUsFull.size());
        int loc;
        for (String sku : enabledSKUsFull) {
           loc = sku.indexOf(".prod");
           sku = sku.substring(loc);
           enabledSKUs.add(sku);
        }
        return enabledSKUs;
    }
    
    /**
     * Delegates to WDTStringUtils.substringFrom with ".prod". The result is compared against
     * bundle ids and includedSKUs entries.
     */
    private String getShortProductSKU(String inFullSKU) {
        return WDTStringUtils.substringFrom(inFullSKU, ".prod", true);
    }
        
    /**
     * Starts a trial unless the product is bought or already on trial. It schedules the expiry
     * alarm, stores the trial's end date, makes any remove-ads trial end on the same date, adds
     * the "-trial" marker, saves and re-arms the timer. All list edits happen on copies that
     * replace the map entries.
     */
    public void startTrial(HashMap<String, Object> trialDictionary){
    	
        ArrayList<String> enabledSKUs = (ArrayList<String>) mStoreStateMap.get(KEY_ENABLED_SKUS);
        ArrayList<HashMap<String, Object>> availableTrials = (ArrayList<HashMap<String, Object>>) mStoreStateMap.get(KEY_AVAILABLE_TRIALS);
        
        if ( enabledSKUs != null )
            // work on a copy
            enabledSKUs = new ArrayList<String>(enabledSKUs);
        else
            enabledSKUs = new ArrayList<String>();
        if ( availableTrials != null )
            // work on a copy
            availableTrials = new ArrayList<HashMap<String, Object>>(availableTrials);
        else
            availableTrials = new ArrayList<HashMap<String, Object>>();

        
        String currentSKU = getFullProductId((String) trialDictionary.get("SKU"));  // SKU in the store redeemable bundles list
        // For example, "com.example.app.prod.premiumpack" gets the marker
        // "com.example.app.prod.premiumpack-trial" in the enabled list.
        String trialSKU = currentSKU.concat("-trial");
   
        // if the current SKU is already enabled (purchased) or currently on a trial, bail!
        if (enabledSKUs.contains(currentSKU) || enabledSKUs.contains(trialSKU))
            return;
        
        // An end date already in the passed map is kept; otherwise the trial runs for
        // trialLengthForSKU from now.
        Long trialEndDate = (Long) trialDictionary.get("endDate");
        if ( trialEndDate == null )
            trialEndDate = (WDTDateUtils.currentTime() + trialLengthForSKU(currentSKU));
        
        // The intent names the full SKU so the receiver knows which trial the alarm is for.
        Intent trialExpiredIntent = new Intent(WDTBaseApplication.getInstance(), WDTTrialExpiryReceiver.class);
        trialExpiredIntent.putExtra(INTENT_EXTRA_SKU, currentSKU);  
        // When the state entry for this SKU has no end date yet, the alarm is timed from now plus
        // the trial length.
        scheduleTrialExpiryNotifications(currentSKU, trialExpiredIntent);
        
        
        // add the new trial to the dictionary and then save the dictionary back to the user prefs
        availableTrials.remove(trialDictionary);
        // The remove above matches by map contents, so it drops the stored entry only when that
        // entry equals trialDictionary. The new entry with endDate is then appended.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("SKU", currentSKU);
        map.put("endDate", trialEndDate);
        availableTrials.add(map);
        mStoreStateMap.put(KEY_AVAILABLE_TRIALS, availableTrials);
        
        // if there is a remove-ads trial, it runs alongside this trial and ends at the same time
        HashMap<String, Object> removeAdsTrialDict = getTrialForSKU(SKU_REMOVE_ADS);
        // getTrialForSKU reads the list just stored in the state map, so the entry it finds is the
        // one in availableTrials. That entry is replaced with a copy carrying this trial's end
        // date.
        if (removeAdsTrialDict != null) {
        	String removeAdsTrialSKU = getFullProductId(SKU_REMOVE_ADS);
            availableTrials.remove(removeAdsTrialDict);
            map = new HashMap<String, Object>();
            map.put("SKU", removeAdsTrialSKU);
            map.put("endDate", trialEndDate);
            availableTrials.add(map);
            mStoreStateMap.put(KEY_AVAILABLE_TRIALS, availableTrials);
            enabledSKUs.add(removeAdsTrialSKU.concat("-trial"));
        }

        // Enabling the "-trial" id is what checkForTrialSKU, and so every feature flag, looks for.
        enabledSKUs.add(trialSKU);  
        mStoreStateMap.put(KEY_ENABLED_SKUS, enabledSKUs);
        
        // push the changes to the store to prefs
        saveStoreStateDictionary();

        // Arms a timer for the nearest future end date. Runnables posted by earlier calls stay
        // queued, and each one just runs updateTrials again.
        startTrialTimer();
        
    }
    
    /**
     * Finds the earliest end date still in the future and posts updateTrials for that moment. For
     * example, end dates at now-1h, now+2h and now+5d give a 2-hour delay. When no end date lies
     * ahead, nothing is posted.
     */
    private void startTrialTimer() {
    	ArrayList<HashMap<String, Object>> availableTrials = (ArrayList<HashMap<String, Object>>) mStoreStateMap.get(KEY_AVAILABLE_TRIALS);
        Long trialDate;
        Long endTrialDate = null;

        if ( availableTrials != null ) {
        	for (HashMap<String,Object> map : availableTrials) {
        	   trialDate = (Long) map.get("endDate");
        	   if (trialDate != null && trialDate > WDTDateUtils.currentTime()) {
                   if ( endTrialDate == null || trialDate < endTrialDate )
                       endTrialDate = trialDate;
        	   }
        	}
        }

        if (endTrialDate != null) {
            Long timerDelay = endTrialDate - WDTDateUtils.currentTime();

            // setup() may run on a worker thread (the push service), so the timer runs on the main one
            Handler trialTimer = new Handler(Looper.getMainLooper());
            trialTimer.postDelayed(mUpdateTrialsRunnable, timerDelay);
        }
    }
    /**
     * Removes the "-trial" marker of every trial whose end date has passed. It adds a
     * not-yet-started trial entry for each configured product that has a trial length and no
     * entry, then saves and re-arms the timer. Expired entries stay in the list, so getTrialForSKU
     * still finds them and no second trial is offered.
     */
    private void updateTrials() {
       
        ArrayList<String> enabledSKUs = (ArrayList<String>) mStoreStateMap.get(KEY_ENABLED_SKUS);
        ArrayList<HashMap<String, Object>> availableTrials = (ArrayList<HashMap<String, Object>>) mStoreStateMap.get(KEY_AVAILABLE_TRIALS);
        
        if ( enabledSKUs != null )
            // work on a copy
            enabledSKUs = new ArrayList<String>(enabledSKUs);
        if ( availableTrials != null )
            // work on a copy
            availableTrials = new ArrayList<HashMap<String, Object>>(availableTrials);
    	
        // remove the trial SKUs of any trials whose end date has passed
        if( availableTrials != null ){
            for (HashMap<String, Object> map : availableTrials){
                Long skuEndDate = (Long) map.get("endDate");
                // The comparison is strict, so a trial ending exactly now expires on a later run.
                // Entries without an end date have not started and are skipped.
                if ( skuEndDate != null && skuEndDate < WDTDateUtils.currentTime() ) {
                    String sku = (String) map.get("SKU");
                    // The stored SKU is already full; getFullProductId leaves an id that starts
                    // with the package unchanged.
                    String currentSKU = getFullProductId(sku);  // SKU in the store redeemable bundles list
                    String trialSKU = currentSKU.concat("-trial");
                    if (enabledSKUs != null && enabledSKUs.contains(trialSKU)) {
                        enabledSKUs.remove(trialSKU);
                    }
                }
            }
        }

        // With no enabled list in the state, the map is left as it was.
        if ( enabledSKUs != null )
            mStoreStateMap.put(KEY_ENABLED_SKUS, enabledSKUs);

        // add a trial entry for every product with a trial length that does not have one yet
        if ( mStoreProductsList != null ) {
        	// The keys are short product ids, the same ones getReferenceProductId produces.
        	Set<String> keys = mStoreProductsList.keySet();

        	Iterator<String> iter = keys.iterator();

        	String referenceSku;

        	while(iter.hasNext()) {
        		referenceSku = iter.next();
        		// This looks up the saved list, not the working copy. Map keys are unique, so one
        		// pass adds at most one entry per product.
        		HashMap<String, Object> trialDictionary = getTrialForSKU(referenceSku);

        		if ( trialDictionary != null )  // the product already has a trial, move along
        			continue; 

        		HashMap<String, Object> productDictionary = (HashMap<String, Object>) mStoreProductsList.get(referenceSku);
        		// The entry gets only "SKU"; the trial counts as started only after startTrial
        		// gives it an endDate.
        		if ( productDictionary.containsKey(KEY_TRIAL_LENGTH) ) {
        			trialDictionary = new HashMap<String, Object>();
        			String fullProductId = getFullProductId(referenceSku);
        			trialDictionary.put("SKU", fullProductId);

        			if( availableTrials == null )
        				availableTrials = new ArrayList<HashMap<String, Object>>();
        			availableTrials.add(trialDictionary);
        		}
        	}

            if( availableTrials != null )
                mStoreStateMap.put(KEY_AVAILABLE_TRIALS, availableTrials);
        }

        // Saves even when nothing changed here, which also refreshes every cached flag.
        saveStoreStateDictionary();
        startTrialTimer();
    }
   
    
    /**
     * Picks the trial's end (its stored end date once started, otherwise now plus the trial
     * length) and schedules one alarm. If the moment TRIAL_DAYS_BEFORE_EXPIRY_TO_NOTIFY days
     * before the end is still ahead, that alarm is a reminder; otherwise it is the expiry notice
     * at the end. For example, a 30-day trial started now gets a reminder in 20 days, while a
     * 7-day trial skips straight to the expiry notice in 7 days.
     */
    public void scheduleTrialExpiryNotifications(String inSKU, Intent inIntent) {

        // a started trial ends at its end date, a new one after its full length
        long endDate = hasTrialStartedForSKU(inSKU) ? endDateForTrialSKU(inSKU) : WDTDateUtils.currentTime() + trialLengthForSKU(inSKU);
        Date trialExpiredDate = new Date(endDate);
        Date reminderNotificationDate = WDTDateUtils.offsetFromDate(trialExpiredDate, Calendar.DAY_OF_YEAR, -TRIAL_DAYS_BEFORE_EXPIRY_TO_NOTIFY);
        String tickerText;
        String bodyText;
        long alarmMgrExpiryDue;
        if (reminderNotificationDate.getTime() > WDTDateUtils.currentTime()) {
            String bodyFormat = WDTResourceUtils.getStringById(R.string.storeTrialExpiring);
            // Locale.US keeps the number's digits the same whatever the device locale.
            bodyText = String.format(Locale.US, bodyFormat, (int)TRIAL_DAYS_BEFORE_EXPIRY_TO_NOTIFY);
            inIntent.putExtra(INTENT_EXTRA_DAYS_REMAINING, (int)TRIAL_DAYS_BEFORE_EXPIRY_TO_NOTIFY);
            tickerText = "Trial Expiring";
            inIntent.putExtra(INTENT_EXTRA_TICKER_TEXT, tickerText);
            inIntent.putExtra(INTENT_EXTRA_BODY_TEXT, bodyText);
            alarmMgrExpiryDue = reminderNotificationDate.getTime() - WDTDateUtils.currentTime();
        } else {
            String bodyFormat = WDTResourceUtils.getStringById(R.string.storeTrialExpired);
            // The expired text gets the trial length as text, such as "7 day".
            bodyText = String.format(Locale.US, bodyFormat, trialLengthStringForSKU(inSKU));
            inIntent.putExtra(INTENT_EXTRA_DAYS_REMAINING, 0);
            tickerText = "Trial Expired";
            inIntent.putExtra(INTENT_EXTRA_TICKER_TEXT, tickerText);
            inIntent.putExtra(INTENT_EXTRA_BODY_TEXT, bodyText);
            alarmMgrExpiryDue = trialExpiredDate.getTime() - WDTDateUtils.currentTime();
        }

        // The request code stays the same, and the intents built in startTrial all target the same
        // receiver. FLAG_UPDATE_CURRENT therefore reuses one PendingIntent with new extras, and
        // setting it replaces any earlier alarm, so only one trial alarm is pending at a time.
        mAlarmMgrPendingIntent = PendingIntent.getBroadcast(WDTBaseApplication.getInstance(), 2, inIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) WDTBaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // An ELAPSED_REALTIME alarm runs on the time-since-boot clock and does not wake the
        // device. The wall-clock delay computed above is added to elapsedRealtime.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmMgrExpiryDue, mAlarmMgrPendingIntent);

    }

    /**
     * Cancels only the alarm whose PendingIntent this process stored. After a restart the field is
     * null and nothing is cancelled.
     */
    private void cancelTrialExpiryNotifications() {
        if (mAlarmMgrPendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) WDTBaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(mAlarmMgrPendingIntent);
            mAlarmMgrPendingIntent = null;
        }

    }
    

    private void ______Accessors______(){}
    
    
    /**
     * The accessors below return values cached at the last saveStoreStateDictionary; none of them
     * recomputes anything.
     */
    public boolean areNwsAlertsAllowed() {
        return mAreNwsAlertsAllowed;
    }

    public boolean areNwsAlertsLimited() {
        return mAreNwsAlertsLimited;
    }

    public boolean isTextToSpeechAllowed() {
        return mIsTextToSpeechAllowed;
    }

    public boolean areMapLayersAllowed() {
        return mAreMapLayersAllowed;
    }
    
    public boolean isBackgroundTrackingAllowed() {
        return mIsBackgroundTrackingAllowed;
    }    

    public boolean shouldDisplayAds() {
        return mShouldDisplayAds;
    }

    /**
     * Between 1 and MAX_LOCATIONS, as set by calculateMaxNumberOfCustomLocations.
     */
    public int getMaxNumberOfCustomLocations() {
        return mMaxNumberOfCustomLocations;
    }
    
    /**
     * Returns the config map itself, not a copy.
     */
    public HashMap<String, Object> getProductList(){
    	return mStoreProductsList;
    }
    
    /**
     * Prefixes the lowercased package name unless the id already starts with it. For example,
     * ".prod.removeads" becomes "com.example.app.prod.removeads", and a full id passes through
     * unchanged. A null id returns null.
     */
    public String getFullProductId(String inProductId) {

        if (inProductId != null) {
        	
        	String packageName = WDTBaseApplication.getInstance().getPackageName().toLowerCase(Locale.US);
            if (!inProductId.startsWith(packageName)) {
                inProductId = packageName.concat(inProductId);
            }
        }
        
        return inProductId;
    }
    
    /**
     * Gives the key used to look products up in mStoreProductsList, by the same ".prod" cut as
     * getShortProductSKU.
     */
    private String getReferenceProductId(String inSKU) {
    	return WDTStringUtils.substringFrom(inSKU, ".prod", true);
    }
    
    public boolean isServerRegistrationAllowed() {
        return mIsServerRegistrationAllowed;
    }

    /**
     * Accepts a short or a full id. Returns null when there is no product list or the product is
     * not configured, and callers use that to decide whether to offer an item.
     */
    public HashMap<String, Object> productWithIdentifier(String inProductId) {

    	// we need the product ID without the package name prefix
    	String referenceProductId = getReferenceProductId(inProductId);
    		
        HashMap<String, Object> productDictionary = null;

        
        if (mStoreProductsList != null && mStoreProductsList.containsKey(referenceProductId)) {
            productDictionary = (HashMap<String, Object>) mStoreProductsList.get(referenceProductId);
        }

        return productDictionary;
    }
    
	private void ______Purchasing______(){};  

    // verify that IMarketBillingService is an active binder, IS NOT NULL
    private boolean isBillingServiceAlive(){
        // Both fields come from attachService and are cleared by stopService. If either is
        // missing, the user sees an OK dialog and the caller returns without sending a request.
        if ( mService == null || mContext == null){
            WDTLog.log(TAG, "BillingHelper not fully instantiated");
            WDTInterfaceUtils.displayDialogWithOK("Error", "Billing not instantiated");
            return false;
        }
        return true;
    }

    
    // check to see if billing is supported.
    private boolean isBillingSupported() {
        // Sends CHECK_BILLING_SUPPORTED synchronously. Only RESULT_OK counts as supported; a
        // RemoteException or an unavailable service gives false.
        if(!isBillingServiceAlive())
        	return false;
        
        boolean isBillingSupported = false;

        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        if (mService != null) {
            ResponseCode response;
            try {
                // The reply carries the code as an Integer, which ResponseCode.valueOf maps to the
                // enum.
                response = ResponseCode.valueOf((Integer) mService.sendBillingRequest(request).get("RESPONSE_CODE"));
                WDTLog.log(TAG, "isBillingSupported response was: " + response.toString());
                isBillingSupported = ResponseCode.RESULT_OK.equals(response);
            } catch (RemoteException e) {
                WDTLog.log(TAG, "isBillingSupported response was: RemoteException" + e.getLocalizedMessage());
            }
        } else {
            WDTLog.log(TAG, "isBillingSupported response was: BillingService.mService = null");
        }
        return isBillingSupported;
    }
    

    // get info about the previous purchases.
    public void getPurchaseInformation(String[] notifyIds){
    	
        // Asks billing for details of the given notification ids, with a nonce from
        // WDTStoreSecurity. Only the synchronous request id and response code come back here, and
        // they are only logged.
        if(!isBillingServiceAlive())
        	return;
        
        WDTLog.log(TAG, "getPurchaseInformation()");
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", WDTStoreSecurity.generateNonce());
        request.putStringArray("NOTIFY_IDS", notifyIds);
        final String kRequestID = "REQUEST_ID";
        final String kResponseCode = "RESPONSE_CODE";
        try {
        	Bundle response = mService.sendBillingRequest(request);
            Long requestIndentifier = (Long) response.get(kRequestID);
            Integer responseCodeIndex = (Integer) response.get(kResponseCode);
            ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
            WDTLog.log(TAG, "current request FOR GET_PURCHASE_INFORMATION is:" + requestIndentifier);
            WDTLog.log(TAG, "GET_PURCHASE_INFORMATION Sync Response code: " + responseCode.toString());
        } catch (RemoteException e) {
            WDTLog.log(TAG, "Failed, internet error maybe" + e.getLocalizedMessage()); 
            // After a RemoteException, isBillingSupported is called only to add its answer to the
            // log, which makes another remote call.
            WDTLog.log(TAG, "Billing supported: " + isBillingSupported());
        }
    
    }

    /**
     * Only DEMO builds act on this. It imitates a completed purchase: a started broadcast,
     * recordPurchase, a PURCHASED VerifiedPurchase sent to the handler if one is set, and then a
     * finished broadcast.
     */
    private void demoPurchase(String inSKU){
        // purchasing for demo is the same as redeeming a bundle from everyone elses standpoint
        if ( WDTBuildInfo.DEMO ) {
            postTransactionStarted();
            
            recordPurchase(inSKU); 
                      
            if (mCompletedHandler != null) {
                VerifiedPurchase redeemedBundle = new VerifiedPurchase(PurchaseState.PURCHASED, null, inSKU, null, 0L, null);
                Message msg = Message.obtain(mCompletedHandler, 0, redeemedBundle);
                msg.sendToTarget();
            }
            postTransactionFinished();
		}
    }

    /**
     * Needs the billing service attached. In DEMO builds ids that do not start with "android.test"
     * go to demoPurchase. Everything else sends REQUEST_PURCHASE and opens the buy page the reply
     * carries.
     */
    public void purchase(Context inActivityContext, String inItemId) {
        
        if(!isBillingServiceAlive())
        	return;

        String fullProductSKU = getFullProductId(inItemId);

        if ( WDTBuildInfo.DEMO && !fullProductSKU.startsWith("android.test")) {
            demoPurchase(fullProductSKU);
        } else {
            WDTLog.log(TAG, "requestPurchase()");
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", fullProductSKU);
            
            final String kRequestID = "REQUEST_ID";
            final String kResponseCode = "RESPONSE_CODE";
            
            // Response to a request.
            try {
                Bundle response = mService.sendBillingRequest(request);
                // The started status is broadcast only after the request returns. A
                // RemoteException therefore produces only the error status below.
                postTransactionStarted();

                Long requestIndentifier = (Long) response.get(kRequestID);
                Integer responseCodeIndex = (Integer) response.get(kResponseCode);
                PendingIntent pendingIntent = (PendingIntent) response.get("PURCHASE_INTENT");

                ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
                WDTLog.log(TAG, "current request for REQUEST_PURCHASE is: " + requestIndentifier);
                WDTLog.log(TAG, "REQUEST_PURCHASE Sync Response code: " + responseCode.toString());

                // We have the pending intent from buy page; an error reply has none.
                Intent intent = new Intent();
                if (pendingIntent != null)
                    startBuyPageActivity(pendingIntent, intent, inActivityContext);
                else
                    postTransactionError();
            } catch (RemoteException e) {
                WDTLog.log(TAG, "Failed, internet error maybe" + e.getLocalizedMessage());
                WDTLog.log(TAG, "Billing supported: " + isBillingSupported());
                postTransactionError();
            }
        }
    }

    /**
     * Does nothing for a null id. Otherwise it records the essentials pack id once in the
     * "inAppProducts" pref list and enables the essentials and remove-ads ids. If the essentials
     * trial was running, it ends that trial and the remove-ads trial now, then cancels the stored
     * alarm and saves.
     */
    private void recordPurchase(String inProductId) {
        
        if(inProductId == null)
        	return;
        
        String fullPackageName = getFullProductId(SKU_ESSENTIALS_PACK);
        ArrayList<String> inAppProducts = WDTPrefs.stringArrayListForKey("inAppProducts");
        
        if(inAppProducts == null)
        	inAppProducts = new ArrayList<String>();
        
        if(!inAppProducts.contains(fullPackageName))
        	inAppProducts.add(fullPackageName);
        WDTPrefs.setStringArrayListForKey(inAppProducts, "inAppProducts");
  
        ArrayList<String> enabledSKUs = (ArrayList<String>) mStoreStateMap.get(KEY_ENABLED_SKUS);
        ArrayList<HashMap<String, Object>> availableTrials = (ArrayList<HashMap<String, Object>>) mStoreStateMap.get(KEY_AVAILABLE_TRIALS);
        
        if ( enabledSKUs != null )
            // work on a copy
            enabledSKUs = new ArrayList<String>(enabledSKUs);
        else
            enabledSKUs = new ArrayList<String>();
        if ( availableTrials != null )
            // work on a copy
            availableTrials = new ArrayList<HashMap<String, Object>>(availableTrials);
        else
            availableTrials = new ArrayList<HashMap<String, Object>>();
        
        // the essentials pack is what gets enabled for any recorded purchase
        String purchaseSKU = getFullProductId(fullPackageName);          
        // Remove-ads is enabled alongside every recorded purchase, so shouldDisplayAds turns false
        // after the save.
        String removeAdsSKU = getFullProductId(SKU_REMOVE_ADS);
        
        if (!enabledSKUs.contains(purchaseSKU)) {
            enabledSKUs.add(purchaseSKU);
        } 
        
        if (!enabledSKUs.contains(removeAdsSKU)) {
            enabledSKUs.add(removeAdsSKU);
        }
        
        // a purchased product no longer runs on a trial
        String trialSKU = purchaseSKU.concat("-trial");
        // Removing the marker stops the trial at once. Setting the entries' end dates to now makes
        // them count as ended and keeps them in the list, so no new trial is offered.
        if (enabledSKUs.contains(trialSKU)) {         	
            enabledSKUs.remove(trialSKU);
            // update the dates on the active trials for the product purchased as well as any removeAdsSkus to the current date.
            HashMap<String, Object> trialToUpdate = null;
            HashMap<String, Object> adsTrialToUpdate = null;
            for (HashMap<String, Object> dict : availableTrials){
                String avalSKU = (String) dict.get("SKU"); 
                
                // Both sides are full ids, so a stored trial entry matches only when its "SKU" was
                // saved through getFullProductId.
                if (avalSKU.equals(purchaseSKU)){
                    trialToUpdate = dict;
                } else if(avalSKU.equals(removeAdsSKU)) {
                	adsTrialToUpdate = dict;
                }
            }
            if (trialToUpdate != null){
                availableTrials.remove(trialToUpdate);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("SKU", purchaseSKU);
                map.put("endDate", WDTDateUtils.currentTime());
                availableTrials.add(map);
            }
            if(adsTrialToUpdate != null)
            {
                availableTrials.remove(adsTrialToUpdate);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("SKU", removeAdsSKU);
                map.put("endDate", WDTDateUtils.currentTime());
                availableTrials.add(map);            	
            }
        }
       
        // Cancels the one alarm stored in this process, whichever SKU it was for.
        cancelTrialExpiryNotifications();
        	        
        mStoreStateMap.put(KEY_ENABLED_SKUS, enabledSKUs);
        mStoreStateMap.put(KEY_AVAILABLE_TRIALS, availableTrials);
        // Both lists are put back before saving, so the recalculated flags reflect the purchase.
        saveStoreStateDictionary();
        
        // Restart the timer that checks for endDate hits on the trials.  The purchased product and the remove ads
        // product have their trial end immediately; all other products run out as normally.
        startTrialTimer();
    }
    
    // confirm that a transaction was seen.
    private void confirmTransaction(String[] notifyIds) {
    	
    	// Sends CONFIRM_NOTIFICATIONS for the given notification ids. Only the synchronous reply
    	// is logged, and failures do not broadcast any status.
    	if(!isBillingServiceAlive())
    		return;
    	
        WDTLog.log(TAG, "confirmTransaction()");
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        final String kRequestID = "REQUEST_ID";
        final String kResponseCode = "RESPONSE_CODE";
        try {
            Bundle response = mService.sendBillingRequest(request);
            Long requestIndentifier = (Long) response.get(kRequestID);
            Integer responseCodeIndex = (Integer) response.get(kResponseCode);
            ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
            WDTLog.log(TAG, "current request for CONFIRM_NOTIFICATIONS is:" + requestIndentifier);
            WDTLog.log(TAG, "CONFIRM_NOTIFICATIONS Sync Response code: " + responseCode.toString());

        } catch (RemoteException e) {
            WDTLog.log(TAG, "Failed, internet error maybe" + e.getLocalizedMessage());
            WDTLog.log(TAG, "Billing supported: " + isBillingSupported());
        }
    
    }
    
    // get info about the restored products from the previous purchases.
    public void restoreTransactionInformation(){
    	
    	// Sends RESTORE_TRANSACTIONS with a fresh nonce. The started status follows a successful
    	// send, and a RemoteException broadcasts an error; this method broadcasts no finished
    	// status.
    	if(!isBillingServiceAlive())
    		return;
    	
        WDTLog.log(TAG, "restoreTransactionInformation()");
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");        
        request.putLong("NONCE", WDTStoreSecurity.generateNonce());
        final String kRequestID = "REQUEST_ID";
        final String kResponseCode = "RESPONSE_CODE";
        try {
            Bundle response = mService.sendBillingRequest(request);
            postTransactionStarted();
            Long requestIndentifier = (Long) response.get(kRequestID);
            Integer responseCodeIndex = (Integer) response.get(kResponseCode);
            ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
            WDTLog.log(TAG, "current request is:" + requestIndentifier);
            WDTLog.log(TAG, "RESTORE_TRANSACTIONS Sync Response code: " + responseCode.toString());
        } catch (RemoteException e) {
            WDTLog.log(TAG, "Failed, internet error maybe" + e.getLocalizedMessage());
            WDTLog.log(TAG, "Billing supported: " + isBillingSupported());
            postTransactionError();
        }   
    }
    
    /**
     * The three status broadcasts share the "purchaseStatus" name and differ only in the
     * PURCHASE_STATUS_* value they carry.
     */
    private void postTransactionStarted() {
        WDTIntentUtils.broadcastLocalMessageWithData("purchaseStatus", PURCHASE_STATUS_LOADING);
    }
    
    private void postTransactionFinished() {
        WDTIntentUtils.broadcastLocalMessageWithData("purchaseStatus", PURCHASE_STATUS_FINISHED);
    }

    private void postTransactionError() {
        WDTIntentUtils.broadcastLocalMessageWithData("purchaseStatus", PURCHASE_STATUS_ERROR);
    }
    
    private void ______Store_State_Methods______(){};  
    
    
    // CALCULATE VALUES BASED ON datum

    private void calculateMASLifetime() {

        // Only outright or bundle purchases count here, not trials. For example, buying the push
        // pack gives 10000 days (864,000,000,000 ms), while a trial-only user gets the config's
        // trial length.
        boolean premiumOrEssentialsBundlePurchased = checkForPurchasedSKU(SKU_PREMIUM_PACK) || checkForPurchasedSKU(SKU_ESSENTIALS_PACK);
        boolean pushNotificationsPurchased = checkForPurchasedSKU(SKU_PUSH_NOTIFICATIONS) || checkForPurchasedSKU(SKU_MEDIA_ALERTS);

        if ( (premiumOrEssentialsBundlePurchased || pushNotificationsPurchased)){
            mMasLifetime = WDTDateUtils.MILLIS_PER_DAY * 10000L;
        } else {
            mMasLifetime = WDTConfigManager.trialLengthMillis();
        }
    }
    

    /**
     * Trials count here, because userHasPremiumOrEssentialsBundle and userHasPushNotifications use
     * checkForSKU.
     */
    private void calculateIsServerRegistrationAllowed() {
        
        boolean premiumOrEssentialsBundleIncluded = userHasPremiumOrEssentialsBundle();
        boolean includesPushNotifications = userHasPushNotifications();

        // if the essentials pack, premium pack, media alerts or push notifications is enabled, this is true whether or not a location item is enabled
        mIsServerRegistrationAllowed = (premiumOrEssentialsBundleIncluded || includesPushNotifications);
    }
    
    
    /**
     * Unlike server registration, the media alerts product does not count here; only the push
     * product or a premium or essentials pack does.
     */
    private void calculateAreNwsAlertsAllowed() {

        boolean premiumOrEssentialsBundleIncluded = userHasPremiumOrEssentialsBundle();
        boolean includesPushNotifications = checkForSKU(SKU_PUSH_NOTIFICATIONS);

        mAreNwsAlertsAllowed = (premiumOrEssentialsBundleIncluded || includesPushNotifications);
    }
    
    
    /**
     * Alerts are limited only when the limited product is enabled and neither the full alerts
     * product nor a premium or essentials pack is. For example, limited plus essentials is not
     * limited.
     */
    private void calculateAreNwsAlertsLimited() {

        boolean premiumOrEssentialsBundleIncluded = userHasPremiumOrEssentialsBundle();
        boolean limitedAlerts = (checkForSKU(SKU_LIMITED_ALERTS));
        boolean fullAlerts = (checkForSKU(SKU_FULL_ALERTS) || premiumOrEssentialsBundleIncluded);
     
        mAreNwsAlertsLimited = (limitedAlerts && !fullAlerts);
        
    }
    
    
    // maximum number of locations from the config, limited to 1..MAX_LOCATIONS
    private int calculateMaxNumberOfLocations() {

    	// Out-of-range config values fall back to the cap: 0 or 9 give 5, while 3 stays 3.
    	int maxLocations = WDTConfigManager.integerForKey("maxNumberOfLocations");
    	
    	if ( maxLocations < 1 || maxLocations > MAX_LOCATIONS) {
    		maxLocations = MAX_LOCATIONS; 
    	}
		return maxLocations;
    }
    
    // calculate the max number of custom locations this user is allowed, max 5
    private void calculateMaxNumberOfCustomLocations() {
        // A premium or essentials pack gives 5. Otherwise the highest enabled location pack wins,
        // searching ".prod.location.5" down to ".1"; for example, only ".prod.location.3" enabled
        // gives 3. With no pack the limit is 1.
        boolean premiumOrEssentialsBundleIncluded = userHasPremiumOrEssentialsBundle();        
        String skuID = "";
        
        if (premiumOrEssentialsBundleIncluded){
        	mMaxNumberOfCustomLocations = 5;
        } else {
            for (Integer i = 5; i > 0; i--) {   
                skuID = String.format(Locale.getDefault(), ".%d", i);
                skuID = SKU_LOCATION_PACK.concat(skuID);
                if (checkForSKU(skuID)) {
                    mMaxNumberOfCustomLocations = Math.min(i, MAX_LOCATIONS);
                    return;
                }
            }
            mMaxNumberOfCustomLocations = 1;
        }
    }
    
    
    // CHECK TO SEE IF TEXT TO SPEECH IS ENABLED
    private void calculateIsTextToSpeechAllowed() {
        
        // True with a premium or essentials pack, or the voice audio product, whether bought,
        // bundled or on trial.
        boolean premiumOrEssentialsBundleIncluded = userHasPremiumOrEssentialsBundle();
        boolean includesVoiceAudio = userHasVoiceAudio();
        
        mIsTextToSpeechAllowed = (premiumOrEssentialsBundleIncluded ||  includesVoiceAudio);
    }

    
    // CHECK TO SEE IF MAP LAYERS ARE ENABLED
    private void calculateAreMapLayersAllowed() {
        
        // True with a premium or essentials pack, or the map layers product, whether bought,
        // bundled or on trial.
        boolean premiumOrEssentialsBundleIncluded = userHasPremiumOrEssentialsBundle();
        boolean includesMapOverlays = userHasMapOverlays();
        
        mAreMapLayersAllowed = (premiumOrEssentialsBundleIncluded ||  includesMapOverlays);
    }
    
    
    
    // CHECK TO SEE IF ADS ARE BEING DISPLAYED
    private void calculateShouldDisplayAds() {
        
        // Ads are hidden once the remove-ads product is enabled in any way, including a trial
        // running alongside another trial.
        mShouldDisplayAds = !userRemovedAds();

    }
    
    
    /**
     * Passing a full id is fine, because the check functions call getFullProductId, which leaves
     * full ids unchanged.
     */
    private boolean userRemovedAds() {
        return checkForSKU(getFullProductId(SKU_REMOVE_ADS));
    }
    
    private boolean userHasMapOverlays() {
        return checkForSKU(SKU_MAPLAYERS_PACK);
    }
    
    private boolean userHasVoiceAudio() {
        return checkForSKU(SKU_VOICE_AUDIO);
    }
    
    /**
     * Either the media alerts product or the push product enables push, counting trials.
     */
    private boolean userHasPushNotifications() {
        boolean mediaAlerts = checkForSKU(SKU_MEDIA_ALERTS);
        boolean push = checkForSKU(SKU_PUSH_NOTIFICATIONS);
    	
    	return (mediaAlerts || push);
    }
    
    /**
     * Either pack counts, whether bought, included in a bought bundle or on trial.
     */
    private boolean userHasPremiumOrEssentialsBundle() {
        
        boolean premiumPackIncluded = checkForSKU(SKU_PREMIUM_PACK);
        boolean essentialsPackIncluded = checkForSKU(SKU_ESSENTIALS_PACK);
        
        return (premiumPackIncluded ||  essentialsPackIncluded);
    }
    
    
    private void ______Checking_for_enabled_SKUs______(){};  
    
    // true if the SKU is purchased (individually or in a bundle) or on a trial
    public boolean checkForSKU(String inSKU) {
    	// Accepts short or full ids; both checks turn them into full ids first.
    	return checkForPurchasedSKU(inSKU) || checkForTrialSKU(inSKU);
    }
    
    /**
     * Purchased means enabled without the "-trial" suffix, either directly or through a bought
     * bundle that includes the SKU.
     */
    public boolean checkForPurchasedSKU(String inSKU) {

    	return checkForIndividualPurchasedSKU(inSKU) || checkForBundleSKU(inSKU);
    }
    
    /**
     * Relies on setup having stored an enabled list, which both the restore path and the config
     * path guarantee.
     */
    public boolean checkForTrialSKU(String inSKU){
        if(mStoreStateMap == null )
            return false;
    	
    	ArrayList<String> enabledSKUs = (ArrayList<String>) mStoreStateMap.get(KEY_ENABLED_SKUS);
    	
    	String fullTrialSKU = getFullProductId(inSKU).concat("-trial");
    	return enabledSKUs.contains(fullTrialSKU);
    }  
    
    /**
     * Exact membership of the full id; "-trial" entries never match here.
     */
    private boolean checkForIndividualPurchasedSKU(String inSKU) {
        if(mStoreStateMap == null )
            return false;
        
        ArrayList<String> enabledSKUs = (ArrayList<String>) mStoreStateMap.get(KEY_ENABLED_SKUS);
        
        String fullPackageSKU = getFullProductId(inSKU);
        
        return enabledSKUs.contains(fullPackageSKU);
    }
    

    // checks whether the SKU is included in a bundle that has been purchased
    private boolean checkForBundleSKU(String inSKU) {
 
    	// A bundle counts only when its own id was bought outright; a bundle that is merely on
    	// trial does not enable its included SKUs. Before the first save mStoreBundles is null and
    	// this always returns false.
    	if(mStoreBundles != null){
        	for (Object obj : mStoreBundles ){
        	
        	    HashMap<String, Object> storeBundleDictionary = (HashMap<String, Object>)obj;
        		ArrayList<String> includedSKUs = (ArrayList<String>) storeBundleDictionary.get("includedSKUs");
        	
        		if(includedSKUs.contains(getShortProductSKU(inSKU))){
            		String bundleID = (String) storeBundleDictionary.get("bundleID");
           		
        			if (checkForIndividualPurchasedSKU(bundleID)){
        				return true;
        			}
        		}
        	}
    	}
        return false;
        
    }
    
    // determine if a bundle item is unavailable because of conflict with a bundle that is already enabled.
    public boolean isBundleUnavailable(String inSKU) {

    	// A bundle is unavailable when any bundle listed as incompatible, or any product it
    	// includes, was bought outright. For example, a bundle including ".prod.voiceaudio"
    	// becomes unavailable once voice audio is bought on its own. Ids that are not bundles
    	// return false.
    	if(mStoreBundles != null){	
        	for (Object obj : mStoreBundles )
        	{
        	    HashMap<String, Object> storeBundleDictionary = (HashMap<String, Object>)obj;
        		String bundleID = (String) storeBundleDictionary.get("bundleID");
 
        		// check to see if the inSKU matches a bundle SKU
        		if(bundleID.equals(getShortProductSKU(inSKU))){

        			// get a list of the incompatible bundles for the given bundle
        			ArrayList<String> incompatibleBundles = (ArrayList<String>) storeBundleDictionary.get("incompatibleBundles");
        			
        			// check to see if an incompatible bundle has been purchased
        			for (String incompatibleSKU : incompatibleBundles) {
        				if (checkForIndividualPurchasedSKU(incompatibleSKU) ) {
        					return true;
        				}
        			}
        			
        			// get a list of the includedSKUs for the bundle
        			ArrayList<String> includedSKUs = (ArrayList<String>) storeBundleDictionary.get("includedSKUs");
        		
        			for (String includedSKU : includedSKUs) {
        				if (checkForIndividualPurchasedSKU(includedSKU) ) {
        					return true;
        				}
        			}
        			
        		}
        		
        	}
    	}

    	return false;
    }
    
    
    
    
    
    private void ______Trial_State______(){};  
    
    /**
     * Returns the trial length in milliseconds, taken from the product's trial length in seconds
     * with a minimum of 7 days, or 0 if there is no product list or the product has no trial length.
     * 
     * @param inSKU
     * @return
     */
    public long trialLengthForSKU(String inSKU) {
        // Examples: a trialLength of 2592000 seconds gives 30 days, while 86400 seconds gives one
        // day and is raised to 7. The product must be configured, because its map is read without
        // a null check.
        if (mStoreProductsList == null) {
            return 0;
        }

        String referenceSKU = getReferenceProductId(inSKU);
        HashMap<String, Object> product = (HashMap<String, Object>) mStoreProductsList.get(referenceSKU);
      
        long timePeriod = 0;
        
        if (product.containsKey(KEY_TRIAL_LENGTH)) {
            
        	WDTNumber trialExpiryValue = new WDTNumber(product.get(KEY_TRIAL_LENGTH));
        	timePeriod = trialExpiryValue.longValue() * WDTDateUtils.MILLIS_PER_SECOND; 
      	
        	if ( timePeriod < (WDTDateUtils.MILLIS_PER_DAY * 7 ))
        		timePeriod = (WDTDateUtils.MILLIS_PER_DAY * 7 );
       
        } 
        return timePeriod;
    }
    
    /**
     * Picks the largest unit that the length strictly exceeds and truncates by integer division
     * before converting to float. For example, 7 days gives "7 day", 36 hours gives "1 day", and
     * exactly one day gives "24 hour". The unit word is always singular.
     */
    public String trialLengthStringForSKU(String inSKU)  {
        
    	long trialTime = trialLengthForSKU(inSKU);
    	
    	float trialTimeDisplay; 
    	String trialUnit;
    	
    	if ( trialTime > WDTDateUtils.MILLIS_PER_DAY ){
    		// display the time in days
    		trialTimeDisplay = trialTime / WDTDateUtils.MILLIS_PER_DAY;
    		trialUnit = " day";
    	} else if ( trialTime > WDTDateUtils.MILLIS_PER_HOUR){
    		// display the time in hours
    		trialTimeDisplay = trialTime / WDTDateUtils.MILLIS_PER_HOUR;
    		trialUnit = " hour";
    	} else if ( trialTime > WDTDateUtils.MILLIS_PER_MINUTE){
    		trialTimeDisplay = trialTime / WDTDateUtils.MILLIS_PER_MINUTE;
    		trialUnit = " minute";    	
    	} else {
    		// trial length of one minute or less, or no trial length
    		trialTimeDisplay = trialTime / WDTDateUtils.MILLIS_PER_SECOND;
    		trialUnit = " second";
    	}
    	
    	// Formatted with the default locale's grouping and no fractional digits.
    	NumberFormat numFormat = NumberFormat.getNumberInstance();
        numFormat.setMaximumFractionDigits(0);
        String trialTimeString = numFormat.format(trialTimeDisplay);
        return trialTimeString + trialUnit;
    }
    
    /**
     * Compares full ids and returns the live map from the state, not a copy. It needs setup to
     * have run, since mStoreStateMap is read directly.
     */
    public HashMap<String, Object> getTrialForSKU(String inSKU) {

        ArrayList<HashMap<String, Object>> availableTrials = (ArrayList<HashMap<String, Object>>) mStoreStateMap.get(KEY_AVAILABLE_TRIALS);

        String availableSKU;

        HashMap<String, Object> trial;

        if (availableTrials != null)
        {
        	for (HashMap<String, Object>obj : availableTrials )
        	{
        		trial = obj;
        		availableSKU = (String) trial.get("SKU");

        		if(availableSKU.equals(getFullProductId(inSKU)))
        			return trial;
        	}
        }
        return null;
    }
    
    /**
     * Started means the entry has an end date, even one already in the past.
     */
    public boolean hasTrialStartedForSKU(String inSKU) {
    	HashMap<String, Object> trial = getTrialForSKU(inSKU);
    	if (trial != null) {
    		if (trial.keySet().contains("endDate")) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		return false;
    	}
    }
    
    /**
     * Ended means started with an end date strictly before now. A product with no entry, or one
     * not yet started, gives false.
     */
    public boolean hasTrialEndedForSKU(String inSKU) {
    	boolean result = false;
    	HashMap<String, Object> trial = getTrialForSKU(inSKU);
    	if (trial != null && trial.keySet().contains("endDate")) {
			Long date = (Long) trial.get("endDate");
			if ( date < WDTDateUtils.currentTime()) {
				result = true; 
			}
    	}
    	return result;
    }
    
    /**
     * Gives 0 when the product has no trial entry. An entry without an end date cannot be unboxed,
     * so callers check hasTrialStartedForSKU first, as scheduleTrialExpiryNotifications does.
     */
    public long endDateForTrialSKU(String inSKU) {
    	Long endDate = (long) 0;
    	HashMap<String, Object> trial = getTrialForSKU(inSKU);
    	if (trial != null) {
    		endDate =  (Long) trial.get("endDate");
    	}
    	return endDate;
    }
    
  // return an array list of arrays where each subarray contains the purchase skus for the relevant purchase item.
    public ArrayList<Object> availablePurchaseList(){
    	
		// this will contain lists of enabled skus
		ArrayList<Object> purchaseArray = new ArrayList<Object>();

		// Push puchases contain the sku push
		if(productWithIdentifier(SKU_PUSH_NOTIFICATIONS) != null)
			purchaseArray.add(instantiateAndGetArrayListOfProduct(SKU_PUSH_NOTIFICATIONS));
		
		// Location packs are grouped into one list, ".prod.location.0" up to the configured
		// maximum inclusive; with a maximum of 5 that is six candidates. Only configured products
		// are included.
		ArrayList<String> locationPackArray = new ArrayList<String>();
		
		int maxLocations = calculateMaxNumberOfLocations();
    	for (int i = 0; i < maxLocations + 1; i++){
    		String sku = String.format(Locale.getDefault(), ".%d", i);
    		sku = SKU_LOCATION_PACK.concat(sku);
		
    		if(productWithIdentifier(sku) != null)
    			locationPackArray.add(sku);
    	}
    	
    	if(locationPackArray.size() > 0)
    		purchaseArray.add(locationPackArray);
    	
		
		// Maplayer Puchases contain the sku maplayers
		if(productWithIdentifier(SKU_MAPLAYERS_PACK) != null)
			purchaseArray.add(instantiateAndGetArrayListOfProduct(SKU_MAPLAYERS_PACK));
		
		// Text to audio contains the sku text to audio.
		if(productWithIdentifier(SKU_VOICE_AUDIO) != null)
			purchaseArray.add(instantiateAndGetArrayListOfProduct(SKU_VOICE_AUDIO));
		
		// Essentials pack
		if(productWithIdentifier(SKU_ESSENTIALS_PACK) != null)
			purchaseArray.add(instantiateAndGetArrayListOfProduct(SKU_ESSENTIALS_PACK));
		
		// Premium pack
		if(productWithIdentifier(SKU_PREMIUM_PACK) != null)
			purchaseArray.add(instantiateAndGetArrayListOfProduct(SKU_PREMIUM_PACK));
				
		// The groups come in a fixed order: push, locations, map layers, voice audio, essentials,
		// premium. A group is left out when its product is not configured.
		return purchaseArray;
    }
    
    
    /**
     * Wraps one SKU in a list so single products have the same shape as the location group.
     */
    private ArrayList<String> instantiateAndGetArrayListOfProduct(String inProductSku)
    {
       	ArrayList<String> returnAl = new ArrayList<String>();
		returnAl.add(inProductSku);
		return returnAl;
    }
    
    /**
     * Offers the next location step. A bought premium pack that is still offered gives an empty
     * list. Scanning down from the maximum, a bought top pack gives an empty list; otherwise a
     * bought pack i-1 offers pack i if configured. For example, with maximum 5 and ".4" bought,
     * the result is [".prod.location.5"]. With nothing bought, premium and ".1" are offered if
     * configured.
     */
    public ArrayList<String> availableLocationPurchaseList(){	
    	ArrayList<String> availablePurchases = new ArrayList<String>();

    	// return an empty list if the user has purchased the premium pack
    	if(checkForPurchasedSKU(SKU_PREMIUM_PACK)){
            if( productWithIdentifier(SKU_PREMIUM_PACK) != null ){
                return availablePurchases;
            }
    	}
    	
    	int maxLocations = calculateMaxNumberOfLocations();
    	
        String skuID = "";
        
        for (int i = maxLocations; i > 1 ; i--) {   
        	
            skuID = String.format(Locale.getDefault(), ".%d", i);
            skuID = SKU_LOCATION_PACK.concat(skuID);
                
            // the previous location pack in the sequence
            String neededSku  = String.format(Locale.getDefault(), ".%d", i-1);
            neededSku = SKU_LOCATION_PACK.concat(neededSku);
                
            if (checkForPurchasedSKU(skuID) ) {
                return availablePurchases;
            } else if (checkForPurchasedSKU(neededSku)){
            	// if the product can be purchased add the next in sequence to the available list.
                if(productWithIdentifier(skuID) != null){
                	availablePurchases.add(skuID);
                	// return the first one we find
                	return availablePurchases;
                }
            }        	
        }
        
        // we have not yet returned the next item in sequence or a premium pack, return the next pack in the sequence.
        if( productWithIdentifier(SKU_PREMIUM_PACK) != null )
        	availablePurchases.add(SKU_PREMIUM_PACK);
        
        // The fallback offers the first location pack only if it has not been bought.
        skuID = ".1";
        skuID = SKU_LOCATION_PACK.concat(skuID);
        
        if(!checkForPurchasedSKU(skuID)){
        	if( productWithIdentifier(skuID) != null ){
        		availablePurchases.add(skuID);
        	}
        }
 	
    	return availablePurchases;	
    }


    
    private void ______Redemption_Codes______(){};  
    
    // method to reset trials.
    public void resetPurchasesAndTrials() {
    	
    	// clear out the preferences
        WDTPrefs.removeKey("storeStateDictionary");
        // Removing the key makes setup() see no saved state and rebuild from config. That clears
        // the saved locations, enables the configured SKUs again and restarts the startup trials;
        // WDTMASManager is also asked to clear its locations.
        WDTPrefs.synchronize();
        
        WDTMASManager.getInstance().clearLocations();
        
        // call setup method  = this will lead to trials restarting.
        setup();
		

    }   	

    /**
     * The code "reset", in any letter case, resets the store locally and sends "RESET" to the
     * handler, which must be set for the message to be sent. Any other code starts a GET whose tag
     * is the code. pushNetworkActivity here is matched by popNetworkActivity in
     * completeRegisterWithCode, which both listener callbacks reach.
     */
    public void registerWithCode(Activity inActivity, String inRedeemCode) {

        mActivity = inActivity;
    	if(inRedeemCode.equalsIgnoreCase("reset")){
    		resetPurchasesAndTrials();
    		Message msg = null;
            msg = Message.obtain(mCompletedHandler, 0, "RESET");
            msg.sendToTarget();
    	} else {
    	
    		String urlString = urlForRedeemCode(inRedeemCode);
	        WDTUrl url = new WDTUrl("GET", urlString);
	        url.setTag(inRedeemCode);
	        url.request(this);
	        
	        WDTBaseApplication.getInstance().pushNetworkActivity();
    	}
    	
    }
    
    /**
     * optString returns an empty string when "STATIONID" is missing, so branding changes only when
     * the reply names one. Each entry in "FEATURES" is recorded as a purchase and reported to the
     * handler as PURCHASED.
     */
    private void parseValidRegistration(JSONObject inOutputDict) {
        
    	JSONArray features = inOutputDict.optJSONArray("FEATURES");
    	
    	String stid = inOutputDict.optString("STATIONID");
    	
    	if(!stid.equals(""))
    	{
    		WDTMediaConfigManager.changeBranding(stid);
    	}
    	
        if (features != null) {
	        String feature;
	        
	    	for (int i = 0 ; i < features.length() ; i++) {
	    		feature = features.optString(i);
                // feature ids may use ".product." where the store uses ".prod."
                feature = feature.replace(".product.", ".prod.");
	            WDTLog.log("Enable feature: " + feature);

	            // The feature id, once its ".product." has been turned into ".prod.", is prefixed
	            // to a full id the same way as store SKUs.
	            String fullProductSKU = getFullProductId(feature);
	            recordPurchase(fullProductSKU);
	            
	            if(mCompletedHandler != null){
	            
                    VerifiedPurchase redeemedBundle = new VerifiedPurchase(PurchaseState.PURCHASED, null, fullProductSKU, null, 0L, null);
	            	Message msg = null;
	            
	            	
	                msg = Message.obtain(mCompletedHandler, 0, redeemedBundle);
	            
	                msg.sendToTarget();
	            }
	    	}
    	}
    }

    /**
     * Handles the redeem reply. Success needs HTTP 200 and a body. "VALID" enables features,
     * "INVALID" and "EXPIRED" send an error text, and a missing OUTPUT counts as invalid. A
     * network failure or unparsable JSON sends a generic retry message. A status that is empty or
     * unknown sends nothing to the handler but is broadcast as finished.
     */
    public void completeRegisterWithCode(WDTUrl inUrl, byte[] inResult) {

        // Popped first so that every reply, success or failure, balances the push made in
        // registerWithCode.
        WDTBaseApplication.getInstance().popNetworkActivity();

        boolean errorOccurred = false;
        boolean isSuccessful = false;
        if (inUrl.getResponseCode() == 200) {
            if (inResult != null) {
                isSuccessful = true;
            }
        }

        if (isSuccessful) {
            try {
                StringBuilder errorString = new StringBuilder("");

                // The bytes are decoded with the platform default charset before being parsed as
                // JSON.
                JSONObject dictionary = new JSONObject(new String(inResult));

                if (dictionary != null) {

                	JSONObject outputDict = dictionary.optJSONObject("OUTPUT");
                
                	if (outputDict != null) {
						String status = outputDict.optString("STATUS");
			
						if (WDTStringUtils.isValid(status)) {
											
				            if (status.equalsIgnoreCase("VALID")) {
                                parseValidRegistration(outputDict);
                            } else if (status.equalsIgnoreCase("INVALID")) {
                                errorOccurred = true;
                                errorString.append("The partner code you entered is invalid.");
                            } else if (status.equalsIgnoreCase("EXPIRED")) {
                                errorOccurred = true;
                                errorString.append("The partner code you entered has expired.");
                            }
                        }
                    } else {
                        errorOccurred = true;
                        errorString.append("The partner code you entered is invalid.");
                    }
                    
                    
                    if(errorOccurred && mCompletedHandler != null){
                    	 String errortxt = errorString.toString();
                    	 Message msg = null;

                         msg = Message.obtain(mCompletedHandler, 0, errortxt);
                    	 
                        msg.sendToTarget();
	       			}
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccessful = false;
            }
        }
        // a failed request or an unreadable reply still answers the screen
        if (!isSuccessful) {
            errorOccurred = true;
            if (mCompletedHandler != null)
                Message.obtain(mCompletedHandler, 0, "The partner code could not be checked. Please try again later.").sendToTarget();
        }
        if(errorOccurred)
        	postTransactionError();
        else
            postTransactionFinished();
    }
    
    
    private void ______Service_and_Store_Methods______(){};
    
    /**
     * Stores the binder and context that every billing request needs. Until this is called,
     * isBillingServiceAlive fails and shows its dialog.
     */
    public void attachService(Context context, IMarketBillingService marketService) {
        mService = marketService;
        mContext = context;
    }

    
    /**
     * Starts WDTStoreService and keeps the handler that receives purchase and redeem results.
     */
    public void startService(Context inContext, Handler inHandler){
        inContext.startService(new Intent(inContext, WDTStoreService.class));
        mCompletedHandler = inHandler;
    }
    
    /**
     * Uses mContext, so it needs attachService to have run. It unbinds and stops the service, then
     * clears the binder, context and handler, which disables billing requests and handler messages
     * until the next attach and start.
     */
    public void stopService() {
        WDTStoreService.getInstance().unbind();
    	mContext.stopService(new Intent(mContext, WDTStoreService.class));
    	
		mService = null;
		mContext = null;
		mCompletedHandler = null;
        WDTLog.log(TAG, "Stopping Service");
	}


    /**
     * Verifies the signed billing data with WDTStoreSecurity, and returns with no broadcast if
     * nothing verifies. For each verified purchase it confirms its notification id, records it if
     * purchased and reports it to the handler. The finished status is broadcast once per purchase,
     * and only when a handler is set.
     */
    public void verifyPurchaseAndInformActivityHandlerOfPurchaseDone(String signedData, String signature) {
        ArrayList<VerifiedPurchase> purchases = WDTStoreSecurity.verifyPurchase(signedData, signature);

        WDTLog.log(TAG, "purchases: " + (purchases != null ? purchases.size() : 0));
        if (purchases == null || purchases.isEmpty()) {
            WDTLog.log(TAG, "BillingHelper.verifyPurchase error. purchases was null");
            return;
        }

        for (int i = 0; i < purchases.size(); i++)
        {
            VerifiedPurchase mLatestPurchase = purchases.get(i);

            WDTLog.log(TAG, "mLatestPurchase state: " + mLatestPurchase.purchaseState + " id: " + mLatestPurchase.productId + " payload: "
                    + mLatestPurchase.developerPayload);
            if (mLatestPurchase.notificationId != null) {
                confirmTransaction(new String[] {
                    mLatestPurchase.notificationId
                });
            }

            if (mLatestPurchase.isPurchased()) {
                String productId = mLatestPurchase.productId;
                // This is for testing, there will be an item named android.test.purchased in Market
                if(productId.equals(SKU_TEST_PURCHASED))
                {
                    // The test product "android.test.purchased" is mapped to the full push
                    // notifications id; recordPurchase then applies its usual result.
                    productId = getFullProductId(SKU_PUSH_NOTIFICATIONS).toLowerCase(Locale.US);
                }
                recordPurchase(productId);
            }

            if (mCompletedHandler != null)
            {
                Message msg = Message.obtain(mCompletedHandler, 0, mLatestPurchase);
                msg.sendToTarget();
                postTransactionFinished();
            }
            else
            {
                WDTLog.log(TAG, "verifyPurchase error. Handler not instantiated. Have you called setCompletedHandler()?");
            }
        }
    }

    /**
     * A successful download goes straight to the shared reply handler with its body.
     */
    @Override
    public void urlTaskDidComplete(WDTUrl inUrl, byte[] inResult) {
        completeRegisterWithCode(inUrl, inResult);
    }

    /**
     * A failure passes a null body, which completeRegisterWithCode treats as unsuccessful whatever
     * the response code.
     */
    @Override
    public void urlTaskDidFail(WDTUrl inUrl) {
        completeRegisterWithCode(inUrl, null);
    }
}
