/*
 * Gives callers a list of locations through one method.
 */
package com.valteno.android.common.location;

import java.util.ArrayList;

public interface WDTLocationListProvider {
	ArrayList<WDTLocation> getLocations();
}
