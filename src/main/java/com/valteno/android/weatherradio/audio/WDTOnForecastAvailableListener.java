/*
 * Callback contract for delivering a ready forecast: the WDTVoiceForge event, the location it
 * applies to, and its text.
 */
package com.valteno.android.weatherradio.audio;

import com.valteno.android.common.audioVideo.WDTVoiceForge;
import com.valteno.android.common.location.WDTLocation;

/*
 * Notified when a forecast is available.
 */
public interface WDTOnForecastAvailableListener {

 public abstract void onForecastAvailable( WDTVoiceForge weatherEvent, WDTLocation currentLocation, String forecastText );
}
