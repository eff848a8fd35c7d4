/*
 * Large play button for a details screen. It inflates its own layout into itself, then picks
 * drawables by whether the store allows text-to-speech. It hands them to the base class before
 * initElements binds the toggle and applies the play drawable.
 */
package com.valteno.android.weatherradio.gui.playButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.store.WDTStoreManager;

public class WDTAudioDetailsPlayButton extends WDTAudioPlayButton {


    public WDTAudioDetailsPlayButton(Context inContext, AttributeSet inAttributeSet) {
        super(inContext, inAttributeSet);

        LayoutInflater inflater = (LayoutInflater) inContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animated_play_button_details, this);

        int playButtonResourceId;

        if (WDTStoreManager.getInstance().isTextToSpeechAllowed()) {
            playButtonResourceId = R.drawable.large_play_button;
        } else {
            playButtonResourceId = R.drawable.large_play_button_store;
        }

        // When text-to-speech is not allowed, both the play and the pause slot get the store
        // drawable, so the button looks the same in either state.
        int pauseButtonResourceId =
                WDTStoreManager.getInstance().isTextToSpeechAllowed() ? R.drawable.large_pause_button
                        : R.drawable.large_play_button_store;
        int playAlertToggleButtonResourseId = playButtonResourceId;
        super.setDrawables(pauseButtonResourceId, playAlertToggleButtonResourseId);
        super.initElements();
    }

}
