/*
 * Shows the current weather block: an icon, the temperature, condition text and, in the layout
 * without a live radar area, a grid of observations with their icons. After inflation,
 * onFinishInflate calls initLayoutVars, which reads the configured icon style into mStyleSet.
 * instantiateViewVars turns that style into colors and icon set numbers, then looks up the child
 * views. updateViewWithData copies values from a HashMap into those views and calls setTextDisplay
 * to apply the colors. toggleCurrentConditionsView animates between the full grid and a collapsed
 * view. Whether mLiveRadarOuterLayout is found decides which child views exist and which of them
 * every later method touches.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTNumber;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.HashMap;

/**
 * This view displays the Current Conditions block and its elements, for the detailed forecast view.
 */
public class WDTCurrentConditionView extends RelativeLayout {

    /** Character code for the degree sign: "°" */
    private static final char sDegree = (char) 0x00B0;

    /**
     * Static, so one flag is shared by every instance in the process; onLayout clears it the first
     * time any instance lays out after its data has loaded.
     */
    private static boolean sShownForTheFirstTime = true;

    public static final int BGVIEW_TOP_MARGIN_HEIGHT			= 30;

    public static final int BACKGROUND_IMAGE_BOTTOM_WIDTH		= 640;

    /**
     * Observation row icons; these are only looked up when the layout has no live radar area, and
     * otherwise stay null.
     */
    private ImageView mWeatherCondValueFeelsLikeIcon;
    private ImageView mWeatherCondValuePressureIcon;
    private ImageView mWeatherCondValueHumidityIcon;
    private ImageView mWeatherCondValueWindIcon;
    private ImageView mWeatherCondValueVisibilityIcon;
    private ImageView mWeatherCondValueDewpointIcon;
    private ImageView mWeatherCondValueSunriseIcon;
    private ImageView mWeatherCondValueSunsetIcon;

    /**
     * Core views, looked up in both layout variants and written on every data update.
     */
    private ImageView mCurrentWeatherIcon;
    private TextView mCurrentWeatherTemp;
    private TextView mCurrentWeatherText;
    private TextView mCurrentWeatherObservedAt;

    /**
     * Title and value pairs for the observation grid; like the icons above, they are only set when
     * mLiveRadarOuterLayout is null, so any new use must check that first.
     */
    private TextView mCurrentWeatherFeelsLikeTitle;
    private TextView mCurrentWeatherFeelsLike;
    private TextView mCurrentWeatherPressureTitle;
    private TextView mCurrentWeatherPressure;
    private TextView mCurrentWeatherHumidityTitle;
    private TextView mCurrentWeatherHumidity;
    private TextView mCurrentWeatherWindTitle;
    private TextView mCurrentWeatherWind;
    private TextView mCurrentWeatherDewpointTitle;
    private TextView mCurrentWeatherDewpoint;
    private TextView mCurrentWeatherVisibilityTitle;
    private TextView mCurrentWeatherVisibility;
    private TextView mCurrentWeatherSunriseTitle;
    private TextView mCurrentWeatherSunrise;
    private TextView mCurrentWeatherSunsetTitle;
    private TextView mCurrentWeatherSunset;

    /**
     * The two observation columns; the toggle slides them in or out and hides them when a collapse
     * finishes.
     */
    private View mColumn1;

    private View mColumn2;

    /**
     * Non-null only in the radar layout variant; its presence picks which children are looked up,
     * filled and colored.
     */
    private View mLiveRadarOuterLayout;

    /**
     * Set at the end of updateViewWithData and read by onLayout.
     */
    private boolean mDataLoaded = false;

    /**
     * String form of the configured icon style; instantiateViewVars maps "1", "2" or "3" to a set
     * of color, shadow and icon set resources.
     */
    private String mStyleSet;
    private int mTextColor;
    private int mTextColorTitle;
    private int mTextShadowColor;
    private boolean mTextColorShadowAdd;
    /**
     * Icon set numbers spliced into drawable names, e.g. 2 gives "weathericons_set2_...".
     */
    private int mIconSet;
    private int mCurrentCondObsIconSet;

