package com.valteno.android.common.audioVideo;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDispatchUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.audio.WDTOnForecastAvailableListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks the forecast: builds its text from the mega feed and has the text-to-speech service
 * turn the text into audio.
 */
public class WDTVoiceForge {

    /**
     * Answers a POST of the form field "text" with the spoken text as MP3 audio.
     */
    private static final String kWDTTextToSpeechURL = "http://tts.speech-host.example/speech/mp3";

    private String mAudioUrl;

    /**
     * The audio of the last forecast made, a file the media player can stream; null until then.
     */
    public String getAudioUrl() {
        return mAudioUrl;
    }

    /**
     * Builds the spoken text from the feed's current conditions and daily forecasts, e.g.
     * "Currently Sunny, 72 degrees. Wind North Northwest at 10 miles per hour. Today, high 80, low 60,
     * 20 percent chance of precipitation." Parts whose values the feed lacks are left out.
     * @return The text, or null when the feed holds neither.
     */
    @SuppressWarnings("unchecked")
    public String constructReadableForecast(HashMap<String, Object> inFeed) {
        StringBuilder text = new StringBuilder();

        HashMap<String, Object> current = (HashMap<String, Object>) inFeed.get("current");
        if (current != null) {
            appendSentence(text, "Currently %s, %s degrees.", current.get("wx"), current.get("temp_F"));
            appendSentence(text, "Feels like %s degrees.", current.get("apparent_temp_F"));
            Object windDirection = current.get("wnd_dir");
            String spokenDirection = (windDirection != null ? WDTResourceUtils.getStringByName("dir_" + windDirection) : null);
            appendSentence(text, "Wind %s at %s miles per hour.",
                    (spokenDirection != null ? spokenDirection : windDirection), current.get("wnd_spd_mph"));
        }

        ArrayList<Object> daily = (ArrayList<Object>) inFeed.get("daily");
        for (int i = 0; daily != null && i < daily.size(); i++) {
            HashMap<String, Object> day = (HashMap<String, Object>) daily.get(i);
            // The first day is today; the others are named by their MM/dd/yyyy summary_date.
            String dayName = "Today";
            if (i > 0) {
                Object summaryDate = day.get("summary_date");
                Date date = (summaryDate != null ? WDTDateUtils.parseDateFromFormat(summaryDate.toString(), 0, "MM/dd/yyyy") : null);
                if (date == null) {
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dayName = WDTDateUtils.getDayOfWeekNameFromInteger(calendar.get(Calendar.DAY_OF_WEEK), false);
            }
            appendSentence(text, "%s, high %s, low %s, %s percent chance of precipitation.",
                    dayName, day.get("max_temp_F"), day.get("min_temp_F"), day.get("pop"));
        }

        return (text.length() > 0 ? text.toString() : null);
    }

    /**
     * Appends a sentence only when all its values are there; numbers are spoken whole.
     */
    private static void appendSentence(StringBuilder inText, String inFormat, Object... inValues) {
        for (int i = 0; i < inValues.length; i++) {
            if (inValues[i] == null || inValues[i].toString().length() == 0) {
                return;
            }
            if (inValues[i] instanceof Number) {
                inValues[i] = Math.round(((Number) inValues[i]).doubleValue());
            }
        }
        if (inText.length() > 0) {
            inText.append(' ');
        }
        inText.append(String.format(Locale.US, inFormat, inValues));
    }

    /**
     * Has the forecast of inFeed spoken, off the main thread. On the main thread, inListener then
     * gets onForecastAvailable(this, inLocation, null) with the audio at getAudioUrl(), or an error
     * text as the third argument.
     */
    public void constructForecast(HashMap<String, Object> inFeed, final WDTLocation inLocation,
            final WDTOnForecastAvailableListener inListener) {
        String speech = constructReadableForecast(inFeed);
        if (speech == null) {
            inform(inListener, inLocation, "No forecast is available for this location.");
            return;
        }

        // One file per location, replaced by each new forecast for it
        final File audioFile = new File(WDTBaseApplication.getInstance().getCacheDir(),
                "forecast-" + Integer.toHexString(inLocation.getDescription().hashCode()) + ".mp3");

        WDTUrl url = new WDTUrl(WDTUrl.METHOD_POST, kWDTTextToSpeechURL);
        url.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        url.addParameter("text", speech);
        url.setRunnableCallback(new WDTUrl.WDTUrlCallback() {
            @Override
            public void onSuccess(WDTUrl inUrl, byte[] inAudio) {
                String error = null;
                try {
                    FileOutputStream out = new FileOutputStream(audioFile);
                    try {
                        out.write(inAudio);
                    } finally {
                        out.close();
                    }
                    mAudioUrl = audioFile.getAbsolutePath();
                } catch (IOException e) {
                    error = "The forecast audio could not be saved.";
                }
                inform(inListener, inLocation, error);
            }

            @Override
            public void onFailure(WDTUrl inUrl) {
                inform(inListener, inLocation, "The forecast audio could not be loaded.");
            }
        });
        // WDTUrl.run() requests and calls back on this background thread
        WDTDispatchUtils.performBackgroundRunnable(url);
    }

    private void inform(final WDTOnForecastAvailableListener inListener, final WDTLocation inLocation, final String inError) {
        WDTDispatchUtils.performMainThreadRunnable(new Runnable() {
            @Override
            public void run() {
                inListener.onForecastAvailable(WDTVoiceForge.this, inLocation, inError);
            }
        });
    }
}
