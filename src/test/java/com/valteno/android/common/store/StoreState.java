package com.valteno.android.common.store;

import com.valteno.android.common.prefs.WDTPrefs;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the prefs object and the store manager outlive a test method, so a test that needs
 * the store as a new install has it (new prefs, no store manager yet), and newProcess() gives a new
 * store manager on the same prefs, as a restarted app would have.
 */
public final class StoreState {

    private StoreState() {
    }

    public static WDTStoreManager newInstall() throws Exception {
        Field prefs = WDTPrefs.class.getDeclaredField("sUserDefaults");
        prefs.setAccessible(true);
        prefs.set(null, null);
        WDTPrefs.initialize(RuntimeEnvironment.getApplication());
        return newProcess();
    }

    public static WDTStoreManager newProcess() throws Exception {
        Field store = WDTStoreManager.class.getDeclaredField("sStoreManager");
        store.setAccessible(true);
        store.set(null, null);
        return WDTStoreManager.getInstance();
    }
}