    /**
     * Default tap handler that toggles the view; setOnViewClickListener may replace it, and the
     * toggle reinstalls whatever is stored here when its icon animation ends.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View inView) {
            toggleCurrentConditionsView();
        }
    };

    /**
     * Returns the radar-variant layout resource when true and the plain one otherwise.
     */
    public static int GET_LAYOUT_ID(boolean inIsLiveRadarViewNeeded) {
        return inIsLiveRadarViewNeeded ? R.layout.forecastdetails_currentinfo_with_liveradar
                : R.layout.forecastdetails_currentinfo;
    }

    public WDTCurrentConditionView(Context inContext) {
        super(inContext);
    }

    public WDTCurrentConditionView(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
    }

    /**
     * Child views exist only once inflation has finished, so the lookups in initLayoutVars must
     * run here rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayoutVars();
    }

    /**
     * Receives clicks from the radar tab buttons, which mOnRadarTabClickListener forwards.
     */
    private OnTabClickListener mOnTabClickListener;

    public static interface OnTabClickListener {
        void OnTabClick(View inView);
    }

    public void setOnTabClickListener(final OnTabClickListener inOnTabClickListener) {
        mOnTabClickListener = inOnTabClickListener;
    }

    /**
     * Passes the tapped button itself on; with no listener set, the tap does nothing.
     */
    private View.OnClickListener mOnRadarTabClickListener = new View.OnClickListener() {
        public void onClick(View inView) {
            if (mOnTabClickListener != null) {
                mOnTabClickListener.OnTabClick(inView);
            }
        }
    };

    /**
     * Flipped at the start of each toggle, so the first toggle makes it false and runs the branch
     * that shows the columns and shrinks the icon.
     */
    private boolean mCurrentConditionsShowingMinimumInfo = true;

