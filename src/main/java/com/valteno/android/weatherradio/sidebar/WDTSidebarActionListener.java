/*
 * Callbacks raised by WDTSidebarButton when the sidebar starts opening or closing.
 */
package com.valteno.android.weatherradio.sidebar;

public interface WDTSidebarActionListener {
	void onSidebarSlideOpen();
	void onSidebarSlideClosed();
}
