// Stand-in for the Play licensing library's ServerManagedPolicy. There is no licence server here,
// so there are no answers to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context inContext, Obfuscator inObfuscator) {
    }
}