    /**
     * This method updates the view with data.
     *
     * @param inData The HashMap of weather data that we will load & display
     * The keys to pull from it include:
     *
     *     "icon_code"   // The key to the weather condition's icon
     *     "temp_F"      // Current temperature in degrees Fahrenheit.
     *     "wx"          // Text descriptor of weather (e.g. "Clear" or "Scattered Clouds")
     * @param inIconDictionary Maps an icon code to the icon name suffix
     */
    public void updateViewWithData( HashMap<String, Object> inData, HashMap<String, Object> inIconDictionary ) {

        // Null data leaves every view unchanged and does not set mDataLoaded.
        if (inData == null) {
            return;
        }

        // Re-resolves colors and icon sets from mStyleSet and finds the child views again before
        // any of them is written.
        instantiateViewVars();

        //Current Weather Icon
        String currentIcon = null;
        // If icon_code is missing or fails WDTStringUtils.isValid, the icon shown before is kept.
        Object temp = inData.get( "icon_code" );
        if( temp != null ){
            currentIcon = temp.toString();
        }
        if (WDTStringUtils.isValid(currentIcon)) {
            // With mIconSet 2 and a dictionary that maps the code to "x", the name is
            // "weathericons_set2_big_x"; a code missing from the dictionary makes the name end in
            // "null", and the dictionary must be non-null whenever a valid code is present.
            String imageName = "weathericons_set" + mIconSet + "_big_" + (inIconDictionary.get(currentIcon));
            mCurrentWeatherIcon.setImageResource(WDTResourceUtils.getResourceIdByName(imageName,"drawable"));
        }

        //Current Temperature Block
        String currentTemp = "";
        // A missing temp_F shows only the degree sign; "72" shows as "72°".
        temp = inData.get( "temp_F" );
        if( temp != null ){
            currentTemp = temp.toString();
        }
        mCurrentWeatherTemp.setText( new StringBuilder(String.valueOf(currentTemp)).append(sDegree).toString() );

        // Current Weather Conditions Text - (e.g. Mostly Sunny)

        // The value may be missing.
        String currentConditionText = "";
        temp = inData.get("wx");

        if (temp != null) {
            currentConditionText = temp.toString();
        }
        // The fitted size is computed for the new text before the text is set, and is then applied
        // in pixels.
        float textSize = WDTInterfaceUtils.getTextSizeScaledToFit(mCurrentWeatherText, currentConditionText);
        mCurrentWeatherText.setText(currentConditionText);
        mCurrentWeatherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Only the layout without radar has the observation views; in the radar layout they are
        // null, so this whole block must be skipped there.
        if (mLiveRadarOuterLayout == null) {

            // Feels-like Temp
            String feelsLikeVal = "";
            temp = inData.get( "apparent_temp_F" );
            if( temp != null ){feelsLikeVal = temp.toString();}

            // Pressure
            String pressureVal = "";
            temp = inData.get( "sfc_pres_in" );
            if( temp != null ){pressureVal = temp.toString();}

            // Humidity
            String humidityVal = "";
            temp = inData.get( "rh" );
            if( temp != null ){humidityVal = temp.toString();}

            // Wind Direction & Wind Speed
            String windDirection = "";
            temp = inData.get( "wnd_dir" );
            if( temp != null ){windDirection = temp.toString();}
            String windSpeed = "";
            temp = inData.get( "wnd_spd_mph" );
            if( temp != null ){windSpeed = temp.toString();}
            // Dewpoint
            String dewPtVal = "";
            temp = inData.get( "dewp_F" );
            if( temp != null ){dewPtVal = temp.toString();}

            //Visibility
            String visibilityVal_ft = "";
            temp = inData.get( "visibility_ft" );
            if( temp != null ){visibilityVal_ft = temp.toString();}

            // Feet per mile
            float measureConversion = 5280;
            // Feet become whole miles by integer division: 26400 gives 5, and 7000 gives 1 because
            // the remainder is dropped.
            int visibilityInt = WDTNumber.parseInt(visibilityVal_ft) / (int)measureConversion;
            String visibilityVal = String.valueOf(visibilityInt);

            mCurrentWeatherFeelsLike.setText( new StringBuilder(String.valueOf(feelsLikeVal)).append(sDegree).toString() );
            mCurrentWeatherPressure.setText( new StringBuilder(String.valueOf(pressureVal)).append(" in").toString() );
            mCurrentWeatherHumidity.setText( new StringBuilder(String.valueOf(humidityVal)).append("%").toString() );

            mCurrentWeatherDewpoint.setText( new StringBuilder(String.valueOf(dewPtVal)).append(sDegree).toString() );
            // A direction of "-999" counts as no direction, so a speed of "12" shows as "12 mph";
            // any other direction shows as "<direction> @ 12 mph".
            if (windDirection.equals("-999")) {
                mCurrentWeatherWind.setText( new StringBuilder(String.valueOf(windSpeed)).append(" mph").toString() );
            } else{
                mCurrentWeatherWind.setText( new StringBuilder(String.valueOf(windDirection)).append(" @ ").append(windSpeed).append(" mph").toString() );
            }

            mCurrentWeatherVisibility.setText( new StringBuilder(String.valueOf(visibilityVal)).append(" miles").toString() );

            // Icon names come from mCurrentCondObsIconSet, e.g. set 1 gives
            // "weathericons_set1_current_small_thermometer"; feels-like and dewpoint use the same
            // thermometer drawable.
            mWeatherCondValueFeelsLikeIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_thermometer","drawable"));
            mWeatherCondValuePressureIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_gauge","drawable"));
            mWeatherCondValueHumidityIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_rain_drops","drawable"));
            mWeatherCondValueWindIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_wind","drawable"));
            mWeatherCondValueDewpointIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_thermometer","drawable"));
            mWeatherCondValueVisibilityIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_eye","drawable"));
            mWeatherCondValueSunriseIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_sunrise","drawable"));
            mWeatherCondValueSunsetIcon.setImageResource(WDTResourceUtils.getResourceIdByName("weathericons_set" + mCurrentCondObsIconSet + "_current_small_sunset","drawable"));


            // update the formatting of the observed at time string and sunset/sunrise times
            // expected date string: "<date> HH:mm:ss ..."
            String obTimeString;
            // Each of ob_time, sunrise and sunset overwrites its text only when its key is
            // present, so a missing key leaves the earlier text on screen.
            if ((temp = inData.get("ob_time")) != null){
                obTimeString = getTimeStringFromDateString(temp.toString());
                mCurrentWeatherObservedAt.setText("Observed At " + obTimeString);
            }

            if ((temp = inData.get("sunrise")) != null){
                obTimeString = getTimeStringFromDateString(temp.toString());
                mCurrentWeatherSunrise.setText(obTimeString);
            }

            if ((temp = inData.get("sunset")) != null){
                obTimeString = getTimeStringFromDateString(temp.toString());
                mCurrentWeatherSunset.setText(obTimeString);
            }
        }
        // Colors and shadows are applied again on every update, after the text is set.
        setTextDisplay();

        // Lets onLayout know that real data has been shown.
        mDataLoaded = true;


    } // End  - updateViewWithData


