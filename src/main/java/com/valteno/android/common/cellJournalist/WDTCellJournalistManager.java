/*
 * Singleton that downloads an Atom feed from a configured URL, turns each entry into a feed
 * record, and hands the list to its Observers. start() schedules ReloadData on a Timer to run at
 * once and then every sRefreshTime milliseconds. Each run calls refreshData and parse on the timer
 * thread. parse builds android.sax listeners that fill one shared scratch record and copy it into
 * a new list as each entry ends. setFeedUrl must be called before start() or refreshData(),
 * because parse builds its URL from mFeedUrl.
 */
package com.valteno.android.common.cellJournalist;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.Attributes;

public class WDTCellJournalistManager extends Observable {

	// Atom namespace of the feed
	private static final String sAtomSpaceUrl = "http://www.w3.org/2005/Atom";
	
	// private static values for the class.
	private static WDTCellJournalistManager sCellJournalistManager;
	/**
	 * Period between scheduled reloads, passed to Timer.schedule in start().
	 */
	private static long sRefreshTime = WDTDateUtils.MILLIS_PER_MINUTE * 15;
	
	// private member values
	private ArrayList<WDTCellJournalistFeedRecord> mData = new ArrayList<WDTCellJournalistFeedRecord>();
	private String mVendorId;
	private String mPartitionId;
	private String mFeedUrl;
	/**
	 * Read from a string resource when getInstance() first creates the instance; no setter changes
	 * it afterwards.
	 */
	private String mUploadUrl;
	
	// public getters and setters
	public String getVendorId() {
		return mVendorId;
	}
	
	public String getUploadUrl() {
		return mUploadUrl;
	}
	
	public String getPartitionId() {
		return mPartitionId;
	}
	
	public void setVendorId(String inVendorId) {
		mVendorId = inVendorId;
	}
	
	public void setFeedUrl(String inFeedUrl) {
		mFeedUrl = inFeedUrl;
	}
	
	public void setPartitionId(String inPartitionId) {
		mPartitionId = inPartitionId;
	}
	
	private WDTCellJournalistManager() {
		// Keeping with the singleton model to only allow one instance of this manager.
	}
	
	/**
	 * Creates the instance on first use and loads the upload URL at that time. Vendor, partition
	 * and feed URL stay null until their setters are called.
	 */
	public static WDTCellJournalistManager getInstance() {
		if(null == sCellJournalistManager) {
			sCellJournalistManager = new WDTCellJournalistManager();
			sCellJournalistManager.mUploadUrl = WDTResourceUtils.getStringById(R.string.celljournalistUploadUrl);
		}
		
		return sCellJournalistManager;
	}
	
	/**
	 * The next getInstance() builds a fresh manager with an empty list and no feed URL. A timer
	 * started on the old instance keeps running unless stop() was called on it first.
	 */
	public static void reset() {
		sCellJournalistManager = null;
	}
	
	/**
	 * This is a shallow clone, so the records are shared with mData. parse replaces mData with a
	 * new list instead of changing it, so a returned copy behaves as a snapshot of one load.
	 */
	public ArrayList<WDTCellJournalistFeedRecord> copyData() {
		return (ArrayList<WDTCellJournalistFeedRecord>)mData.clone();
	}
	
	/**
	 * Assigned only in start(), so stop() needs an earlier start().
	 */
	Timer mReloadTimer;
	
	public void start() {
		mReloadTimer = new Timer();
		// A delay of 0 makes the first load run right away, on the Timer's background thread.
		mReloadTimer.schedule(new ReloadData(), 0, sRefreshTime);
	}
	
	public void stop() {
		// A cancelled Timer cannot be rescheduled, which is why start() creates a new one each
		// time.
		mReloadTimer.cancel();
	}
	
	public void refreshData() {
		parse(mFeedUrl);
	}
	
	private void parse(String inUrl) {
		URL u;
		// A fresh list for each parse, so a failed parse never touches the list that callers
		// already hold.
		final ArrayList<WDTCellJournalistFeedRecord> data = new ArrayList<WDTCellJournalistFeedRecord>();

		try {
			u = new URL(inUrl);
			// One scratch record is shared by all listeners. The child listeners fill it, and the
			// entry's end listener copies it out and clears it.
			final WDTCellJournalistFeedRecord currentRecord = new WDTCellJournalistFeedRecord();

			RootElement root = new RootElement(sAtomSpaceUrl, "feed");
			Element item = root.getChild(sAtomSpaceUrl, "entry");

			item.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// The record is copied before it is reset. Adding currentRecord itself would
					// put the same object in the list for every entry.
					data.add(currentRecord.copy());
					currentRecord.reset();
				}
			});

			// For extracting out the entry title
			item.getChild(sAtomSpaceUrl, "title").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							currentRecord.setTitle(body);
						}
					});

			// For extracting out the authors name
			item.getChild(sAtomSpaceUrl, "author")
					.getChild(sAtomSpaceUrl, "name")
					.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							currentRecord.setAuthorName(body);
						}
					});

			// For extracting out the authors uri
			item.getChild(sAtomSpaceUrl, "author")
					.getChild(sAtomSpaceUrl, "uri")
					.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							currentRecord.setAuthorUrlString(body);
						}
					});

			// For extracting out the date it was published
			item.getChild(sAtomSpaceUrl, "published")
					.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							currentRecord.setPublishedDate(body);
						}
					});

			// For extracting out the date it was updated
			item.getChild(sAtomSpaceUrl, "updated")
					.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							currentRecord.setUpdatedDate(body);
						}
					});

			// For extracting the link details
			item.getChild(sAtomSpaceUrl, "link").setStartElementListener(
					new StartElementListener() {
						@Override
						public void start(Attributes attributes) {
							// Only the four listed type values are stored. A link with no type
							// attribute, or with any other type, is ignored, and href may be null.
							String type = attributes.getValue("type");
							String href = attributes.getValue("href");

							if (null != type) {
								if (type.equalsIgnoreCase("original")) {
									currentRecord.setImageOriginalUrlString(href);
								} else if (type.equalsIgnoreCase("thumbnail")) {
									currentRecord.setImageThumbnailUrlString(href);
								} else if (type.equalsIgnoreCase("primaryimage")) {
									currentRecord.setImagePrimaryUrlString(href);
								} else if (type.equalsIgnoreCase("video")) {
									currentRecord.setVideoUrlString(href);
								}
							}
						}
					});

			InputStream is = null;
			try {
				is = u.openConnection().getInputStream();
				// The listeners above run synchronously inside this call, in document order.
				Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());

				// This is reached only if the whole parse succeeds. On any IO or parse exception,
				// the entries gathered so far are dropped and the previous list stays.
				mData = data;
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			
			// Without setChanged, notifyObservers does nothing. This runs after every attempt with
			// a valid URL, even a failed one, and passes the current mData, which may be the old
			// list.
			this.setChanged();
			notifyObservers(mData);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Runs on the Timer's thread, so Observers are notified from that thread and not from the UI
     * thread.
     */
    public class ReloadData extends TimerTask {
        @Override
        public void run() {
        	refreshData();
        }
    }
}
