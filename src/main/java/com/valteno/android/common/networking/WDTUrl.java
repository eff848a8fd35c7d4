/*
 * Wraps one HTTP request built on HttpURLConnection: callers set the method, headers, parameters,
 * body and timeout, then run it in one of three ways. It can run synchronously, through an
 * AsyncTask that reports to a listener or callback, or as a Runnable on a thread of the caller's
 * choosing. Every path goes through performRequest, which builds the connection in initConnection,
 * uploads the body, reads the response and records the code, message and exception on the
 * instance. handleResult then turns that recorded state into a success or failure notification.
 * Parameters are folded into the URL or body the first time getUrlString runs, so the instance's
 * URL and body change as it executes.
 */
package com.valteno.android.common.networking;

import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.JsonObject;
import com.valteno.android.common.utils.WDTDispatchUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTStringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

public class WDTUrl implements Runnable {
	
	/**
	 * Notified by handleResult; through request(WDTUrlListener) this happens in onPostExecute, on
	 * the main thread.
	 */
	public static interface WDTUrlListener {
		public void urlTaskDidComplete(WDTUrl theTask, byte[] bytes);
		public void urlTaskDidFail(WDTUrl theTask);
	}
	
	/**
	 * Gets the same success or failure split as the listener; run() and followRedirect report only
	 * through this interface, and followRedirect always calls onSuccess with a null body.
	 */
	public static interface WDTUrlCallback {
		public void onSuccess(WDTUrl theTask, byte[] bytes);
		public void onFailure(WDTUrl theTask);
	}
	
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_HEAD = "HEAD";
	public static final String METHOD_PUT = "PUT";
	public static final String METHOD_DELETE = "DELETE";
	
	public static final int HTTP_OK = 200;
	public static final int HTTP_NOTFOUND = 404;
	
	/**
	 * Matches the -1 that InputStream.read returns at end of input.
	 */
	public static final int END_OF_STREAM = -1;
	
	private String mUrlString = null;
	private String mHttpMethod = METHOD_GET;
	private WDTUrlListener mListener;
	private boolean mUseCachesFlag = true;
	private long mLastModified = 0;
	@SuppressWarnings("unused")
	private String mLastModifiedString = null;
	private int mResponseCode = 0;
	private String mResponseMessage = null;
	private IOException mException = null;

	private HashMap<String, String> mRequestProperties;
	private HashMap<String, String> mParameters;
	/**
	 * In milliseconds and applied to both connect and read; a value of zero or less leaves the
	 * connection's defaults in place.
	 */
	private int mTimeout = 30*1000;
	
	private AsyncUrlTask mAsyncTask;
	private boolean mCancelled;
	private byte[] mBody;
	
	/**
	 * Shared by all instances and copied into the headers by the constructor, so setUserAgentName
	 * must run first; instances built before it get a null User-Agent entry.
	 */
	private static String sUserAgent;
	
    private int mId;
    private Object mTag;
	
	private WDTUrlCallback mCallback;
	
	public WDTUrl(String inHttpMethod, String inUrl) {
		this.mUrlString = inUrl;
		this.mParameters = new HashMap<String, String>();
		this.mRequestProperties = new HashMap<String, String>();
		this.mRequestProperties.put("User-Agent", sUserAgent);
		this.initHttpMethod(inHttpMethod);
	}
    