    /**
     * Expects at least two space-separated tokens, the second starting "HH:mm"; for "<date>
     * 14:05:00" it returns "2:05 pm". Input with no space or with non-numeric fields throws.
     */
    private String getTimeStringFromDateString(String inVal) {
        String[] obDateTime = inVal.split(" ");
        String[] obTime = obDateTime[1].split(":");
        int hr24 = Integer.parseInt(obTime[0]);
        // if 24 hour, make 12 hour
        int hr = (hr24 > 12) ? hr24 % 12 : hr24;
        if (hr == 0) {
            hr = 12;
        }
        int min = Integer.parseInt(obTime[1]);
        // The suffix is chosen from the 24-hour value, so hours 12 to 23 are pm; minutes below 10
        // get a leading zero, e.g. 5 becomes "05".
        String ampm = (hr24 > 11) ? "pm" : "am";
        return new StringBuilder().append(hr).append(":").append((min < 10) ? "0" : "").append(min).append(" ").append(ampm).toString();
    } // getTimeStringFromDateString


    /**
     * Stores the listener so the toggle can reinstall it after each animation, and attaches it to
     * the whole view at once.
     */
    public void setOnViewClickListener( View.OnClickListener inOnClickListener ) {
        mOnClickListener = inOnClickListener;
        setOnClickListener( mOnClickListener );
    }

