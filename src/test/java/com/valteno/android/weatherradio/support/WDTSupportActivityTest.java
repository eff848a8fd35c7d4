/*
 * Drives the support screen and the four screens its rows open, under Robolectric. The first test
 * builds the support screen from the config the media config manager holds for its class. For each
 * row it uses open, which taps the row, checks which screen the started intent names and builds
 * that screen from the same intent. text reads a TextView from either an activity or a row view.
 * The second test presses the contact screen's send-log button and polls the main looper until the
 * mail chooser is started.
 */
package com.valteno.android.weatherradio.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTSupportActivityTest {

    @Test
    public void theSupportRowsOpenHelpContactTermsAndAcknowledgements() throws Exception {
        LicenceCheck.refuseOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTSupportActivity.class)
                .putExtra(WDTIntentUtils.fullExtraName("config"),
                        WDTMediaConfigManager.getInstance().configForActivityClass(WDTSupportActivity.class));
        WDTSupportActivity support = Robolectric.buildActivity(WDTSupportActivity.class, intent).setup().get();
        assertEquals("Version: 1.0 (548)", text(support, R.id.versionInfo));
        ListView list = support.getListView();
        assertEquals(4, list.getCount());
        // A null convertView makes the adapter inflate a new row, so its text can be read without
        // the list laying out its children.
        assertEquals("How to use AlertWorks", text(list.getAdapter().getView(0, null, list), R.id.alertDetail));

        Activity help = open(support, 0, WDTSupportHelpActivity.class);
        // Robolectric's WebView shadow loads nothing; it records the address last passed to
        // loadUrl, which is what is compared here.
        assertEquals("http://www.alertworks.example/help", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, help.findViewById(R.id.webToolbarPanel).getVisibility());

        Activity contact = open(support, 1, WDTSupportContactActivity.class);
        assertEquals("AlertWorks", text(contact, R.id.headerTextView));
        ListView contacts = ((WDTSupportContactActivity) contact).getListView();
        assertEquals(5, contacts.getCount());
        View web = contacts.getAdapter().getView(1, null, contacts);
        contacts.performItemClick(web, 1, 1);
        assertEquals("http://www.alertworks.example", shadowOf(contact).getNextStartedActivity().getDataString());

        Activity terms = open(support, 2, WDTSupportTermsOfUseActivity.class);
        assertEquals("AlertWorks 1.0", text(terms, R.id.headerText));
        assertTrue(text(terms, R.id.termsOfUseText).startsWith("TERMS OF USE\n"));

        Activity acknowledgements = open(support, 3, WDTSupportAcknowledgementsActivity.class);
        String page = shadowOf((WebView) acknowledgements.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("file:///android_asset/common/html/wdt_acknowledgements.html", page);
        // The page is read from the app's assets directly, because the WebView shadow never
        // renders the file it was pointed at.
        String html = new String(acknowledgements.getAssets().open("common/html/wdt_acknowledgements.html").readAllBytes());
        assertTrue(html.contains("Twitter4J") && html.contains("ACRA"));
    }

    @Test
    public void sendLogMailsTheDiagnosticsToTheSupportAddress() throws Exception {
        LicenceCheck.refuseOnce();
        WDTSupportContactActivity contact = Robolectric.buildActivity(WDTSupportContactActivity.class).setup().get();
        contact.findViewById(R.id.buttonSendLog).performClick();
        Intent chooser = null;
        // At most 200 rounds of 25 ms, about five seconds, each running the main looper's pending
        // work and taking the next started intent; if none comes, chooser stays null and the next
        // line throws a NullPointerException.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(contact).getNextStartedActivity();
        }
        // A chooser intent carries the intent it offers under EXTRA_INTENT, so the mail itself is
        // read from there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@alertworks.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("com.valteno.android.alertworks 1.0 Device Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Please include the following diagnostic information"));
    }

    /** Taps the support row and starts the screen it opens. */
    private static Activity open(WDTSupportActivity inSupport, int inRow, Class<? extends Activity> inScreen) {
        ListView list = inSupport.getListView();
        // A null convertView gives a fresh row view; position and id are both passed as the row
        // index.
        list.performItemClick(list.getAdapter().getView(inRow, null, list), inRow, inRow);
        Intent opened = shadowOf(inSupport).getNextStartedActivity();
        assertEquals(inScreen.getName(), opened.getComponent().getClassName());
        // The new screen is built from the very intent the support screen started, so it receives
        // the same extras.
        return Robolectric.buildActivity(inScreen, opened).setup().get();
    }

    /**
     * An activity is searched directly and anything else is cast to View, so other objects throw
     * ClassCastException; an id that is not found gives a null view and so a NullPointerException.
     */
    private static String text(Object inParent, int inId) {
        View view = inParent instanceof Activity ? ((Activity) inParent).findViewById(inId) : ((View) inParent).findViewById(inId);
        return ((TextView) view).getText().toString();
    }
}
