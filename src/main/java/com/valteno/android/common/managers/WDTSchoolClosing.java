/*
 * Immutable name/status pair produced by WDTSchoolClosingsManager, with equality and hashing based
 * on the name alone.
 */
package com.valteno.android.common.managers;

/**
 * Model for a school closing record.
 *
 */
public class WDTSchoolClosing {

	private String mName;
	private String mStatus;
	
	public WDTSchoolClosing(String inName, String inStatus) {
		mName = inName;
		mStatus = inStatus;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getStatus() {
		return mStatus;
	}
	
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WDTSchoolClosing)) return false;

        WDTSchoolClosing other = (WDTSchoolClosing) o;
        // Status is ignored, so two records for the same school with different statuses compare
        // equal.
        return mName.equals(other.mName);
    }

	@Override
	public int hashCode() {
        // Uses only the name, which keeps hashing consistent with equals.
        return mName == null ? 0 : mName.hashCode();
    }
}