    /**
     * Flips the state, then runs five 900 ms animations together: the columns use XML animation
     * resources, the icon and temperature scale, and the condition text moves vertically.
     */
    public void toggleCurrentConditionsView() {

        mCurrentConditionsShowingMinimumInfo = !mCurrentConditionsShowingMinimumInfo;

        final int animationTimePeriod			= 900;

        instantiateViewVars();

        // Scale factors of the Icon, after it is shrunk.
        final float snappedWidthFactor = 0.4f;
        final float snappedHeightFactor = 0.4f;

        // Taken from the icon's height: an icon 200 px tall gives 80.
        int iconSnappedWidth = (int) (mCurrentWeatherIcon.getHeight() * snappedHeightFactor);
        // The scale pivot is half the screen width plus 40% of the icon width plus 5: a 1080 px
        // screen and a 200 px wide icon give 540 + 80 + 5 = 625, with the pivot Y at the icon's
        // top.
        int iconPivotX = (int) (WDTDeviceUtils.getScreenPixelWidth() / 2 + (mCurrentWeatherIcon.getWidth() * snappedWidthFactor))+5;
        int iconPivotY = 0;

        final float textRelToCenterScaleFactor 	= 0.50f;

        // The radar area's height is left out so the offsets measure only the conditions part; it
        // is 0 when there is no radar area.
        int liveRadarLayoutHeight = (mLiveRadarOuterLayout != null) ? mLiveRadarOuterLayout.getHeight() : 0;

        // A 1080 px screen gives 270 + 60 = 330.
        int textPivotX = WDTDeviceUtils.getScreenPixelWidth() / 4 + 60;
        // With a snapped width of 80, a view height of 600, no radar and a temperature 100 px
        // tall: 40 - 600 + 100 = -460, a pivot above the view's top.
        int textPivotY = (int) ((iconSnappedWidth / 2) - (getHeight() - liveRadarLayoutHeight) + mCurrentWeatherTemp.getHeight());

        Animation moveAnimationCol1;
        Animation moveAnimationCol2;
        Animation moveAnimationIcon;
        Animation moveAnimationTemp;
        Animation moveAnimationText;

        // A negative, upward offset: with a height of 600, no radar, a snapped width of 80, text
        // 50 px tall and 5 dp converting to 10 px, it is -(600 - 0 - 40 - 50 + 10) = -520.
        int textYTarget = (int) -(getHeight() - liveRadarLayoutHeight - (iconSnappedWidth / 2) - mCurrentWeatherText.getHeight()
                + WDTDeviceUtils.convertDpToPixel(5.0f, getContext()));


        // When true, the columns use the "to" animations while the icon and temperature grow back
        // to full size and the text returns to its place; the other branch reverses each of these.
        if ( mCurrentConditionsShowingMinimumInfo ) {
            moveAnimationCol1 = AnimationUtils.loadAnimation(getContext(),R.anim.forecast_col1_transition_to_left);
            moveAnimationCol2 = AnimationUtils.loadAnimation(getContext(),R.anim.forecast_col2_transition_to_right);
            moveAnimationIcon = new ScaleAnimation(snappedWidthFactor, 1.0f, snappedHeightFactor, 1.0f, iconPivotX, iconPivotY);
            moveAnimationTemp = new ScaleAnimation(textRelToCenterScaleFactor, 1.0f, textRelToCenterScaleFactor, 1.0f, textPivotX, textPivotY);
            moveAnimationText = new TranslateAnimation(0, 0, textYTarget, 0);

        } else {
            moveAnimationCol1 = AnimationUtils.loadAnimation(getContext(),R.anim.forecast_col1_transition_from_left);
            moveAnimationCol2 = AnimationUtils.loadAnimation(getContext(),R.anim.forecast_col2_transition_from_right);
            moveAnimationIcon = new ScaleAnimation(1.0f, snappedWidthFactor, 1.0f, snappedHeightFactor, iconPivotX, iconPivotY);
            moveAnimationTemp = new ScaleAnimation(1.0f, textRelToCenterScaleFactor, 1.0f, textRelToCenterScaleFactor, textPivotX, textPivotY);
            moveAnimationText = new TranslateAnimation(0, 0, 0, textYTarget);
        }

        // The three views keep their final transform once the animation ends, so the shrunken or
        // moved state lasts; the columns do not, and their end state comes from the visibility
        // changes in the listener instead.
        moveAnimationIcon.setFillAfter(true);
        moveAnimationTemp.setFillAfter(true);
        moveAnimationText.setFillAfter(true);

        moveAnimationCol1.setDuration(animationTimePeriod);
        moveAnimationCol2.setDuration(animationTimePeriod);
        moveAnimationIcon.setDuration(animationTimePeriod);
        moveAnimationTemp.setDuration(animationTimePeriod);
        moveAnimationText.setDuration(animationTimePeriod);

        // Only the icon animation has a listener; since all five animations share the same
        // duration, its start and end stand for the whole toggle.
        moveAnimationIcon.setAnimationListener(new Animation.AnimationListener() {
            //These changes take place after the animation.
            public void onAnimationEnd(Animation inAnimation) {
                // When collapsing, the columns are hidden at the end so they do not stay visible
                // once their slide-out finishes.
                if ( mCurrentConditionsShowingMinimumInfo ){
                    mColumn1.setVisibility(View.INVISIBLE);
                    mColumn2.setVisibility(View.INVISIBLE);
                }

                // Reinstalls the stored listener, which may have been replaced through
                // setOnViewClickListener.
                setOnClickListener( mOnClickListener );
            }
            public void onAnimationRepeat(Animation inAnimation) {
            }
            public void onAnimationStart(Animation inAnimation) {
                // Tapping is turned off while the animation runs, so a tap cannot start another
                // toggle partway through.
                setOnClickListener(null);
                // When expanding, the columns must be visible from the start so their slide-in can
                // be seen; each expansion also logs an analytics event.
                if (!mCurrentConditionsShowingMinimumInfo)
                {
                    mColumn1.setVisibility(View.VISIBLE);
                    mColumn2.setVisibility(View.VISIBLE);
                    WDTAnalyticsManager.getInstance().trackEvent("forecastDetailTapped");
                }
            }
        });

        // Clears any running or filled-after animation so each new one starts from the view's base
        // state.
        mColumn1.clearAnimation();
        mColumn2.clearAnimation();

        mCurrentWeatherIcon.clearAnimation();
        mCurrentWeatherTemp.clearAnimation();
        mCurrentWeatherText.clearAnimation();

        mColumn1.startAnimation(moveAnimationCol1);
        mColumn2.startAnimation(moveAnimationCol2);

        mCurrentWeatherIcon.startAnimation(moveAnimationIcon);
        mCurrentWeatherTemp.startAnimation(moveAnimationTemp);
        mCurrentWeatherText.startAnimation(moveAnimationText);

    } // End  - toggleCurrentConditionsView


