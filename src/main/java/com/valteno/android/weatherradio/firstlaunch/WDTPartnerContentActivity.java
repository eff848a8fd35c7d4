/*
 * Lets the user enter a partner code, submits it to the store manager and shows the outcome.
 * onCreate sets the title from the optional "NAME" extra, starts the store service with a
 * WDTStoreTransactionHandler, and wires both the search button and the Enter key to
 * startProcessingCode. That method strips whitespace, shows a progress dialog and calls
 * registerWithCode. Messages reaching the handler dismiss the dialog, clear the field and write an
 * error string or a success line into the feedback view. Opening the sidebar hides the soft
 * keyboard, and closing it shows the keyboard again.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.store.WDTStoreSecurity;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.core.WDTBaseActivity;
import com.valteno.android.weatherradio.sidebar.WDTSidebarActionListener;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import java.lang.ref.WeakReference;

/**
 * An activity presented by touching a content panel.
 */
public class WDTPartnerContentActivity extends WDTBaseActivity
        implements WDTSidebarActionListener
{
    //--------------------------------------------------------
    // Package Members
    //--------------------------------------------------------
    ProgressDialog mProgressDialog;

    //--------------------------------------------------------
    // Private Members
    //--------------------------------------------------------
    private TextView mFeedback;
    private WDTStoreTransactionHandler mTransactionHandler;
    private EditText mPartnerCodeEditText;
    private Button mSearchButton;
    private EditTextOnKeyListener mOnKeyListener;

    /*********************************************************
	 * Activity Life-Cycle Methods
	 *********************************************************/
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(com.valteno.android.alertworks.R.layout.activity_partner_content);

        // Default title, kept when the extras carry no "NAME" string.
        String contentName = "Partner Codes";

        Bundle extras = getIntent().getExtras();

        if(null != extras.getString("NAME")) {
            contentName = extras.getString("NAME");
        }
        TextView sidebarContentTitle = (TextView) findViewById(com.valteno.android.alertworks.R.id.sidebarContentTitle);
        sidebarContentTitle.setText(contentName);

        // The handler is built before startService because the service is handed this instance,
        // and its handleMessage is what later dismisses the progress dialog and fills in the
        // feedback text.
        mTransactionHandler = new WDTStoreTransactionHandler(this);

        WDTStoreManager.getInstance().startService(this, mTransactionHandler);

        mFeedback = ((TextView) this.findViewById(com.valteno.android.alertworks.R.id.searchFeedback));
        // Both init methods look up views from the layout set above, so they must run after
        // setContentView.
        initSearchButton();
        initEditText();
        WDTBaseApplication.getInstance().registerInActivityStack(this);

        WDTSidebarButton sidebarButton = (WDTSidebarButton) findViewById (com.valteno.android.alertworks.R.id.slideButton);
        if (null != sidebarButton)
            sidebarButton.setSidebarActionListener (this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    ///-----------------------------------------
    /// Internal Methods
    ///-----------------------------------------
    private void initEditText() {
        mPartnerCodeEditText = (EditText) this.findViewById(com.valteno.android.alertworks.R.id.partnerCodeEditText);
        TextView searchPrompt = (TextView) findViewById(com.valteno.android.alertworks.R.id.searchPrompt);

        searchPrompt.setText(getString(com.valteno.android.alertworks.R.string.partnerCodePrompt));
        mPartnerCodeEditText.setHint(getString((com.valteno.android.alertworks.R.string.partnerCodeHint)));
        mPartnerCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        mOnKeyListener = new EditTextOnKeyListener();
        mPartnerCodeEditText.setOnKeyListener(mOnKeyListener);
    }

    private void showProgressDialog() {
        // Any earlier dialog is dismissed before a new one is created. Otherwise a second
        // submission while one is pending (button, then Enter) would stack two dialogs, and the
        // first could no longer be dismissed through mProgressDialog.
        this.hideProgressDialog();
        mProgressDialog = ProgressDialog.show (this, null, "Processing code...", true);
    }

    private void hideProgressDialog() {
        if (null != mProgressDialog)
            mProgressDialog.dismiss();
    }

    private void initSearchButton() {
        // prepare the search button
        mSearchButton = ((Button) this.findViewById(com.valteno.android.alertworks.R.id.searchButton));
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View inView) {
                startProcessingCode();
            }
        });
    }

    private void startProcessingCode() {
        // get input text
        String partnerCode = WDTStringUtils.stripWhitespace(mPartnerCodeEditText.getText().toString());
        // Input that is empty after stripping does nothing: no dialog, no request, and the
        // keyboard stays up.
        if(!partnerCode.isEmpty()) {
            this.showProgressDialog();
            // The result arrives later through the handler, so the dialog stays visible until a
            // message is handled.
            WDTStoreManager.getInstance().registerWithCode(this, partnerCode);

            // hide the keyboard
            WDTInterfaceUtils.hideSoftKeyboard(mPartnerCodeEditText);
        }
    }

    ///-----------------------------------------
    /// WDTSidebarActionListener Interface Methods
    ///-----------------------------------------
    @Override
    public void onSidebarSlideOpen() {
        // The code field's keyboard would otherwise cover the sidebar while it is open.
        WDTInterfaceUtils.hideSoftKeyboard (mPartnerCodeEditText);
    }

    @Override
    public void onSidebarSlideClosed() {
        WDTInterfaceUtils.showSoftKeyboard();
    }

    ///-----------------------------------------
    /// Internal Interface Classes
    ///-----------------------------------------

    static class WDTStoreTransactionHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding a finished activity in memory.
         * handleMessage checks it first and returns early once the activity has been collected.
         */
        private final WeakReference<WDTPartnerContentActivity> mPartnerCodeActivityRef;

        WDTStoreTransactionHandler(final WDTPartnerContentActivity inActivity) {
            mPartnerCodeActivityRef = new WeakReference<WDTPartnerContentActivity> (inActivity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final WDTPartnerContentActivity activity = mPartnerCodeActivityRef.get();
            // The activity may already be gone when the result arrives
            if (activity == null) {
                return;
            }
            // Every handled message clears the dialog and the entered code, whether it reports an
            // error or a purchase.
            activity.hideProgressDialog();
            activity.mPartnerCodeEditText.setText("");

            // A String payload is treated as error text, shown to the user and logged. Any other
            // payload is cast to VerifiedPurchase. Only a purchased result changes the feedback,
            // so an unpurchased one leaves the previous feedback text in place.
            if (msg.obj instanceof String) {
                activity.mFeedback.setText(msg.obj.toString());
                WDTLog.log("--- Error: " + msg.obj.toString());
            } else {
                final WDTStoreSecurity.VerifiedPurchase latestPurchase = (WDTStoreSecurity.VerifiedPurchase)msg.obj;
                if(latestPurchase.isPurchased()) {
                    String successString = "Successfully registered partner code.";
                    activity.mFeedback.setText(successString);
                }
            }
        }
    }

    /**
     * Only implementing to handle the case where the user presses 'enter'
     */
    class EditTextOnKeyListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View inView, int inKeyCode, KeyEvent inKeyEvent) {
            // Keys other than Enter return false, so the EditText still handles normal typing.
            boolean handled = false;
            /* enter key pressed */
            if (inKeyEvent.getAction() == KeyEvent.ACTION_DOWN && inKeyCode == KeyEvent.KEYCODE_ENTER) {
                startProcessingCode();
                // Returning true consumes the Enter press, so the field does not act on it
                // further.
                handled = true;
            }
            return handled;
        }
    }

}
