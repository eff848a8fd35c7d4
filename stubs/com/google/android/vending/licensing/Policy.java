// Stand-in for the Play licensing library's Policy: how a LicenseChecker treats the server's answers.
package com.google.android.vending.licensing;

public interface Policy {
}
