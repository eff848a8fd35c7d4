/*
 * Chooses the server endpoint URLs once, at class load, taking the production or beta variant
 * according to WDTBuildInfo.PRODUCTION_URLS.
 */
package com.valteno.android.common.networking;

import com.valteno.android.common.utils.WDTBuildInfo;

public class WDTUrlConstants {

	private static final String kWDTMASProductionJavaURL = "http://radio.example/MAS_ANDROID/mas_android";
	private static final String kWDTMASBETAJavaURL = "http://beta.example:8080/MAS_ANDROID/mas_android";
	
	public static final String WDTMASJavaURL = WDTBuildInfo.PRODUCTION_URLS ? kWDTMASProductionJavaURL : kWDTMASBETAJavaURL;
	
	/**
	 * The %s must be filled in, for instance with String.format, before the string is a usable
	 * URL.
	 */
	private static final String kWDTMASProductionSpcOutlookURL = "http://content.example/dataservices/mobile/KWNS/SWODY%s_latest.txt";
	private static final String kWDTMASBETASpcOutlookURL = "http://content.example/dataservices/mobile/KWNS/SWODY%s_latest.txt";
	
	public static final String WDTMASSpcOutlookURL = WDTBuildInfo.PRODUCTION_URLS ? kWDTMASProductionSpcOutlookURL : kWDTMASBETASpcOutlookURL;
}
