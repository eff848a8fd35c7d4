package com.valteno.android.common.maps;

/**
 * Use this delegate to be notified when the user changes a map overlay.
 */
public interface WDTOnOverlayChangedListener {

    /**
     * Called with three overlay values after the user changes a map overlay.
     */
    void onOverlayChanged(String inOverlay0, String inOverlay1, String inOverlay2);
    
}
