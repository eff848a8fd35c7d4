/*
 * Downloads an RSS feed on a background AsyncTask and turns it into a list of records with
 * Android's SAX element listeners, then hands the list to a listener. The constructor turns the
 * string into a URL; parse() starts a fresh DownloadRss, whose doInBackground opens the stream and
 * runs the SAX parse, and whose onPostExecute passes the list to the listener on the main thread.
 * While parsing, all element listeners write into one shared mutable record, which the item end
 * listener copies into the result list and then clears. parse() must be called before
 * cancelParsing(), since mTask is assigned only there.
 */
package com.valteno.android.common.rss;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.Html;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WDTRSSFeedParser {
	/**
	 * Root element name given to RootElement; the channel and item paths are resolved beneath it.
	 */
	static final String RSS = "rss";

	private WDTRSSFeedParserListener mListener;
	private String mFeedUrlString;
	private URL mFeedUrl;

	/**
	 * Task of the latest parse() call; each call replaces it, so cancelParsing() reaches only the
	 * most recent download.
	 */
	AsyncTask<Void, Integer, List<WDTRSSFeedRecord>> mTask;

	/**
	 * A malformed URL string is only logged and leaves mFeedUrl null, so a later parse() opens no
	 * stream and the listener gets an empty list instead of an error callback.
	 */
	public WDTRSSFeedParser(String inUrlString, WDTRSSFeedParserListener inListener) {
		mListener = inListener;
		mFeedUrlString = inUrlString;

		try {
			mFeedUrl = new URL(mFeedUrlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void parse() {
		mTask = new DownloadRss();
		mTask.execute();
	}

	/**
	 * Passing true lets the running download be interrupted; a cancelled AsyncTask skips
	 * onPostExecute, so the listener gets no records from that run.
	 */
	public void cancelParsing() {
		mTask.cancel(true);
	}

	/**
	 * Asynchronous task to download and parse the RSS feed.
	 */
	private class DownloadRss extends AsyncTask<Void, Integer, List<WDTRSSFeedRecord>> {

		/**
		 * Returns null when the URL was malformed or the connection cannot be opened; the caller
		 * treats null as nothing to parse.
		 */
		private InputStream getInputStream() {
			InputStream inputStream;

			// Get entire RSS XML feed for reading
			inputStream = null;
			if (mFeedUrl == null) {
				return null;
			}
			try {
				inputStream = mFeedUrl.openConnection().getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return inputStream;
		}

		/**
		 * Returns the url attribute only for video media, else null. The medium attribute decides,
		 * and type is consulted only when medium is missing; the test matches "video" anywhere,
		 * ignoring case. Example: medium "video" returns the URL; no medium with type "video/mp4"
		 * returns it; medium "image" with type "video/mp4" returns null because medium wins.
		 */
		private String getMediaVideoUrl(Attributes attributes) {
			String urlString;
			String mediaMedium;

			urlString = attributes.getValue("url");
			mediaMedium = attributes.getValue("medium");

			if (mediaMedium == null) {
				mediaMedium = attributes.getValue("type");
			}			

			// Check that 'medium' is present (likely the case) and filter for Video type
			if (urlString != null && mediaMedium != null && (mediaMedium.toLowerCase().startsWith("video") || 
					mediaMedium.toLowerCase().contains("video"))) {
			} else {
				urlString = null;
			}

			return urlString;
		}

		/**
		 * A single mutable record collects the current item and is copied into the list at each
		 * </item>, then cleared, so the next item keeps nothing of it.
		 */
		private List<WDTRSSFeedRecord> parse() {
			final WDTRSSFeedRecord currentRecord = new WDTRSSFeedRecord();
			RootElement root = new RootElement(RSS);
			final List<WDTRSSFeedRecord> messages = new ArrayList<WDTRSSFeedRecord>();
			Element channel, item; 
			InputStream inputStream;

			// Setup root and child elements for parsing
			channel = root.getChild(WDTRSSFeedRecord.CHANNEL);
			item = channel.getChild(WDTRSSFeedRecord.ITEM);

			// Fires after the listeners of all the item's children, so the copy holds the whole
			// item.
			item.setEndElementListener(new EndElementListener() {
				public void end() {
					// Copy first, then clear the record so the next item's media:group can claim its
					// first video again.
					messages.add(currentRecord.copy());

					currentRecord.reset();
					currentRecord.setMediaUrl(null);
					currentRecord.setMediaSize(0);
					currentRecord.setMediaType(null);
					currentRecord.setMediaGroupVideoUrlSet(false);
				}
			});

			item.getChild(WDTRSSFeedRecord.TITLE).setEndTextElementListener(new EndTextElementListener(){
				public void end(String body) {
					currentRecord.setTitle(body);
				}
			});

			// Takes the link from an href attribute at the start tag and lets non-empty element
			// text override it, so both the attribute form and the text form give a link.
			item.getChild(WDTRSSFeedRecord.LINK).setTextElementListener(new TextElementListener() {
				public void start(Attributes atts) {
					String link = atts.getValue("href");
					if (link != null)
						currentRecord.setLink(link);
					
				}
				public void end(String body) {
					if(body != null && !body.equals("")){
						currentRecord.setLink(body);
					}			
				}
			});

			item.getChild(WDTRSSFeedRecord.DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					if(body != null){

						// Html.fromHtml renders the markup to text, the regexes turn any listed
						// tags still present into spaces, and newlines, non-breaking spaces and
						// object replacement characters become spaces. The last replaceAll makes a
						// single pass over pairs of spaces, so four spaces become two, not one.
						String desc = Html.fromHtml(body).toString()
								.replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?/>", " ")
								.replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?>", " ")
								.replaceAll("</(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span)>", " ")
								.replace('\n', ' ').replace('\u00A0',' ').replace('\uFFFC',' ').replaceAll("  ", " ").trim();

						currentRecord.setDescription(desc);
					}else{
						// A missing body yields an empty description rather than null.
						currentRecord.setDescription("");
					}
				}
			});

			// setDate keeps its previous value (null after reset) when the text does not match the
			// record's date pattern, so an unparsable pubDate is dropped without notice.
			item.getChild(WDTRSSFeedRecord.PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentRecord.setDate(body);
				}
			});

			// Video url from the item's enclosure
			item.getChild(WDTRSSFeedRecord.ENCLOSURE).setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					String urlString = getMediaVideoUrl(attributes);

					if (urlString != null) {
						currentRecord.setMediaUrl(urlString);
					}
				}
			});

			// Parse thumbnail image url
			item.getChild(WDTRSSFeedRecord.MEDIA_NAMESPACE, WDTRSSFeedRecord.MEDIA_THUMBNAIL).setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					currentRecord.setThumbnailUrl(attributes.getValue("url"));
				}
			});

			// Parse video mediaUrl + fileSize (in bytes) for files <channel><item><media:group><media:content> 
			item.getChild(WDTRSSFeedRecord.MEDIA_NAMESPACE, WDTRSSFeedRecord.MEDIA_GROUP).getChild(WDTRSSFeedRecord.MEDIA_NAMESPACE, WDTRSSFeedRecord.MEDIA_CONTENT).setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					if (currentRecord.isMediaGroupVideoUrlSet() == false) {
						final String fileSizeSt = attributes.getValue(WDTRSSFeedRecord.FILE_SIZE);
						int mediaSize;
						String videoUrl;

						if (fileSizeSt == null) {
							mediaSize = 0;
						} else {
							mediaSize = Integer.parseInt(fileSizeSt);
						}
						videoUrl = getMediaVideoUrl(attributes);				

						//if urlString is not null and contains video in the 'medium' field
						if (videoUrl != null) {
							currentRecord.setMediaUrl(videoUrl);
							currentRecord.setMediaSize(mediaSize);
							currentRecord.setMediaGroupVideoUrlSet(true);
						}
					}
				} 
			});

			// Parse other 'content' mediaUrl + fileSize (in bytes) for files <channel><item> 
			item.getChild(WDTRSSFeedRecord.MEDIA_NAMESPACE, WDTRSSFeedRecord.MEDIA_CONTENT).setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					String url = attributes.getValue("url");
					String type = attributes.getValue("medium");

					if(type == null){
						type = attributes.getValue(WDTRSSFeedRecord.MEDIA_TYPE);
					}

					if (url != null && type != null) {
						// Determine if this is video or image content
						if (type.toLowerCase().startsWith("image")) {
							currentRecord.setMediaUrlForImage(url);
						} else if (type.toLowerCase().startsWith("video")) {
							final String videoUrl = getMediaVideoUrl(attributes);
							final String fileSizeSt = attributes.getValue(WDTRSSFeedRecord.FILE_SIZE);
							int mediaSize;						

							if (fileSizeSt == null) {
								mediaSize = 0;
							} else {
								mediaSize = Integer.parseInt(fileSizeSt);
							}							

							// Check that a non-null video URL is available
							if (videoUrl != null) {
								currentRecord.setMediaUrl(videoUrl);
								currentRecord.setMediaSize(mediaSize);
							}
						}
					}
				} 
			});

			// Parse wdt animation
			item.getChild(WDTRSSFeedRecord.ANIMATION_NAMESPACE, WDTRSSFeedRecord.WDT_ANIMATION).setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					final int width = Integer.parseInt(attributes.getValue("width"));
					final int height = Integer.parseInt(attributes.getValue("height"));
					final int cycles = Integer.parseInt(attributes.getValue("cycles"));
					final float frameDuration = Float.parseFloat(attributes.getValue("frameDuration"));
					final float pauseDuration = Float.parseFloat(attributes.getValue("pauseDuration"));
					
					currentRecord.setAnimation(width, height, cycles, frameDuration, pauseDuration);
				}
			});

			// Parse wdt animation frames
			item.getChild(WDTRSSFeedRecord.ANIMATION_NAMESPACE, WDTRSSFeedRecord.WDT_ANIMATION).getChild(WDTRSSFeedRecord.ANIMATION_NAMESPACE, WDTRSSFeedRecord.WDT_ANIMATION_FRAME).setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					final String url = attributes.getValue("url");
					currentRecord.setAnimationFrame(url);
				} 
			});

			// Get input stream for, and begin parsing, RSS data
			inputStream = getInputStream();
			if (inputStream != null) {
				try {
				    Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("WDTRssFeedParser", e.toString());
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Empty when the URL was bad, the stream could not be opened or the feed has no items.
			return messages;
		}

		@Override
		protected List<WDTRSSFeedRecord> doInBackground(Void... urls) {
			return parse();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(List<WDTRSSFeedRecord> result) {
			// Runs on the main thread; failures reach the listener only as an empty or shortened
			// list.
			mListener.onRssFeedParsed(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
