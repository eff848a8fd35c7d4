// Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs a Request off the main thread and hands
// its Response to the request's callback on the main thread.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

    private final Request mRequest;

    public RequestAsyncTask(Request inRequest) {
        mRequest = inRequest;
    }

    @Override
    protected Response doInBackground(Void... inParams) {
        return mRequest.executeAndWait();
    }

    @Override
    protected void onPostExecute(Response inResponse) {
        mRequest.getCallback().onCompleted(inResponse);
    }
}
