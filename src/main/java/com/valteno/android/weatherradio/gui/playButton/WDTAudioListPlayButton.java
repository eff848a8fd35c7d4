/*
 * Small play button for list rows. It inflates the table layout into itself and registers fixed
 * small play and pause drawables through the two-argument setDrawables, which leaves no spinner
 * drawable. Only then does it call initElements, which reads the play drawable.
 */
package com.valteno.android.weatherradio.gui.playButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.valteno.android.alertworks.R;

public class WDTAudioListPlayButton extends WDTAudioPlayButton {

    public WDTAudioListPlayButton(Context inContext, AttributeSet inAttributeSet) {
        super(inContext, inAttributeSet);

        LayoutInflater inflater = (LayoutInflater) inContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animated_play_button_table, this);

        int playButtonResourceId = R.drawable.small_play_button;
        int pauseButtonResourceId = R.drawable.small_pause_button;
        super.setDrawables(pauseButtonResourceId, playButtonResourceId);
        super.initElements();
    }

}
