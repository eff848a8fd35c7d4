// Stand-in for the Play licensing library's LicenseCheckerCallback: the answer to a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    public void allow(int inReason);

    public void dontAllow(int inReason);

    public void applicationError(int inErrorCode);
}
