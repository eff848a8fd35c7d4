// Stand-in for the Facebook SDK 3.x SessionState: where a Session stands.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}
