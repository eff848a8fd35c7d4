/*
 * Lists support contact channels read from the "contactView" configuration dictionary and acts on
 * the row the user taps. The Email row opens a compose intent whose body is diagnostic text from
 * buildDiagnosticInfo, while Web, Twitter, Facebook and YouTube open a browser URL built from the
 * row's detail text. Rows are identified by their label text both in updateListItem and in
 * onListItemClick, so the labels written in updateList must match those string checks. A separate
 * send-log button runs CollectLogTask. That task reads logcat off the main thread, prepends the
 * same diagnostic text, and offers the result through a send chooser addressed to the configured
 * Email.
 */
package com.valteno.android.weatherradio.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.WDTListAdapter;
import com.valteno.android.common.gui.listAdapters.WDTListViewUpdateListener;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTPushApi;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Contact sidebar list. Selecting opens Email compose or a browser window.
 */
public class WDTSupportContactActivity extends WDTBaseListActivity implements WDTListViewUpdateListener {
    /**
     * These keys are used for each row map. SimpleAdapter binds contactType to alertLabel and
     * contactRef to alertDetail, and onListItemClick later reads those two views back.
     */
    private static final String COLUMNID_CONTACT_TYPE = "contactType";
    private static final String COLUMNID_CONTACT_REF = "contactRef";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_contact);
        
        TextView contentTitle = (TextView)findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Contact");
        
        TextView headerTextView = (TextView)findViewById(R.id.headerTextView);
        headerTextView.setText(WDTConfigManager.stringForKey("appDisplayName"));

        TextView copyright = (TextView)findViewById(R.id.copyright);
        copyright.setText(WDTConfigManager.stringForKey("copyright"));
        
        TextView versionInfo = (TextView)findViewById(R.id.versionInfo);
        String versionString = WDTBaseApplication.getInstance().getVersionString();
        String versionInfoString = String.format("Version: %s (%s)", versionString, "548");
        versionInfo.setText(versionInfoString);

        setupSendLogButton();

        updateList();
    }
    
    /**
     * Both keys are always stored, even when the reference is null; updateList only calls this
     * with non-null references.
     */
    private static Map<String, String> createItem(String inContactType, String inContactRef) {
        Map<String, String> itemMap = new HashMap<String, String>();
        itemMap.put(COLUMNID_CONTACT_TYPE, inContactType);
        itemMap.put(COLUMNID_CONTACT_REF, inContactRef);
        return itemMap;
    }

    /** 
     * Setup logic for the sendLog button. Closure reads current log from device
     * and opens an email compose view with the current log.
     */
    private void setupSendLogButton() {
        // Search for button, open mail with log details on click 
        final Button sendLog = (Button)
            this.findViewById(R.id.buttonSendLog);
        // The null check lets a layout without buttonSendLog skip the send-log feature entirely.
        if (sendLog != null) {
            sendLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View inView) {

                    // These arguments are appended after "logcat -d" inside CollectLogTask, so
                    // logcat dumps the current buffer, exits, and prints a timestamp on each line.
                    ArrayList<String> logCommandLineArgs = new ArrayList<String>();
                    logCommandLineArgs.add("-v");
                    logCommandLineArgs.add("time");
                    // A new task is created on each click because an AsyncTask instance can
                    // execute only once.
                    new CollectLogTask(WDTSupportContactActivity.this).execute(logCommandLineArgs);
                }
            });
        }
    }

    private void updateList() {        
        // Each channel is added only when its key is present in the dictionary. Rows always appear
        // in the fixed order Email, Web, Twitter, Facebook, YouTube, whatever the dictionary's own
        // order.
        HashMap<String, Object> supportContactMap = WDTConfigManager.dictionaryForKey("contactView");

        String supportEmail = (String)supportContactMap.get("Email");
        String supportWeb = (String)supportContactMap.get("Web");
        String supportTwitter = (String)supportContactMap.get("Twitter");
        String supportFacebook = (String)supportContactMap.get("Facebook");
        String supportYouTube = (String)supportContactMap.get("YouTube");

        List<Map<String, String>> listMapping = new LinkedList<Map<String, String>>();

        if (supportEmail != null) {
            listMapping.add(createItem("Email", supportEmail));
        }
        if (supportWeb != null) {
            listMapping.add(createItem("Web", supportWeb));
        }
        if (supportTwitter != null) {
            listMapping.add(createItem("Twitter", supportTwitter));
        }
        if (supportFacebook != null) {
            listMapping.add(createItem("Facebook", supportFacebook));
        }
        if (supportYouTube != null) {
            listMapping.add(createItem("YouTube", supportYouTube));
        }

        String[] columnIds = { COLUMNID_CONTACT_TYPE, COLUMNID_CONTACT_REF };
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listMapping, R.layout.listitem_customarray, columnIds,
                new int[] { R.id.alertLabel, R.id.alertDetail });

        WDTListAdapter listAdapter = new WDTListAdapter(simpleAdapter, this);
        this.setListAdapter(listAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View inView, int inPosition, long id) {
        Intent intent = null;

        // The type and reference are read back from the row's widgets rather than from the list
        // data, so they are whatever SimpleAdapter bound to that row.
        TextView supportTypeControl = (TextView)inView.findViewById(R.id.alertLabel);
        TextView supportTypeDetailControl = (TextView)inView.findViewById(R.id.alertDetail);

        String supportType = supportTypeControl.getText().toString();
        String supportTypeDetail = supportTypeDetailControl.getText().toString();

        if (supportType.equals("Email")) {

            // EXTRA_EMAIL expects a String array, which is why the single address is wrapped in a
            // one-element array.
            String emailAddress[] = { supportTypeDetail };

            intent = new Intent(android.content.Intent.ACTION_SEND);
            // The subject is built from string resources and the version. For example, if appName
            // resolves to Radio and the version string is 3.0, the subject is "Android Radio
            // Support 3.0(548)".
            String subj = "Android " + WDTResourceUtils.getStringByName("appName") + " Support " + WDTBaseApplication.getInstance().getVersionString() + "(548)"; 

            intent.putExtra(Intent.EXTRA_SUBJECT, subj);
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
            intent.setType("text/plain");

            String bodyText = buildDiagnosticInfo();

            intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);

            // This branch starts its own activity and then clears intent, so the shared block
            // below does not start it a second time. As a result, the reorder flag is never added
            // to the compose intent.
            startActivity(intent);

            intent = null;
        }
        else if (supportType.equals("Web")) { 
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://" + supportTypeDetail));
        }
        else if (supportType.equals("Twitter")) {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            // The Twitter, Facebook and YouTube values are treated as account names appended to
            // fixed site paths.
            intent.setData(Uri.parse("http://twitter.com/" + supportTypeDetail));
        }
        else if (supportType.equals("Facebook")) {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.facebook.com/" + supportTypeDetail));
        }
        else if (supportType.equals("YouTube")) {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://m.youtube.com/user/" + supportTypeDetail));
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Produces plain text that opens with two blank lines and a --- separator, followed by one
     * labelled line per item. The same text is used as the Email row body and, in CollectLogTask,
     * as the header placed before the collected log.
     */
    private String buildDiagnosticInfo() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("\n\n---\n");
        buffer.append("Please include the following diagnostic information:");
        buffer.append('\n');

        buffer.append("Android ").append(WDTResourceUtils.getStringByName("appName"));
        buffer.append(" ").append(WDTBaseApplication.getInstance().getVersionString());
        // RELEASE is the user-visible Android version and SDK_INT is the API level, giving for
        // example "(Android 8.0, SDK 26)".
        buffer.append(" (Android ").append(android.os.Build.VERSION.RELEASE);
        buffer.append(", SDK ").append(android.os.Build.VERSION.SDK_INT).append(")");
        buffer.append('\n');
        buffer.append("Device:" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        buffer.append('\n');

        buffer.append("Media Provider: ");
        buffer.append(WDTPrefs.stringForKey("MEDIA_STATION_ID"));
        buffer.append('\n');

        buffer.append("Registered Device: ");
        // A null device ID or push token prints "invalid", and a null tile prints "unknown", so
        // each labelled line always ends with a value.
        String devID = WDTPushApi.getInstance().getDeviceId();
        if (devID != null) {
            buffer.append(devID);
        }
        else {
            buffer.append("invalid");
        }
        buffer.append('\n');

        buffer.append("Push Token: ");
        String token = WDTPushApi.getInstance().getDeviceToken();
        if (token != null) {
            buffer.append(token);
        }
        else {
            buffer.append("invalid");
        }
        buffer.append('\n');

        buffer.append("Tile ID: ");
        String currentLocationID = WDTLocationTracker.getInstance().currentLocationTile();
        if (currentLocationID != null) {
            buffer.append(currentLocationID);
        }
        else {
            buffer.append("unknown");
        }
        buffer.append('\n');

        // This method uses the activity's getSystemService, and the inner CollectLogTask calls it
        // through the enclosing instance.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        buffer.append("GPS Provider Tracking: ");
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        buffer.append(gpsEnabled ? "Enabled" : "Disabled");
        buffer.append('\n');

        buffer.append("Network Provider Tracking: ");
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        buffer.append(networkEnabled ? "Enabled" : "Disabled");
        buffer.append('\n');

        buffer.append("Background Tracking: ");
        buffer.append(WDTPrefs.booleanForKey("backgroundTracking") ? "On" : "Off");
        buffer.append('\n');

        buffer.append("Tracking Accuracy: ");
        // The stored accuracy integer is printed as is, with 0 when unset. No newline follows it,
        // so it ends the text.
        int criteria = WDTPrefs.integerForKeyWithDefault("backgroundTrackingAccuracy", 0);
        buffer.append(criteria);

        return buffer.toString();
    }

    @Override
    public void updateListItem(View inView, int inPosition) {
        // Contact rows hide the disclosure arrow with INVISIBLE, which keeps the space it occupies
        // in the row layout.
        ImageView disclosureItem = (ImageView)inView.findViewById(R.id.imageView1);
        ImageView supportTypeItem = (ImageView)inView.findViewById(R.id.imageView2);
        disclosureItem.setVisibility(View.INVISIBLE);

        TextView supportTypeControl = (TextView)inView.findViewById(R.id.alertLabel);
        CharSequence supportType = supportTypeControl.getText();
        // The labels matched here must be the same literal strings that updateList passes to
        // createItem. An unmatched label keeps the layout's default image.
        if (supportType.equals("Email")) {
            supportTypeItem.setImageResource(R.drawable.support_mail);
        }
        else if (supportType.equals("Web")) {
            supportTypeItem.setImageResource(R.drawable.support_contact);
        }
        else if (supportType.equals("Twitter")) {
            supportTypeItem.setImageResource(R.drawable.support_twitter);
        }
        else if (supportType.equals("Facebook")) {
            supportTypeItem.setImageResource(R.drawable.support_facebook);
        }
        else if (supportType.equals("YouTube")) {
            supportTypeItem.setImageResource(R.drawable.support_tv);
        }
    }

    /**
     * Helper task class to read device log in the background, show progress, then open a compose view on completion.
     */
    private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
        /**
         * The platform separator joins the log lines and also separates the diagnostic header from
         * the log.
         */
        private final String LINE_SEPARATOR = System.getProperty("line.separator");

        /**
         * This progress dialog is created in onPreExecute and dismissed in onPostExecute, and both
         * of those run on the main thread.
         */
        private ProgressDialog mHud;
        /**
         * The activity is held weakly so the pending task does not keep it alive by itself. get()
         * returns null once the activity has been collected.
         */
        private WeakReference<Activity> mActivityRef;

        public CollectLogTask(Activity inActivity) {
            mActivityRef = new WeakReference<Activity>(inActivity);
        }

        @Override
        protected void onPreExecute() {
            showHud("Reading device log...");    
        }

        @Override
        protected StringBuilder doInBackground(ArrayList<String>... params) {
            StringBuilder log = new StringBuilder();

            try {
                ArrayList<String> commandLine = new ArrayList<String>();
                commandLine.add("logcat");
                commandLine.add("-d");

                // Only the first argument list passed to execute is used, and any further lists
                // are ignored.
                ArrayList<String> arguments = ((params != null && params.length > 0) ? params[0] : null);
                if (arguments != null){
                    commandLine.addAll(arguments);
                }

                // Runs logcat as a child process, for example "logcat -d -v time". Its standard
                // output is then read line by line until the process closes the stream.
                Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                try {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line);
                        log.append(LINE_SEPARATOR);
                    }
                } finally {
                    // The nested finally makes sure the process is destroyed even if closing the
                    // reader throws.
                    try {
                        bufferedReader.close();
                    } finally {
                        process.destroy();
                    }
                }

            } catch (IOException e) {
            }

            // If exec or reading throws IOException, the builder keeps whatever was read so far,
            // possibly nothing, and that text is still returned and sent.
            return log;
        }

        @Override
        protected void onPostExecute(StringBuilder inLog) {
            hideHud();

            if (inLog != null) {
                // Only the newest characters are kept. For example, a 260,000-character log gives
                // keepOffset 10,000, so the first 10,000 characters are deleted and the last
                // 250,000 remain. A shorter log gives a negative difference, which is clamped to
                // 0, and nothing is removed.
                int maxLongLogLength = 250000;
                // truncate log if its too long
                int keepOffset = Math.max((inLog.length() - maxLongLogLength), 0);
                if (keepOffset > 0) {
                    inLog.delete(0, keepOffset);
                }

                // Both insertions are at index 0, so the later one lands in front: the separator
                // goes in first, then the diagnostics before it. The result reads diagnostics,
                // separator, log.
                String diagnosticInfo = buildDiagnosticInfo();
                inLog.insert(0, LINE_SEPARATOR);
                inLog.insert(0, diagnosticInfo);

                Activity activity = ((mActivityRef != null) ? mActivityRef.get() : null);
                // createChooser shows the app picker on every send, under the title "Choose:".
                activity.startActivity(Intent.createChooser(createSendIntent(inLog), "Choose:"));
            }
        }

        private void showHud(String inMessage) {
            // hideHud runs first, so a dialog left over from an earlier call on this task is
            // dismissed before a new one replaces mHud.
            Activity activity = ((mActivityRef != null) ? mActivityRef.get() : null);
            hideHud();
            // This overload creates an indeterminate progress dialog with an empty title, and
            // passes no cancelable flag.
            mHud = ProgressDialog.show(activity, "", inMessage, true);
        }

        private void hideHud() {
            if (mHud != null) {
                mHud.dismiss();
            }
        }

        private Intent createSendIntent(StringBuilder inLog) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            // The recipient is read from configuration again here, so the log goes to the same
            // Email value that the list row shows.
            HashMap<String, Object> supportContactMap = WDTConfigManager.dictionaryForKey("contactView");
            String supportEmail = (String)supportContactMap.get("Email");

            String emailAddress[] = { supportEmail };
            String appId = WDTConfigManager.appId();
            String appVersion = WDTConfigManager.appVersion();
            // The subject uses configuration's appId and appVersion, for example "myapp 2.0 Device
            // Log". This differs from the Email row subject, which is built from resources.
            String emailSubject = String.format("%s %s Device Log", appId, appVersion);

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
            sendIntent.putExtra(Intent.EXTRA_TEXT, inLog.toString());

            return sendIntent;
        }
    }
}
