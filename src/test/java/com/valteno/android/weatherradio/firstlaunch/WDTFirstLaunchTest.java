package com.valteno.android.weatherradio.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.map.WDTMapActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first launch, from the launcher's intent through the trial notice, the sponsor question and
 * the station search (answered by a local server through the JVM's proxy setting) to the main
 * screen's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WDTFirstLaunchTest {

    private static final String MEDIA = "/v1/apps/com.valteno.android.alertworks/media?region=";

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        WDTBuildInfo.PRODUCTION_URLS = false; // the plain-http staging push API, before it loads
        mServer = new LocalServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void theFirstLaunchFindsTheStationByZipAndLandsOnTheMainScreen() throws Exception {
        // Two stations near 10001; the stations plist keeps only this app's AW001
        mServer.answer(MEDIA + "10001", "{\"media\":[{\"station\":{\"id\":\"KOTH\",\"name\":\"Other TV\"}},"
                + "{\"station\":{\"id\":\"AW001\",\"name\":\"AlertWorks Weather\"}}]}");
        Activity splash = launch();
        Activity trial = next(splash);
        assertEquals(WDTTrialNotificationActivity.class, trial.getClass());
        assertTrue(splash.isFinishing());
        assertEquals("Welcome! Your free 14 day trial of every feature starts now.", text(trial, R.id.startingTrialIntroLabel));

        trial.findViewById(R.id.sidebarContentRightButton).performClick();
        Activity query = next(trial);
        assertEquals("Do you have a sponsor code for AlertWorks from your local station?", text(query, R.id.querySponsorDesc1));
        query.findViewById(R.id.sponsorNoButton).performClick();
        Activity provider = next(query);
        assertEquals("Enter your zip code to find your local station:", text(provider, R.id.searchPrompt));

        search(provider, "10001");
        assertEquals("Your station was found. Press Done to continue.", text(provider, R.id.searchFeedback));
        ListView results = (ListView) provider.findViewById(R.id.searchResults);
        assertEquals(1, results.getCount());
        assertEquals("AlertWorks Weather", results.getItemAtPosition(0));
        // The search goes out with the user agent that the application set up
        assertTrue(mServer.requestsTo(MEDIA).get(0).headers.get("User-Agent").get(0).startsWith("Android AlertWorks 1.0 ("));

        provider.findViewById(R.id.sidebarContentRightButton).performClick();
        assertEquals("AW001", WDTPrefs.stringForKey("MEDIA_STATION_ID"));
        assertEquals("73069", WDTPrefs.stringForKey("WDT_MAS_ZIPCODE")); // the default station's zip
        assertTrue(WDTPrefs.booleanForKey("firstLaunchDone"));
        // No location and no saved location: the media config's fallback screen, Radar, with its row
        Intent main = shadowOf(provider).getNextStartedActivity();
        assertEquals(WDTMapActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra(WDTIntentUtils.fullExtraName("config")).contains("\"name\":\"Radar\""));
        assertTrue(WDTWeatherRadioApp.getWeatherRadioInstance().revealSidebar());
        // Back from the main screen leaves the app: the setup screens are gone
        assertTrue(trial.isFinishing() && query.isFinishing() && provider.isFinishing());
    }

    @Test
    public void withNoStartupTrialTheLaunchGoesStraightToTheZipSearch() throws Exception {
        ((List<?>) WDTConfigManager.dictionaryForKey("launchItems").get("startupTrials")).clear();
        Intent started = shadowOf(launch()).getNextStartedActivity();
        assertEquals(WDTFirstLaunchProviderActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("sponsorMode", false));
    }

    @Test
    public void aSponsorCodeIsCheckedBeforeItIsSearched() throws Exception {
        Intent yes = new Intent(RuntimeEnvironment.getApplication(), WDTFirstLaunchQuerySponsorActivity.class);
        Activity query = Robolectric.buildActivity(WDTFirstLaunchQuerySponsorActivity.class, yes).setup().get();
        query.findViewById(R.id.sponsorYesButton).performClick();
        Activity provider = next(query);
        Button done = (Button) provider.findViewById(R.id.sidebarContentRightButton);

        // A zip is no sponsor code: nothing is asked
        search(provider, "73069");
        assertEquals("That sponsor code was not found. Please check it and try again.", text(provider, R.id.searchFeedback));
        assertTrue(mServer.requests.isEmpty());

        // The server fails: no station, Done stays off in sponsor mode
        search(provider, "PARTNER_1");
        assertEquals(1, mServer.requestsTo(MEDIA + "PARTNER_1").size());
        assertEquals(View.INVISIBLE, provider.findViewById(R.id.searchResults).getVisibility());
        assertFalse(done.isEnabled());

        // The sponsor's station: Done is on, and the launch waits for it
        mServer.answer(MEDIA + "PARTNER_2", "{\"media\":[{\"station\":{\"id\":\"AW001\",\"name\":\"AlertWorks Weather\"}}]}");
        search(provider, "PARTNER_2");
        assertEquals("Your sponsor was found. Press Done to continue.", text(provider, R.id.searchFeedback));
        assertTrue(done.isEnabled());
        assertNull(shadowOf(provider).getNextStartedActivity());
    }

    @Test
    public void aStationFoundWhileTheSearchIsHiddenShowsOnReturn() throws Exception {
        mServer.answer(MEDIA + "10001", "{\"media\":[{\"station\":{\"id\":\"AW001\",\"name\":\"AlertWorks Weather\"}}]}");
        ActivityController<WDTFirstLaunchProviderActivity> controller = Robolectric.buildActivity(WDTFirstLaunchProviderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WDTFirstLaunchProviderActivity.class)).setup();
        Activity provider = controller.get();
        ((EditText) provider.findViewById(R.id.searchEditText)).setText("10001");
        provider.findViewById(R.id.searchButton).performClick();

        // The user looks at another app until the answer is in, then comes back
        controller.pause().stop();
        WeatherData.waitFor(() -> text(provider, R.id.searchFeedback).length() > 0);
        controller.restart().resume();
        assertEquals("Your station was found. Press Done to continue.", text(provider, R.id.searchFeedback));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(provider.findViewById(R.id.sidebarContentRightButton).isEnabled());
    }

    /** The splash from the launcher's intent on a first launch, run past its delay. */
    private static Activity launch() {
        WDTPrefs.setBooleanForKey(false, "firstLaunchDone");
        WDTPrefs.synchronize();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(WDTSplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** The screen that inActivity started, as Android starts it. */
    private static Activity next(Activity inActivity) throws Exception {
        Intent intent = shadowOf(inActivity).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types a code, presses Search and waits until the screen has the server's answer. */
    private void search(Activity inProvider, String inCode) throws Exception {
        TextView feedback = (TextView) inProvider.findViewById(R.id.searchFeedback);
        feedback.setText("");
        ((EditText) inProvider.findViewById(R.id.searchEditText)).setText(inCode);
        inProvider.findViewById(R.id.searchButton).performClick();
        for (int i = 0; i < 200 && feedback.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity inActivity, int inId) {
        return ((TextView) inActivity.findViewById(inId)).getText().toString();
    }
}
