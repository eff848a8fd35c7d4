/*
 * Presents a push alert as a modal activity, which WDTGooglePushService launches when the app is
 * in the foreground. initLayout reads the JSON payload from the intent, fills the title, message
 * and both buttons from it, then plays the named sound and vibrates. The positive button opens the
 * alert screen built by initAlertsIntent. The negative button, and any loss of foreground, close
 * the dialog, and every close calls pushModalHandled.
 */
package com.valteno.android.weatherradio.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class WDTGooglePushDialogActivity extends Activity
{
    private JSONObject mPayload;
    View.OnClickListener mPositiveActionListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View inV)
        {
            Intent intent = WDTGooglePushService.initAlertsIntent(
                    WDTGooglePushDialogActivity.this, mPayload);
            if (intent != null)
            {
                // clear existing task so don't stack multiple activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The activity is not finished here. Starting the new activity pauses this one,
                // and onPause then finishes it through dismiss(true).
                dismiss(false);
            }
            else
            {
                dismiss(true);
            }
        }
    };
    View.OnClickListener mNegativeActionListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View inV)
        {
            dismiss(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // the window feature has to be requested before the content view is set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        // init the layout
        initLayout();
    }

    private void initLayout()
    {
        // recover the payload passed in
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        // The extra key is the package name plus ".pushPayload", the same key that
        // showDialogForAlert in the service writes.
        String stringPayload = getIntent().getStringExtra(packageName + ".pushPayload");
        // If the payload is not valid JSON, the exception is swallowed: the layout keeps its
        // defaults and there is no sound or vibration.
        try
        {
            mPayload = new JSONObject(new String(stringPayload));
            JSONObject apsDict = mPayload.optJSONObject("aps");
            String soundFile = apsDict.optString("sound");
            JSONObject alertDict = apsDict.optJSONObject("alert");
            String actionKey = alertDict.optString("action-loc-key");
            String body = alertDict.optString("body");
            TextView titleTV = (TextView) findViewById(R.id.title);
            titleTV.setText("Alert");
            TextView messageTV = (TextView) findViewById(R.id.message);
            messageTV.setText(body);

            Button positiveButton = (Button) findViewById(R.id.positiveButton);
            positiveButton.setText(actionKey);
            positiveButton.setOnClickListener(mPositiveActionListener);

            Button negativeButton = (Button) findViewById(R.id.negativeButton);
            negativeButton.setText("Cancel");
            negativeButton.setOnClickListener(mNegativeActionListener);

            playAlertSound(soundFile);
            vibrate();
        }
        catch (JSONException e)
        {
        }
    }

    private void playAlertSound(String inAlertSound)
    {
        // play sound
        if (inAlertSound != null)
        {
            // Only the part before the last dot names the resource, so "111.aiff" becomes "111",
            // which is then renamed to "a11" below. A name with no dot is used as it is.
            int lastDotIndex = inAlertSound.lastIndexOf(".");
            if (lastDotIndex != -1)
            {
                inAlertSound = inAlertSound.substring(0, lastDotIndex);
            }

            if (inAlertSound.equals("111"))
            {
                inAlertSound = "a11";
            }

            if (inAlertSound.equals("222"))
            {
                inAlertSound = "a22";
            }

            Resources resManager = getResources();
            String packge = getPackageName();
            // getIdentifier returns 0 when no raw resource has that name, and in that case nothing
            // is played.
            int alertId = resManager.getIdentifier(inAlertSound, "raw", packge);

            if (alertId != 0)
            {
                MediaPlayer mp = MediaPlayer.create(this, alertId);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer inMp)
                    {
                        inMp.release();
                    }
                });
                mp.start();
            }
        }
    }

    private void vibrate()
    {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
        {
            // The pattern starts at once, vibrates 100 ms, pauses 200 ms and vibrates 300 ms; the
            // repeat index of -1 plays it only once.
            long[] pattern = new long[]{0, 100, 200, 300};
            vibrator.vibrate(pattern, -1);
        }
    }

    private void dismiss(boolean inFinish)
    {
        // The modal flag is cleared on every call, even when inFinish is false, so the service
        // stops treating a modal as shown.
        WDTGooglePushService.pushModalHandled();

        if (inFinish)
        {
            // isFinishing avoids a second finish when onPause follows a button press that already
            // finished the activity.
            if (!isFinishing())
            {
                finish();
            }
        }
    }

    /**
     * Back is swallowed, so only a button or leaving the foreground closes the dialog.
     */
    @Override
    public void onBackPressed()
    {
        // do nothing
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // the dialog is closed whenever it leaves the foreground
        dismiss(true);
    }
}
