/*
 * Turns a free-text query or a coordinate into WDTLocation results using the GeoNames web service.
 * doSearch picks a postal-code, airport-code or place-name query from the shape of the trimmed
 * text, and the reverse lookups build a nearby-postal-code query from a point. Requests go through
 * the base class, whose callbacks hand the response body to parseResponse, which walks the
 * returned array and builds each entry with buildLocationWithData. The shared mGpsCoords field
 * links the two paths: a reverse lookup stores its point so the first parsed result takes those
 * exact coordinates, while a text search resets it to the Double.MAX_VALUE marker so results keep
 * their own.
 */
package com.valteno.android.common.location;

import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.tiles.WDTGeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search using geonames.org
 *
 */
public class WDTGeoNamesLocationSearchProvider extends WDTLocationSearchProvider {

	/**
	 * The text queries limit results to the listed countries and to populated places, and maxRows
	 * caps a response at 20 entries.
	 */
	private static final String POSTALCODE_LOOKUP_FMT = "https://ws.geonames.net/postalCodeSearchJSON?maxRows=20&country=US&country=CA&country=PR&country=VI&country=GU&country=AW&country=BM&featureClass=P&placename=%s&username=%s&token=%s";
	private static final String PLACENAME_SEARCH_FMT = "https://ws.geonames.net/searchJSON?maxRows=20&q=%s&country=US&country=CA&country=PR&country=VI&country=GU&country=AW&country=BM&featureClass=P&username=%s&token=%s&style=FULL";
	/**
	 * maxRows=1 asks for only the nearest postal code, which becomes the single result of a
	 * reverse lookup.
	 */
	private static final String REVERSE_LOOKUP_FMT = "https://ws.geonames.net/findNearbyPostalCodesJSON?maxRows=1&lat=%f&lng=%f&username=%s&token=%s";
	/**
	 * Matches airport features by the query text, with no country filter.
	 */
	private static final String AIRPORTCODE_LOOKUP_FMT = "https://ws.geonames.net/searchJSON?maxRows=20&name_equals=%s&featureCode=AIRP&username=%s&token=%s&style=FULL";
	
	private final String mUsername;
	private final String mToken;
	
	
	public WDTGeoNamesLocationSearchProvider(WDTLocationSearchProviderListener inDelegate) {
		super(inDelegate);
		
		mUsername = "YOUR_GEONAMES_USERNAME";
		mToken = "YOUR_GEONAMES_TOKEN";
		
		// A Double.MAX_VALUE latitude means no requested point, which parseResponse tests before
		// overriding coordinates.
		mGpsCoords = new WDTGeoPoint(Double.MAX_VALUE, Double.MAX_VALUE);
	}
	
	public void doSearch(String inSearchString) {
		
		String urlString = null;

		// Reset so a text search never inherits the point of an earlier reverse lookup, which
		// would otherwise move its first result there.
		mGpsCoords = new WDTGeoPoint(Double.MAX_VALUE, Double.MAX_VALUE);
		
		try {
			final String trimmedSearchString = inSearchString.trim();
			final String escapedSearchString = URLEncoder.encode(trimmedSearchString, "UTF-8");
			// The test uses the trimmed text while the URL gets the encoded form. Example: "80301"
			// is all digits and goes to the postal-code query, "DEN" is three uppercase letters
			// and goes to the airport query, and "den" or "Denver" falls through to the place-name
			// search.
			if(isPostalCode(trimmedSearchString)) {
				urlString = String.format(POSTALCODE_LOOKUP_FMT, escapedSearchString, mUsername, mToken);
			} else if(isAirportCode(trimmedSearchString)) {
				urlString = String.format(AIRPORTCODE_LOOKUP_FMT, escapedSearchString, mUsername, mToken);
			} else {
				urlString = String.format(PLACENAME_SEARCH_FMT, escapedSearchString, mUsername, mToken);
			}
		} catch (UnsupportedEncodingException e) {
			// fail
		}
		
		asynchronousSearch(new WDTUrl("GET", urlString));
	}
	
	public void doReverseLookup(WDTGeoPoint inPoint) {
		mGpsCoords = inPoint;
		
		// Locale.US keeps a dot as the decimal separator in %f, so a device locale that uses
		// commas cannot corrupt the lat and lng parameters; 39.5 prints as 39.500000.
		String urlString = String.format(Locale.US, REVERSE_LOOKUP_FMT, inPoint.getLatitude(), inPoint.getLongitude(), mUsername, mToken);
		
		asynchronousSearch(new WDTUrl("GET", urlString));
	}
	
	/**
	 * Blocks until the response arrives and returns the first result, or null. It stores the
	 * point so the first result takes the requested coordinates.
	 */
	public WDTLocation doSynchronousReverseLookup(WDTGeoPoint inPoint) {
		mGpsCoords = inPoint;
		
		String urlString = String.format(Locale.US, REVERSE_LOOKUP_FMT, inPoint.getLatitude(), inPoint.getLongitude(), mUsername, mToken);
		
		WDTUrl url = new WDTUrl("GET", urlString);
		byte[] data = url.requestSynchronous();
		if(data == null) {
			return null;
		}

		// Parsed directly on the calling thread, so the listener is not told about this result.
		ArrayList<WDTLocation> results = parseResponse(new String(data));
		
		return results != null && results.size() > 0 ? results.get(0) : null;
	}
	
