package com.valteno.android.weatherradio.tiles;

import com.google.android.maps.MapView;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.WDTUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WDTTileServer {

	private static WDTTileServer sInstance;
	
	private LinkedBlockingQueue<Runnable> mJobQueue = null;
	private ThreadPoolExecutor mExecutor = null;
	private boolean mCacheUrlRequests = true;
	
	private WDTTileServer() {
		
		mJobQueue = new LinkedBlockingQueue<Runnable>();
		// Three fixed threads over an unbounded queue. At most three fetches run at once, and the
		// rest wait in mJobQueue, where submitJobs can prune them.
		mExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, mJobQueue);
	}
	
	public static synchronized WDTTileServer getInstance() {
		
		if(sInstance == null)
			sInstance = new WDTTileServer();
		
		return WDTTileServer.sInstance;
	}
	
	/**
	 * Provide a set of requests to the queue to be looked up by threads in the thread
	 * pool executor. Requests already stored in the cache are dropped. Queued requests
	 * that are not among the new requests are removed from the queue. Requests already
	 * in the queue are not submitted again.
	 * 
	 * @param inRequests
	 * @param inLayerName
	 * @param inLayerStyle
	 */
	public void submitJobs(ArrayList<WDTTileRequest> inRequests, String inLayerName, String inLayerStyle) {

		if((inRequests == null) || (inRequests.size() == 0))
			return;
		
		/** Boil the requests down to the ones not cached and prune stale queued jobs. */
		ArrayList<WDTTileRequest> newRequests = removedCachedRequests(inRequests, inLayerName, inLayerStyle);
		// Pruning happens before submitting, so queued jobs for tiles no longer wanted are
		// dropped. Jobs already running are not affected.
		removeOldQueuedRequests(newRequests);
		
		/** Submit the modded job list to the queue. */
		for(WDTTileRequest request : newRequests) {
			
			TileFetcher fetcher = new TileFetcher(request);
			
			// Matches by tile, layers and style, not time, so a queued fetch for the same tile at
			// other frame times blocks this one.
			if(!mJobQueue.contains(fetcher))
				mExecutor.execute(fetcher);
		}
	}
	
	/**
	 * Reduces the list of requests by checking against the cache and
	 * removing anything that was in the cache and appears in the list
	 * requests.
	 * @param inRequests
	 * @param inLayerName
	 * @param inLayerStyle
	 */
	private ArrayList<WDTTileRequest> removedCachedRequests(ArrayList<WDTTileRequest> inRequests, String inLayerName, String inLayerStyle) {
		
		ArrayList<WDTTileRequest> newRequests = new ArrayList<WDTTileRequest>();
		
		for(int i = 0; i < inRequests.size(); i++) {
			
			int x = inRequests.get(i).getX();
			int y = inRequests.get(i).getY();
			int zoom = inRequests.get(i).getZoom();
			// Only x, y, zoom and time stamps come from the incoming request. Its own layers and
			// styles are replaced.
			WDTTileRequest tileRequest = new WDTTileRequest(x, y, zoom, inLayerName, inLayerStyle, inRequests.get(i).getTimeStamps());
			
			/*
			 * A new request is built each time with the given layer name and
			 * style, and is kept only if it is not already cached.
			 */
			if(!WDTTileCache.checkCache(tileRequest)) {
				newRequests.add(tileRequest);
			}
		}
		
		return newRequests;
	}
	
	/**
	 * Removes old queued request by comparing to request that we will be submitting.
	 * @param inNewRequests
	 */
	private void removeOldQueuedRequests(ArrayList<WDTTileRequest> inNewRequests) {
		
		Iterator<Runnable> iter = mJobQueue.iterator();
		
		while(iter.hasNext()) {
			// The cast holds because only TileFetcher objects are handed to the executor.
			TileFetcher fetcher = (TileFetcher)iter.next();
			
			if(!inNewRequests.contains(fetcher.getTileRequest())) {
				// The LinkedBlockingQueue iterator is weakly consistent, so removing through the
				// queue during iteration does not throw.
				mJobQueue.remove(fetcher);
			}
		}
	}
	
	public void setUrlRequestCaching(boolean inUseCaches) {
		
		mCacheUrlRequests = inUseCaches;
	}
	
	class TileFetcher implements Runnable {
		
		WDTTileRequest mTileRequest;
		
		public TileFetcher(WDTTileRequest inTileRequest) {
			
			mTileRequest = inTileRequest;
		}
		
		WDTTileRequest getTileRequest() {
			
			return mTileRequest;
		}
		
		@Override
		public void run() {
			
			// Checks the cache again because another fetcher may have stored this tile while this
			// one waited in the queue.
			if(!WDTTileCache.checkCache(mTileRequest)) {
				
				WDTUrl url = new WDTUrl("GET", mTileRequest.getUrl());
				// Read when the job runs, so setUrlRequestCaching affects jobs that have not
				// started yet.
				url.setUseCaches(mCacheUrlRequests);
				
				byte[] data = url.requestSynchronous();
				
				// A null response caches nothing and triggers no redraw. The tile is fetched again
				// on a later submit.
				if(data != null) {
					
					WDTTileCache.cache(mTileRequest, data);
				
					MapView mapView = WDTBaseApplication.getInstance().getMapView();
					
					/** Map could very well be gone, check for null. */
					if(mapView != null)
						mapView.postInvalidate();
				}
			}
		}
		
		@Override
		public boolean equals(final Object obj) {
			
			boolean retVal = false;
			if(this == obj) {
				retVal = true;
			}
			else if(!(obj instanceof TileFetcher)) {
				retVal = false;
			}
			else {
				final TileFetcher other = (TileFetcher)obj;
				retVal = mTileRequest.equals(other.mTileRequest);
			}
			
			return retVal;
		}
	}
}
