/*
 * Callback for a frame-times fetch: receives each layer's time list plus a most-recent list, or a
 * failure signal.
 */
package com.valteno.android.weatherradio.tasks;

import java.util.ArrayList;
import java.util.HashMap;

public interface WDTFrameTimesListener {
	public void frameTimesTaskDidComplete(HashMap<String, ArrayList<String>> inFrameTime);
	public void frameTimesTaskDidFail();
}