	/**
	 * Returns null for a null body, for a body that is not a JSON object, or for one without a
	 * geonames or postalCodes array. Otherwise it returns the locations built so far, so a
	 * JSONException part way through yields only the entries before the bad one.
	 */
	public ArrayList<WDTLocation> parseResponse(String inResponseString) {
		if(inResponseString == null) {
			return null;
		}
		
		ArrayList<WDTLocation> tempResults = null;
		
		JSONArray geonames = null;
		try {
			JSONObject dictionary = new JSONObject(inResponseString);
			if(dictionary != null) {
				// The search endpoints answer under geonames and the postal-code endpoints under
				// postalCodes.
				geonames = dictionary.optJSONArray("geonames");
				if(geonames == null) {
					geonames = dictionary.optJSONArray("postalCodes");	
				}
				
				if(geonames == null) {
					return null;
				}
			}
			
			final int gCount = geonames.length();
			tempResults = new ArrayList<WDTLocation>(gCount);
			// Zero-population entries are dropped only when there are several candidates, so a
			// lone match is never dropped for its population.
			final boolean gtOne = gCount > 1;
			
			for(int i = 0; i < gCount; i++) {
				JSONObject geoname = geonames.getJSONObject(i);
				WDTLocation location = buildLocationWithData(geoname, gtOne);
				
				if(location != null) {
					// "hijack" the gps search for a lat/lon flag
			        if(i == 0) {
			        	if(mGpsCoords.getLatitude() != Double.MAX_VALUE) {
			        		location.setLatitude((float)mGpsCoords.getLatitude());
			        		location.setLongitude((float)mGpsCoords.getLongitude());
			        	}
			        }

					tempResults.add(location);
				}
			}
		} catch (JSONException e) {
			
		}
		

		return tempResults;
	}
	
	/**
	 * Returns null when no name field is present, when the population filter drops the entry, or
	 * when lat or lng could not be read, because the new location then still holds the
	 * Float.MAX_VALUE coordinates from its constructor.
	 */
	private WDTLocation buildLocationWithData(JSONObject inLocationData, boolean inShouldStripZeroPopulationLocations) {
		WDTLocation newLoc = new WDTLocation();
		
		try {
			// The name falls back from toponymName to name to placeName, and the first non-empty
			// one wins.
			String cityName = inLocationData.optString("toponymName");
			
			if(WDTStringUtils.isEmpty(cityName)) {
				cityName = inLocationData.optString("name");
			}
			
			if(WDTStringUtils.isEmpty(cityName)) {
				cityName = inLocationData.optString("placeName");
			}
			
			if(WDTStringUtils.isEmpty(cityName)) {
				return null;
			}
			
			// Airports are exempt from the population filter, and an entry with no population
			// field is kept.
			if(inShouldStripZeroPopulationLocations && !inLocationData.optString("fcodeName").equals("airport")) {

				String popStr = inLocationData.optString("population");
				if(!WDTStringUtils.isEmpty(popStr)) {
					int population = Integer.valueOf(popStr);
					if(inShouldStripZeroPopulationLocations && population < 1) {
						return null;
					}
				}
			}
			
			String countryCd = inLocationData.optString("countryCode");
			
			// US entries are labelled with the state code, e.g. "Boulder, CO"; others use the
			// country name, then the name looked up from the code, then the bare code, e.g.
			// "Toronto, Canada" or "Toronto, CA".
			if(countryCd.equals("US")) {
				String stateAbbr = inLocationData.optString("adminCode1");
				newLoc.setName("" + cityName + ", " + stateAbbr);
			} else {
				String countryName = inLocationData.optString("countryName");
				
				if(WDTStringUtils.isEmpty(countryName)) {
					countryName = countryNameForCode(countryCd);
				}
				
				if(!WDTStringUtils.isEmpty(countryName)) {
					newLoc.setName("" + cityName + ", " + countryName);
				} else {
					newLoc.setName("" + cityName + ", " + countryCd);
				}
			}
			
			
			// postal code
			String postalCode = inLocationData.optString("postalCode");
			if(WDTStringUtils.isEmpty(postalCode)) {
				// Without a postalCode field, the zip comes from an alternate name whose lang is
				// post; if several match, the last one wins.
				JSONArray arrAltNames = inLocationData.optJSONArray("alternateNames");
				
				if(arrAltNames != null) {
					for(int i = 0; i < arrAltNames.length(); i++) {
						JSONObject dictNames = arrAltNames.getJSONObject(i);
						if(dictNames.optString("lang").equals("post")) {
							newLoc.setZip(dictNames.getString("name"));
						}
					}
				}
			} else {
				newLoc.setZip(inLocationData.getString("postalCode"));
			}
			
			// prepare for insertion
			float lat = Float.valueOf(inLocationData.getString("lat"));
			float lon = Float.valueOf(inLocationData.getString("lng"));
			// The tile name is derived from the parsed coordinates, so it matches the point stored
			// on the location.
			String tileId = WDTTileHelper.getTileNameForLatLon(lat, lon);
			
			newLoc.setCountryCode(countryCd);
			newLoc.setLatitude(lat);
			newLoc.setLongitude(lon);
			newLoc.setTileName(tileId);
		} catch (JSONException e) {
		}
		
		return (newLoc.getName().length() <= 0 || newLoc.getLatitude() == Float.MAX_VALUE || newLoc.getLongitude() == Float.MAX_VALUE) ? null : newLoc;
	}
	
}
