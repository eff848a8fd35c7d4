package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the weather screens: a saved location, the feeds a local server gives for it
 * (mega feed, alert list), the intent a sidebar location row sends, and waiting on the app's
 * background work.
 */
public final class WeatherData {

    private WeatherData() {
    }

    /** The mega feed (an XML plist) for the location, part of the URL the app asks. */
    public static final String FEED_URL = "mega2.php";
    public static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
            + "<key>current</key><dict><key>icon_code</key><integer>3</integer><key>temp_F</key><integer>72</integer>"
            + "<key>wx</key><string>Partly Cloudy</string><key>apparent_temp_F</key><integer>74</integer>"
            + "<key>sfc_pres_in</key><real>29.92</real><key>rh</key><integer>45</integer>"
            + "<key>wnd_dir</key><string>NNW</string><key>wnd_spd_mph</key><integer>10</integer>"
            + "<key>dewp_F</key><integer>50</integer><key>visibility_ft</key><integer>52800</integer>"
            + "<key>ob_time</key><string>06/03/2014 13:07:00</string><key>sunrise</key><string>06/03/2014 06:15:00</string>"
            + "<key>sunset</key><string>06/03/2014 20:40:00</string></dict>"
            + "<key>daily</key><array>"
            + "<dict><key>icon_code</key><integer>3</integer><key>summary_date</key><string>06/03/2014</string>"
            + "<key>max_temp_F</key><integer>80</integer><key>min_temp_F</key><integer>60</integer><key>pop</key><integer>20</integer></dict>"
            + "<dict><key>icon_code</key><integer>6</integer><key>summary_date</key><string>06/04/2014</string>"
            + "<key>max_temp_F</key><integer>82</integer><key>min_temp_F</key><integer>61</integer><key>pop</key><integer>60</integer></dict>"
            + "</array><key>hourly</key><array>"
            + "<dict><key>day_valid</key><string>Tuesday</string><key>time_valid</key><string>2:00 PM</string><key>icon_code</key><integer>3</integer>"
            + "<key>temp_F</key><integer>72</integer><key>pop_pct</key><integer>10</integer><key>wnd_spd_mph</key><integer>10</integer><key>wnd_dir_deg</key><integer>270</integer></dict>"
            + "<dict><key>day_valid</key><string>Tuesday</string><key>time_valid</key><string>3:00 PM</string><key>icon_code</key><integer>5</integer>"
            + "<key>temp_F</key><integer>73</integer><key>pop_pct</key><integer>30</integer><key>wnd_spd_mph</key><integer>12</integer><key>wnd_dir_deg</key><integer>280</integer></dict>"
            + "<dict><key>day_valid</key><string>Wednesday</string><key>time_valid</key><string>1:00 AM</string><key>icon_code</key><integer>2</integer>"
            + "<key>temp_F</key><integer>61</integer><key>pop_pct</key><integer>0</integer><key>wnd_spd_mph</key><integer>5</integer><key>wnd_dir_deg</key><integer>180</integer></dict>"
            + "</array></dict></plist>";

    /** Norman, OK, saved by the user. */
    public static WDTLocation norman() {
        WDTLocation location = new WDTLocation();
        location.setName("Norman, OK");
        location.setLatitude(35.2226f);
        location.setLongitude(-97.4395f);
        location.setTileName(WDTTileHelper.getTileNameForLocation(location));
        return location;
    }

    /** The alert-list feed's URL part for a location. */
    public static String alertListUrl(WDTLocation inLocation) {
        return "alertlist?TN=" + inLocation.getTileName();
    }

    /** An alert-list answer: each alert is type, id, end (UTC seconds) and audio URL. */
    public static String alerts(String... inTypeIdEndAudio) {
        StringBuilder json = new StringBuilder("{\"OUTPUT\":[");
        for (int i = 0; i < inTypeIdEndAudio.length; i += 4) {
            json.append(i == 0 ? "" : ",").append("{\"TYPE\":\"").append(inTypeIdEndAudio[i])
                    .append("\",\"ID\":\"").append(inTypeIdEndAudio[i + 1]).append("\",\"END\":\"").append(inTypeIdEndAudio[i + 2])
                    .append("\",\"AUDIO\":\"").append(inTypeIdEndAudio[i + 3]).append("\",\"BOUNDS\":\"35.0,-97.6,35.4,-97.2\"}");
        }
        return json.append("]}").toString();
    }

    /** A valid-frames answer: six frame times, five minutes apart, for each layer. */
    public static String frames(String... inLayers) {
        StringBuilder json = new StringBuilder("{");
        for (String layer : inLayers) {
            json.append(json.length() > 1 ? "," : "").append('"').append(layer).append("\":[");
            for (int minute = 0; minute <= 25; minute += 5) {
                json.append(minute > 0 ? "," : "").append(String.format("\"2014-06-03T12:%02d:00\"", minute));
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    /**
     * The user's saved location, and the app in front: Android creates the app-state service that
     * the screens bind, and the app starts polling alerts.
     */
    public static void saveAndComeToFront(WDTLocation inLocation) {
        WDTPrefs.saveLocation(inLocation);
        WDTMASManager.getInstance().refreshLocations();
        Robolectric.buildService(WDTApplicationStateService.class).create();
    }

    /** The intent a sidebar location row sends to a location screen. */
    public static Intent locationIntent(Class<?> inScreen, WDTLocation inLocation) {
        return new Intent(RuntimeEnvironment.getApplication(), inScreen)
                .putExtra(WDTIntentUtils.fullExtraName("location"), inLocation)
                .putExtra(WDTIntentUtils.fullExtraName("isCurrentLocation"), false)
                .putExtra(WDTIntentUtils.fullExtraName("config"),
                        WDTMediaConfigManager.getInstance().configForActivityClass(WDTCurrentConditionsMapActivity.class));
    }

    /** Runs the main looper until the condition holds (background requests post their results). */
    public static void waitFor(BooleanSupplier inCondition) {
        for (int i = 0; i < 500 && !inCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!inCondition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
