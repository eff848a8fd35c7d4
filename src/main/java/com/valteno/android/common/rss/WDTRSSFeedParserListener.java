/*
 * Callbacks through which the feed parser delivers parsed records or an error.
 */
package com.valteno.android.common.rss;

import java.util.List;

public interface WDTRSSFeedParserListener {
	public void onRssFeedParsed(List<WDTRSSFeedRecord> inRecords);
	public void onRssFeedParseError(String inError);
}
