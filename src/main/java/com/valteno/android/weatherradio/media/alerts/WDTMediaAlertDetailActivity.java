/*
 * Shows one media alert: its id comes from the intent extra "id", the header shows the station
 * name, and the body shows a loading message until WDTPushApi returns the alert text. The
 * response's "subject" and "message" replace the title and body. The branding image is sized to
 * the full screen width at a 90:320 height ratio.
 */
package com.valteno.android.weatherradio.media.alerts;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.networking.WDTPushApi;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.weatherradio.branding.WDTMediaAlertsBranding;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.io.IOException;

public class WDTMediaAlertDetailActivity extends WDTBaseActivity
{
	private String mMediaAlertId;
	private TextView mAlertTitle;
	private TextView mAlertBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaalert_detail);
        
        // Null when the launching intent has no "id" extra. The value is passed unchanged to the
        // push API request.
        this.mMediaAlertId = this.getIntent().getStringExtra("id");
        String stationName = WDTMediaConfigManager.getInstance().getMediaName();
        
        TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
        title.setText(stationName);

        this.mAlertTitle = (TextView)findViewById(R.id.alertTitle);
        this.mAlertBody = (TextView)findViewById(R.id.alertBody);
        
        // This loading text stays on screen if the request fails, because the callback acts only
        // when JSON arrives without an error.
        this.mAlertBody.setText(this.getString(R.string.mediaAlertLoading));
		
		this.refreshAlertInfo();
        
        this.setupMapViewLayout();
    }
    
    private void setupMapViewLayout() {
        int width = WDTDeviceUtils.getScreenPixelWidth();
        // Integer arithmetic truncates the height: a 1080 px wide screen gives 97200 / 320 = 303
        // px.
        int height = (width * 90)/320;
        WDTMediaAlertsBranding brandingImage = (WDTMediaAlertsBranding)this.findViewById(R.id.brandingImageAlerts);
		brandingImage.setLayoutParams(new LinearLayout.LayoutParams(width,height));
    }
    
	private void refreshAlertInfo() {
		WDTPushApi.getInstance().getCustomAlertTextForAlertId(this.mMediaAlertId, new WDTPushApi.WDTApiResponseBlock() {
				@Override
				public void onResponse(JsonObject inJson, IOException inError) {
					// Both conditions must hold; a response with JSON and an error is also
					// ignored.
					if(inJson != null && inError==null) {
						completeRefreshAlertInfo(inJson);
					}
				}
		});
	}
	
	private void completeRefreshAlertInfo(JsonObject inAlertInfo) {
		String alertTitle = WDTGsonUtils.stringForKey(inAlertInfo,"subject");
		String alertBody = WDTGsonUtils.stringForKey(inAlertInfo,"message");
		
		// Each field is updated only when its key is present. A missing subject keeps the layout's
		// title, and a missing message keeps the loading text.
		if(alertTitle != null)
			this.mAlertTitle.setText(alertTitle);
		if(alertBody != null)
			this.mAlertBody.setText(alertBody);
	}
}