    private void initLayoutVars(){

        // The layout editor has no config, so it uses style "1"; otherwise the integer is turned
        // into a string, e.g. 2 becomes "2".
        if (!isInEditMode())
            mStyleSet = "" + WDTConfigManager.integerForKey("weatherIconStyle");
        else
            mStyleSet = "1";

        mStyleSet = ( mStyleSet != null ) ? mStyleSet : "2";

        // Finds the children and sets colors before any data arrives.
        instantiateViewVars();

        // In the radar layout the whole view becomes tappable at inflation; in the plain layout a
        // tap handler is only attached by setOnViewClickListener or at the end of a toggle.
        if( mLiveRadarOuterLayout != null && mOnClickListener != null ){
            setOnClickListener(mOnClickListener);
        }

    } // End  - initLayoutVars


    /**
     * Starts from the style-1 colors with shadows on and icon set 1, so a style other than "1",
     * "2" or "3" keeps these defaults.
     */
    private void instantiateViewVars(){

        mTextColorShadowAdd = true;
        mTextColor = getResources().getColor(R.color.forecast_text_color_style1);
        mTextColorTitle = getResources().getColor(R.color.forecast_title_text_color_style1);
        mTextShadowColor = getResources().getColor(R.color.forecast_text_shadow_color_style1);
        mIconSet = 1;
        mCurrentCondObsIconSet = 1;

        if( mStyleSet.equals("1") ){
            mTextColor = getResources().getColor(R.color.forecast_text_color_style1);
            mTextColorTitle = getResources().getColor(R.color.forecast_title_text_color_style1);
            mTextShadowColor = getResources().getColor(R.color.forecast_text_shadow_color_style1);
            mTextColorShadowAdd = getResources().getBoolean(R.bool.forecast_text_shadow_add_for_style1);
            mIconSet = getResources().getInteger(R.integer.forecast_iconset_for_style1);
            mCurrentCondObsIconSet = getResources().getInteger(R.integer.forecast_icon_for_currentcond_style1_use_iconset);
        }else if( mStyleSet.equals("2") ){
            mTextColor = getResources().getColor(R.color.forecast_text_color_style2);
            mTextColorTitle = getResources().getColor(R.color.forecast_title_text_color_style2);
            mTextShadowColor = getResources().getColor(R.color.forecast_text_shadow_color_style2);
            mTextColorShadowAdd = getResources().getBoolean(R.bool.forecast_text_shadow_add_for_style2);
            mIconSet = getResources().getInteger(R.integer.forecast_iconset_for_style2);
            mCurrentCondObsIconSet = getResources().getInteger(R.integer.forecast_icon_for_currentcond_style2_use_iconset);
        }else if( mStyleSet.equals("3") ){
            mTextColor = getResources().getColor(R.color.forecast_text_color_style3);
            mTextColorTitle = getResources().getColor(R.color.forecast_title_text_color_style3);
            mTextShadowColor = getResources().getColor(R.color.forecast_text_shadow_color_style3);
            mTextColorShadowAdd = getResources().getBoolean(R.bool.forecast_text_shadow_add_for_style3);
            mIconSet = getResources().getInteger(R.integer.forecast_iconset_for_style3);
            mCurrentCondObsIconSet = getResources().getInteger(R.integer.forecast_icon_for_currentcond_style3_use_iconset);
        }


        mCurrentWeatherIcon = (ImageView) findViewById( R.id.currentWeatherIcon);
        mCurrentWeatherTemp = (TextView) findViewById( R.id.currentWeatherTemp );
        mCurrentWeatherText = (TextView) findViewById( R.id.currentWeatherText );
        mColumn1 = findViewById( R.id.column1 );
        mColumn2 = findViewById( R.id.column2 );

        // Whether this view is found selects which branch below runs; in the radar layout, the
        // three tab buttons forward their clicks to mOnTabClickListener.
        mLiveRadarOuterLayout = findViewById(R.id.liveRadarOuterLayout);

        if (mLiveRadarOuterLayout != null) {

            View v = findViewById(R.id.tabs);
            if (v != null) {
                v.findViewById( R.id.button1 ).setOnClickListener(mOnRadarTabClickListener);
                v.findViewById( R.id.button2 ).setOnClickListener(mOnRadarTabClickListener);
                v.findViewById( R.id.button3 ).setOnClickListener(mOnRadarTabClickListener);
            }

        } else {
            // The observation views are looked up only in this branch; in the radar layout they
            // keep their earlier values, which are null.
            mCurrentWeatherFeelsLike = (TextView) findViewById( R.id.weatherCondValueFeelsLike );
            mCurrentWeatherPressure = (TextView) findViewById( R.id.weatherCondValuePressure );
            mCurrentWeatherHumidity = (TextView) findViewById( R.id.weatherCondValueHumidity );
            mCurrentWeatherWind = (TextView) findViewById( R.id.weatherCondValueWind );
            mCurrentWeatherDewpoint = (TextView) findViewById( R.id.weatherCondValueDewpoint );
            mCurrentWeatherVisibility = (TextView) findViewById( R.id.weatherCondValueVisibility );
            mCurrentWeatherObservedAt = (TextView) findViewById( R.id.weatherCondValueObservedAt );
            mCurrentWeatherSunrise = (TextView) findViewById( R.id.weatherCondValueSunrise );
            mCurrentWeatherSunset = (TextView) findViewById( R.id.weatherCondValueSunset );

            mWeatherCondValueFeelsLikeIcon = (ImageView) findViewById( R.id.weatherCondValueFeelsLikeIcon );
            mWeatherCondValuePressureIcon = (ImageView) findViewById( R.id.weatherCondValuePressureIcon );
            mWeatherCondValueHumidityIcon = (ImageView) findViewById( R.id.weatherCondValueHumidityIcon );
            mWeatherCondValueWindIcon = (ImageView) findViewById( R.id.weatherCondValueWindIcon );
            mWeatherCondValueDewpointIcon = (ImageView) findViewById( R.id.weatherCondValueDewpointIcon );
            mWeatherCondValueVisibilityIcon = (ImageView) findViewById( R.id.weatherCondValueVisibilityIcon );
            mWeatherCondValueSunriseIcon = (ImageView) findViewById( R.id.weatherCondValueSunriseIcon );
            mWeatherCondValueSunsetIcon = (ImageView) findViewById( R.id.weatherCondValueSunsetIcon );

            mCurrentWeatherFeelsLikeTitle  = (TextView)findViewById( R.id.weatherCondValueFeelsLikeTitle );
            mCurrentWeatherPressureTitle   = (TextView)findViewById( R.id.weatherCondValuePressureTitle );
            mCurrentWeatherHumidityTitle   = (TextView)findViewById( R.id.weatherCondValueHumidityTitle );
            mCurrentWeatherWindTitle       = (TextView)findViewById( R.id.weatherCondValueWindTitle );
            mCurrentWeatherDewpointTitle   = (TextView)findViewById( R.id.weatherCondValueDewpointTitle );
            mCurrentWeatherVisibilityTitle = (TextView)findViewById( R.id.weatherCondValueVisibilityTitle );
            mCurrentWeatherSunriseTitle    = (TextView)findViewById( R.id.weatherCondValueSunriseTitle );
            mCurrentWeatherSunsetTitle     = (TextView)findViewById( R.id.weatherCondValueSunsetTitle );
        }

    } // End  - instantiateViewVars


