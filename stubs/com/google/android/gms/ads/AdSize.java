// Stand-in for Google Play services' AdSize: the banner size an ad view asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
