/*
 * A checkable row layout whose check mark and status text come from WDTMASManager and the store,
 * not from the value passed to setChecked. That value is kept only in mChecked, for isChecked and
 * toggle. A row whose type is outside the limited list, or whose abbreviation view is missing, is
 * always shown unchecked.
 */
package com.valteno.android.weatherradio.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.ArrayList;

public class WDTAlertSettingsListItem extends RelativeLayout implements
        Checkable {

    private boolean mChecked;
    /**
     * The same config-derived list the settings activity uses, loaded once at class load.
     */
    private static final ArrayList<String> sLimitedAlertTypes = WDTStringUtils
            .delimitedStringToArrayList(
                    WDTConfigManager.stringForKey("limitedAlertTypes"), ",");

    public WDTAlertSettingsListItem(Context inContext) {
        super(inContext);
    }

    public WDTAlertSettingsListItem(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
    }

    /**
     * A type counts as purchased unless NWS alerts are limited and the limited list is non-empty.
     * With an empty or missing list, every type passes; with a limited list of a,b, type c returns
     * false.
     */
    private boolean isPurchasedAlert(String inAlertType) {
        if (WDTStoreManager.getInstance().areNwsAlertsLimited()
                && (sLimitedAlertTypes != null)
                && (sLimitedAlertTypes.size() != 0)) {
            return (sLimitedAlertTypes.contains(inAlertType));
        }
        return true;
    }

    /**
     * Reads the row's abbreviation from its alertAbbrev view, then derives the shown state. When
     * the manager has no alert type list, only mChecked changes.
     */
    @Override
    public void setChecked(boolean inChecked) {

        TextView alertTypeView = (TextView) this.findViewById(R.id.alertAbbrev);
        CheckedTextView alertDesc = (CheckedTextView) this
                .findViewById(R.id.alertDesc);
        String alertType = (alertTypeView != null) ? alertTypeView.getText().toString() : null;

        if ((alertTypeView != null) && isPurchasedAlert(alertType)) {

            mChecked = inChecked;

            WDTMASManager manager = WDTMASManager.getInstance();
            ArrayList<String> preferredAlerts = manager.getAlertTypes();
            if (preferredAlerts != null) {

                boolean checked = preferredAlerts.contains(alertType);

                boolean pending = manager.isChangePending(alertType);
                TextView detailTextView = (TextView) this
                        .findViewById(R.id.alertDetail);
                // The manager's sync status text, when it has one, becomes the status. Otherwise
                // the status is Enabled or Disabled, depending on whether the type is in the
                // preferred list.
                String status = manager.getSyncStatusForAlertType(alertType);
                if (status != null) {
                    detailTextView.setText(status);
                }
                else {
                    status = checked ? "Enabled" : "Disabled";
                }

                boolean imapConnectOnly = !(WDTStoreManager.getInstance()
                        .areNwsAlertsAllowed() && WDTMASManager.getInstance()
                        .isRunning());
                boolean hasImapConnect = WDTMediaConfigManager.getInstance()
                        .hasImapConnect();

                // qqq without NWS alerts allowed keeps its enabled state only when IMAP connect is
                // the sole option and is present. Every other type without NWS alerts is shown
                // disabled. With NWS alerts allowed, a type shows checked only if it is enabled
                // and no change is pending.
                if (alertType.equals("qqq")
                        && !WDTStoreManager.getInstance()
                                .areNwsAlertsAllowed()) {
                    if ((!imapConnectOnly) || (!hasImapConnect)) {
                        status = "Disabled";
                        checked = false;
                    }
                }
                else if (!WDTStoreManager.getInstance().areNwsAlertsAllowed()) {

                    checked = false;
                    status = "Disabled";
                }
                else if (checked && !pending) {

                }
                else {

                    checked = false;
                }

                alertDesc.setChecked(checked);

                ProgressBar progress = (ProgressBar) this
                        .findViewById(R.id.syncProgress);
                // A pending change shows the progress bar and the pending text in place of the
                // status. Otherwise the bar is hidden but still takes up its layout space.
                if (pending) {
                    progress.setVisibility(View.VISIBLE);
                    detailTextView
                            .setText(WDTBaseApplication
                                    .getInstance()
                                    .getApplicationContext()
                                    .getString(R.string.preferencePending));
                }
                else {
                    progress.setVisibility(View.INVISIBLE);
                    detailTextView.setText(status);
                }
            }
        }
        else {

            alertDesc.setChecked(false);
            mChecked = false;
        }
    }

    @Override
    public boolean isChecked() {
        return (mChecked);
    }

    /**
     * Toggles the stored flag only; the check mark shown is still derived from the manager.
     */
    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
