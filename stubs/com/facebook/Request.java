// Stand-in for the Facebook SDK 3.x Request: GETs a graph path from the graph API with the
// session's access token and hands back the JSON object it answers.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    private static final String GRAPH_URL = "https://graph.facebook.com/";

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        public void onCompleted(Response inResponse);
    }

    public Request(Session inSession, String inGraphPath, Bundle inParameters, HttpMethod inHttpMethod, Callback inCallback) {
        mSession = inSession;
        mGraphPath = inGraphPath;
        mParameters = inParameters;
        mHttpMethod = inHttpMethod;
        mCallback = inCallback;
    }

    Callback getCallback() {
        return mCallback;
    }

    /** Runs the request on this thread; an answer that fails or is not a JSON object has no graph object. */
    Response executeAndWait() {
        try {
            StringBuilder url = new StringBuilder(GRAPH_URL).append(mGraphPath).append('?');
            for (String key : mParameters.keySet()) {
                url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(mParameters.get(key)), "UTF-8")).append('&');
            }
            AccessToken token = (mSession != null) ? mSession.getAccessToken() : null;
            if (token != null) {
                url.append("access_token=").append(URLEncoder.encode(token.getToken(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(mHttpMethod.name());
            try {
                // An error status gives only a Response with no graph object, unlike the SDK,
                // whose Response also carries a FacebookRequestError describing the failure.
                if (connection.getResponseCode() >= 400) {
                    return new Response(null);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
                return new Response(new GraphObject(new JSONObject(body.toString("UTF-8"))));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.w("Request", "Graph request for " + mGraphPath + " failed: " + e);
            return new Response(null);
        }
    }
}