    public static void setUserAgentName(String inAgentName) {
        // For example, name "App" on model "X" running Android 10 (SDK 29) gives "Android App (X -
        // Android 10, SDK 29)".
        sUserAgent = "Android " + inAgentName + " (" + Build.MODEL + " - Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + ")";
        // This is static, so it changes redirect following for every HttpURLConnection in the
        // process, not just this class.
        HttpURLConnection.setFollowRedirects(true);
    }
    
    private void initHttpMethod(String inHttpMethod) {
        this.mHttpMethod = inHttpMethod;
        // Only DELETE and HEAD add a header here; because these go into mRequestProperties, a
        // later setRequestProperty with the same key replaces them.
        if (mHttpMethod.equals(METHOD_DELETE)) {
            mRequestProperties.put("Content-Type", "application/x-www-form-urlencoded");
        }
        else if (mHttpMethod.equals(METHOD_HEAD)) {
            mRequestProperties.put("Accept-Encoding", "*");
        }
    }
	
    public static boolean hasExtension(String s) {
        boolean r = false;
        URL url;
        try {
            url = new URL(s);
        } catch (MalformedURLException e) {
            return r;
        }
        String filePart = url.getFile();
        if (!filePart.equals("")) {
            File f = new File(filePart);
            String fileName = f.getName();
            final int idx = fileName.lastIndexOf(".");
            r = (idx >= 0);
        }
        return r;
    }
    
	@SuppressWarnings("unchecked")
	private String buildParameterString() {
		StringBuilder b = new StringBuilder();
		Set parameterSet = mParameters.entrySet();
		
		for (Iterator i = parameterSet.iterator(); i.hasNext(); ) {
			Map.Entry me = (Map.Entry)i.next();
			String key = (String)me.getKey();
			String urlString = (String)me.getValue();
			urlString = String.format("%s=%s&", key, urlString);
			b.append(urlString);
		}

		b.deleteCharAt(b.length()-1); // Delete trailing '&'.
		
		return b.toString();
	}
	
	public String getUrlString() {
		if (mParameters.size() > 0) {
			String paramString = buildParameterString();
			if (!mHttpMethod.equals(METHOD_POST)) {
				this.mUrlString = this.mUrlString.concat(this.mUrlString.contains("?") ? "&" : "?");
				this.mUrlString = this.mUrlString.concat(paramString);
            }
            else if (this.mBody == null) {
                setRequestBody(paramString.getBytes());
            }
			this.mParameters = new HashMap<String, String>();
		}

		return mUrlString;
	}
	
	@SuppressWarnings("unused")
	public int getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(int inCode) {
		mResponseCode = inCode;
	}

	@SuppressWarnings("unused")
	public String getResponseMessage() {
		return mResponseMessage;
	}

	public IOException getException() {
		return mException;
	}
	
	public void setException(IOException inExcept) {
	    mException = inExcept;
	}
	
	public void setRequestProperty(String inProperty, String inValue) {
		mRequestProperties.put(inProperty, inValue);
	}

	public String getRequestProperty(String inProperty) {
		return mRequestProperties.get(inProperty);
	}

	public void addParameter(String inParameter, String inValue) {
        // Name and value are both encoded here so buildParameterString can join them as they are;
        // an encoded name that repeats replaces the earlier value.
        String encodedParam = WDTStringUtils.encodeUTF8(inParameter);
        String encodedValue = WDTStringUtils.encodeUTF8(inValue);
		mParameters.put(encodedParam, encodedValue);
	}
	
    public void setResponseMessage(String inMessage) {
        mResponseMessage = inMessage;
    }

	@SuppressWarnings("unused")
    public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int inTimeoutMillis) {
		mTimeout = inTimeoutMillis;
	}
	
	public long getLastModified() {
		return mLastModified;
	}

	public void setLastModified(long inModDate) {
		mLastModified = inModDate;
	
		Date d = new Date(inModDate);
		mLastModifiedString = d.toString();
	}
	
	public void setUseCaches(boolean inUseCachesFlag) {
		mUseCachesFlag = inUseCachesFlag;
	}

	public void setId(int inId) {
	    mId = inId;
	}
	
	public int getId() {
	    return mId;
	}
	
	public void setTag(Object inTag) {
	    mTag = inTag;
	}
	
	public Object getTag() {
	    return mTag;
	}
	
	/**
	 * Runs on the calling thread and never calls handleResult, so no listener or callback is
	 * notified. It returns null on an I/O failure, and the caller reads getResponseCode and
	 * getException instead.
	 */
	public byte[] requestSynchronous() {
	    return performRequest();
	}
	
	/**
	 * Each call replaces mAsyncTask; the result reaches handleResult in onPostExecute.
	 */
	public void request(WDTUrlListener inListener) {
		mListener = inListener;
		
		// Initiate the asynchronous url task to retrieve bytes.
		mAsyncTask = new AsyncUrlTask();
		mAsyncTask.execute();
	}
	
	public void request(WDTUrlCallback inCallback) {
		mCallback = inCallback;
		
		// Initiate the asynchronous url task to retrieve bytes.
		mAsyncTask = new AsyncUrlTask();
		mAsyncTask.execute();
	}
	
	/**
	 * mCancelled is never reset, so handleResult drops any later result from this instance,
	 * including from run(). The task is cancelled with interruption allowed.
	 */
	public void cancel() {
		mCancelled = true;

		if (mAsyncTask != null) {
			mAsyncTask.cancel();
			mAsyncTask = null;
		}
	}
	
	public void setRequestBody(byte[] inBuffer) {
		this.mBody = inBuffer;
	}
	
	/**
	 * getBytes uses the platform's default charset.
	 */
	public void setRequestBody(String inString) {
	    byte[] data = inString.getBytes();
	    setRequestBody(data);
	}
	
	/**
	 * A null object leaves any earlier body in place.
	 */
	public void setRequestBody(JsonObject inMap) {
	    if (inMap != null) {
	        byte[] data = inMap.toString().getBytes();
	        setRequestBody(data);
	    }
	}
	
    /**
     * Sends a HEAD with instance redirects off, so a 301, 302 or 303 Location header replaces
     * mUrlString. It uses mUrlString directly, so pending parameters are not appended. Any other
     * status or an I/O error leaves the URL unchanged.
     */
    public void followRedirect(final WDTUrlCallback inCompletionBlock) {
    	
    	Runnable backgroundTask = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(mUrlString).openConnection();
					connection.setRequestMethod(METHOD_HEAD);
					connection.setInstanceFollowRedirects(false);
					connection.setRequestProperty("Accept-Encoding", "*");

					int responseCode = connection.getResponseCode();
					if(     responseCode == HttpURLConnection.HTTP_MOVED_TEMP
							|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
							|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
						String location = connection.getHeaderField("Location");
						if(location != null) {
							mUrlString = location;
						}
					}
				} catch (MalformedURLException e) {
					// Fall through
				} catch (IOException e) {
					// Fall through
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					// Posted from finally, so the completion runs whatever the outcome and callers
					// learn of a redirect only by reading the URL again.
					WDTDispatchUtils.mainThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							inCompletionBlock.onSuccess(WDTUrl.this, null);
						}
					});
				}
			}
		};
		
		new Thread(backgroundTask).start();
	}
	
	public void setRunnableCallback(WDTUrlCallback inCallback) {
	    this.mCallback = inCallback;
	}
	
    /**
     * Does nothing unless a callback was set, either by setRunnableCallback or
     * request(WDTUrlCallback). The callback fires on whatever thread runs this, not the main
     * thread.
     */
    @Override
    public void run() {
        if (this.mCallback != null) {
            byte[] result = performRequest();
            handleResult(result);
        }
    }
    
	/**
	 * mRunning blocks delivery in onPostExecute once cancel or onCancelled has run.
	 */
	class AsyncUrlTask extends AsyncTask<Void, Integer, byte[]> {
		
		private boolean mRunning;

		public AsyncUrlTask() {
			mRunning = true;
		}
		
		/**
		 * Performs the request in the background and returns the response body.
		 */
		protected byte[] doInBackground(Void... urlList) {
			return performRequest();
		}
		
		protected void onProgressUpdate(Integer... inProgress) {
			// Nothing to update
		}
		
		/**
		 * Notifies the listener with the retrieved bytes..
		 */
		protected void onPostExecute(byte[] inResult) {
			if (mRunning) {
				handleResult(inResult);
				// Clearing the reference means a later cancel() has no finished task to cancel,
				// though mCancelled is still set.
				mAsyncTask = null;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mRunning = false;
		}
		
		public void cancel() {
			super.cancel(true);
			mRunning = false;
		}
	}
	
	/**
	 * The status is recorded before the body is read, so an error status, for which
	 * getInputStream throws, keeps its code. If any step throws, the result stays null.
	 */
	private byte[] performRequest() {
        HttpURLConnection connection = null;
        byte[] result = null;
        try {
            // Set up the connection.
            connection = initConnection();
            
            // Upload message body.
            uploadMessageBody(connection);
            
            setResponseCode(connection.getResponseCode());
            // Read the response body.
            result = getUrlContent(connection);
            
            // Update properties.
            setLastModified(connection.getLastModified());
            setResponseCode(connection.getResponseCode());
            setResponseMessage(connection.getResponseMessage());
        }
        catch (IOException except) {
            setException(except);
            setResponseMessage(except.getMessage());
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
	
    /**
     * Calls getUrlString, so parameters are merged into the URL or body at this point.
     * Fixed-length streaming mode needs the body length before connecting.
     */
    private HttpURLConnection initConnection() throws IOException {
        URL url = new URL(getUrlString());
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        connection.setRequestMethod(mHttpMethod);
        connection.setUseCaches(mUseCachesFlag);
        if (mBody != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(mBody.length);
        }
        for (Map.Entry<String, String> entry : mRequestProperties.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            connection.setRequestProperty(key, value);
        }
        if (mTimeout > 0) {
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
        }
        return connection;
    }
    
    /**
     * Getting the output stream starts the connection and sends the headers. The stream is flushed
     * and not closed.
     */
    private void uploadMessageBody(HttpURLConnection inConnection) throws IOException
    {
        if (mBody != null)
        {
            OutputStream connectOut = inConnection.getOutputStream();
            OutputStream out = new BufferedOutputStream(connectOut, mBody.length);
            out.write(mBody, 0, mBody.length);
            out.flush();
        }
    }
    
	/**
	 * For example, a 1300-byte body arrives in reads of at most 512 bytes, such as 512, 512 and
	 * 276. The buffer grows past its initial capacity of 50 as bytes are appended.
	 */
	private byte[] getUrlContent(HttpURLConnection inConnection) throws IOException
	{
		inConnection.connect();
		
		InputStream in = inConnection.getInputStream();
		BufferedInputStream bin = new BufferedInputStream(in);
		ByteArrayBuffer buffer = new ByteArrayBuffer(50);
		int length;
		byte[] temp = new byte[512];
	
		while ((length = bin.read(temp)) != END_OF_STREAM)
		{
			buffer.append(temp, 0, length);
		}
		
		return buffer.toByteArray();
	}

	/**
	 * Success needs status 200 or 201, no recorded exception and a non-null body, so other 2xx
	 * codes such as 204 count as failures. A 201 with an empty body is a success, because the
	 * result is then an empty array rather than null. When both a listener and a callback are set,
	 * both are notified.
	 */
	private void handleResult(byte[] inResult) {
		if (mCancelled) {
			WDTLog.log("WDTUrl - cancelled " + mUrlString);
			return;
		}

		boolean statusCodeFlag = false;
		statusCodeFlag = (mResponseCode == HTTP_OK) ||
		                 (mResponseCode == HttpURLConnection.HTTP_CREATED);
		boolean successFlag = ((mException == null) && statusCodeFlag && (inResult != null));
		
		if (mListener != null)
		{
			if (successFlag) {
				mListener.urlTaskDidComplete(this, inResult);
			} else {
				mListener.urlTaskDidFail(this);
			}
		}

		if (mCallback != null)
        {
            if (successFlag) {
                mCallback.onSuccess(this, inResult);
            } else {
                mCallback.onFailure(this);
            }
        }
	}
	
}
