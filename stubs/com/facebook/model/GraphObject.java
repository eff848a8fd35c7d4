// Stand-in for the Facebook SDK 3.x GraphObject: the JSON object of a graph API answer.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

    private final JSONObject mInnerJSONObject;

    public GraphObject(JSONObject inJSONObject) {
        mInnerJSONObject = inJSONObject;
    }

    public JSONObject getInnerJSONObject() {
        return mInnerJSONObject;
    }
}
