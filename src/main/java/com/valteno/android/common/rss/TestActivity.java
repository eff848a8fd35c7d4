/*
 * Demonstrates the feed parser: onCreate starts parsing a fixed feed URL, and the callback logs
 * each parsed record's title and media URL.
 */
package com.valteno.android.common.rss;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class TestActivity extends Activity implements WDTRSSFeedParserListener {

	public void onCreate(Bundle inBundle) {
		super.onCreate(inBundle);

		WDTRSSFeedParser feedParser;

		// Demo code for RSS feed parsing.
		feedParser = new WDTRSSFeedParser("http://cdn.example/feeds?id=6650536&t=rss&app=wx&ptnr=wxApp", this);
		// Returns at once; the records arrive later in onRssFeedParsed on the main thread.
		feedParser.parse();
	}

	public void onRssFeedParsed(List<WDTRSSFeedRecord> inRecords) {
		// Demo code for parsed RSS feed results.
		for (WDTRSSFeedRecord rec : inRecords) {
			Log.d("TestActivity", "- " + rec.getTitle());
			Log.d("TestActivity", "- " + rec.getMediaUrl());
		}
	}

	public void onRssFeedParseError(String inError) {
	}
}
