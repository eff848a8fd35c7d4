/*
 * Receives a provider's parsed locations when a search finishes, or its error message when the
 * request fails.
 */
package com.valteno.android.common.location;

import java.util.ArrayList;

public interface WDTLocationSearchProviderListener {
	void locationSearchDidComplete(WDTLocationSearchProvider inProvider, ArrayList<WDTLocation> inResults);
	void locationSearchDidFail(WDTLocationSearchProvider inProvider, String inErrorMessage);
}
