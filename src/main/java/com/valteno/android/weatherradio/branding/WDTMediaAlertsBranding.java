/*
 * Branding view for the media alerts section: the base branding class calls these overrides to get
 * the remote image URL, the preference key that records its last update, and the bundled drawable
 * and asset used as fallbacks. The URL is built from the app package name and the stored media
 * station id.
 */
package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.util.AttributeSet;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTMediaBranding;
import com.valteno.android.common.prefs.WDTPrefs;

/**
 * The WDTMediaAlertsBranding class customizes WDTMediaBranding to serve images for the media alerts
 * section.
 */
public final class WDTMediaAlertsBranding extends WDTMediaBranding {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 90;

    public WDTMediaAlertsBranding(Context inContext) {
        super(inContext);

        privateInit(inContext);
    }

    public WDTMediaAlertsBranding(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);

        privateInit(inContext);
    }

    public WDTMediaAlertsBranding(Context inContext, AttributeSet inAttrs, int inDefStyle) {
        super(inContext, inAttrs, inDefStyle);

        privateInit(inContext);
    }

    private void privateInit(Context inContext) {

    }

    @Override
    protected String urlStringForBrandingImage() {

        String packageName = WDTBaseApplication.getInstance().getPackageName();
        String stationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");

        String imgUrl = String.format(
                "http://content.brandhost.example/clients/BRAND/%s/%s/%s_%s.png",
                packageName,
                stationId,
                stationId,
                "brand3@2x"
        );

        return imgUrl;
    }

    /**
     * Differs from the video and sidebar branding keys, so each section tracks its own update
     * time.
     */
    @Override
    protected String getUpdateDefaultsKey() {
        // Media Alerts branding update date
        return "brandingMediaAlertsLastUpdate";
    }

    @Override
    protected int getDefaultImageResource() {
        // Default/local branding image
        return R.drawable.imap_media_alert;
    }

    @Override
    protected String getDefaultImageAssetName() {
        // Default/local branding asset (offline) image
        return "brand3.png";
    }

}
