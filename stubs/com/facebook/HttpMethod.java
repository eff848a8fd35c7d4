// Stand-in for the Facebook SDK 3.x HttpMethod: the HTTP method of a graph Request.
package com.facebook;

public enum HttpMethod {
    GET
}