    /**
     * Gives the temperature and condition text a 1 px shadow offset by (1, 1) when shadows are
     * enabled; a radius of 0 removes the shadow.
     */
    private void setTextDisplay() {
        mCurrentWeatherTemp.setTextColor( mTextColor );
        mCurrentWeatherText.setTextColor( mTextColor );
        if( mTextColorShadowAdd ){
            mCurrentWeatherTemp.setShadowLayer( 1.0f, 1.0f, 1.0f, mTextShadowColor );
            mCurrentWeatherText.setShadowLayer( 1.0f, 1.0f, 1.0f, mTextShadowColor );
        }else{
            mCurrentWeatherTemp.setShadowLayer( 0.0f, 0.0f, 0.0f, mTextShadowColor );
            mCurrentWeatherText.setShadowLayer( 0.0f, 0.0f, 0.0f, mTextShadowColor );
        }

        // The title and value views exist only in the layout without radar, so they are colored
        // only there.
        if (mLiveRadarOuterLayout == null) {
            mCurrentWeatherFeelsLikeTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherHumidityTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherPressureTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherWindTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherDewpointTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherVisibilityTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherSunriseTitle.setTextColor( mTextColorTitle );
            mCurrentWeatherSunsetTitle.setTextColor( mTextColorTitle );

            mCurrentWeatherFeelsLike.setTextColor( mTextColor );
            mCurrentWeatherHumidity.setTextColor( mTextColor );
            mCurrentWeatherPressure.setTextColor( mTextColor );
            mCurrentWeatherWind.setTextColor( mTextColor );
            mCurrentWeatherDewpoint.setTextColor( mTextColor );
            mCurrentWeatherVisibility.setTextColor( mTextColor );
            mCurrentWeatherSunrise.setTextColor( mTextColor );
            mCurrentWeatherSunset.setTextColor( mTextColor );
            mCurrentWeatherObservedAt.setTextColor( mTextColor );

        }

    } // End  - setTextDisplay



    /**
     * Clears the first-time flag once the view has been laid out with data loaded.
     */
    @Override
    public void onLayout( boolean inChanged, int inLeft, int inTop, int inRight, int inBottom ) {

        super.onLayout(inChanged, inLeft, inTop, inRight, inBottom);

        // The flag is static, so once any instance clears it, it stays false for every instance.
        if( sShownForTheFirstTime && mDataLoaded ){
            sShownForTheFirstTime = false;
        }

    } // End  - onLayout

} // End  - class WDTCurrentConditionView
