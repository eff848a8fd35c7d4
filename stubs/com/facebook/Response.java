// Stand-in for the Facebook SDK 3.x Response: a graph Request's answer, with no graph object when
// the request failed.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject mGraphObject;

    Response(GraphObject inGraphObject) {
        mGraphObject = inGraphObject;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }
}
