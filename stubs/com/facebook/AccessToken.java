// Stand-in for the Facebook SDK 3.x AccessToken: a graph API token the app stored earlier, or the
// stand-in sign-in's own.
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {

    private final String mToken;

    private AccessToken(String inToken) {
        mToken = inToken;
    }

    /** The app passes only the token; expiry, refresh time, source and permissions are unused. */
    public static AccessToken createFromExistingAccessToken(String inToken, Date inExpires,
            Date inLastRefresh, Object inSource, List<String> inPermissions) {
        return new AccessToken(inToken);
    }

    String getToken() {
        return mToken;
    }
}
