/*
 * Unit tests for SmartPairSettings, run under Robolectric so that its Android logging works
 * off-device. Each test reads or changes the process-wide settings through the static getters and
 * setters, or through the JSON text that getSettingsString exports and setSettingsString imports.
 * The tests cover the built-in defaults, per-device-type lookups, import rules for mistyped or
 * partial input, and export round trips. Because import keeps map entries it is not given,
 * restoring cannot remove a device type a test added.
 */
package com.norrelix.smartpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The settings are static and shared by the whole process: each test puts back the state it found,
 * and device types that a test adds are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPairSettingsTest {

    /**
     * The exported settings text from before the test, which restoreSettings imports again; two
     * tests also compare against it to show that an import changed nothing.
     */
    private String mSaved;

    @Before
    public void saveSettings() {
        mSaved = SmartPairSettings.getSettingsString();
    }

    @After
    public void restoreSettings() {
        SmartPairSettings.setSettingsString(mSaved);
    }

    @Test
    public void globalThresholdsStartAtDefaultsAndChange() {
        // These defaults only hold if no earlier test left other values behind, which is why the
        // state is restored after each test.
        assertEquals(-60, SmartPairSettings.getAutoDisconnectThresholdRssi());
        assertEquals(-90, SmartPairSettings.getStartLookingRssi());
        assertEquals(0, SmartPairSettings.getConnThresholdAdjust());

        SmartPairSettings.setAutoDisconnectThresholdRssi(-55);
        SmartPairSettings.setStartLookingRssi(-85);
        SmartPairSettings.setConnThresholdAdjust(3);

        assertEquals(-55, SmartPairSettings.getAutoDisconnectThresholdRssi());
        assertEquals(-85, SmartPairSettings.getStartLookingRssi());
        assertEquals(3, SmartPairSettings.getConnThresholdAdjust());
        // Only the last log line under this tag is checked, because it comes from the last of the
        // three setters.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmartPairSettings");
        assertEquals("setConnThresholdAdjust: 3", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void connThresholdByDeviceType() {
        assertEquals(-50, SmartPairSettings.getConnThreshold("EXA31"));
        assertEquals(-40, SmartPairSettings.getConnThreshold("EXA51"));
        // A type with no entry gets -40, the same value as EXA51.
        assertEquals(-40, SmartPairSettings.getConnThreshold("CONN-UNKNOWN"));

        // Setting a known type and a new type should work the same way for later lookups.
        SmartPairSettings.setConnThreshold("EXA31", -45);
        SmartPairSettings.setConnThreshold("CONN-NEW", -70);

        assertEquals(-45, SmartPairSettings.getConnThreshold("EXA31"));
        assertEquals(-70, SmartPairSettings.getConnThreshold("CONN-NEW"));
    }

    @Test
    public void autoDisconnectByDeviceType() {
        // All three cases read false, so an unknown type cannot be told apart from a known one
        // here.
        assertFalse(SmartPairSettings.getAutoDisconnect("EXA31"));
        assertFalse(SmartPairSettings.getAutoDisconnect("EXA51"));
        assertFalse(SmartPairSettings.getAutoDisconnect("AUTO-UNKNOWN"));

        SmartPairSettings.setAutoDisconnect("EXA51", true);
        SmartPairSettings.setAutoDisconnect("AUTO-NEW", true);

        assertTrue(SmartPairSettings.getAutoDisconnect("EXA51"));
        assertTrue(SmartPairSettings.getAutoDisconnect("AUTO-NEW"));
    }

    @Test
    public void importAppliesEveryKeyAndKeepsOtherEntries() {
        assertTrue(SmartPairSettings.setSettingsString("{\"AutoDisconnectThresholdRssi\":-65,"
                + "\"StartLookingRssi\":-95,\"ConnThresholdAdjust\":-2,"
                + "\"ConnectionThresholdMap\":{\"IMPORT-A\":-35},"
                + "\"AutoDisconnectMap\":{\"IMPORT-A\":true}}"));

        assertEquals(-65, SmartPairSettings.getAutoDisconnectThresholdRssi());
        assertEquals(-95, SmartPairSettings.getStartLookingRssi());
        assertEquals(-2, SmartPairSettings.getConnThresholdAdjust());
        assertEquals(-35, SmartPairSettings.getConnThreshold("IMPORT-A"));
        assertTrue(SmartPairSettings.getAutoDisconnect("IMPORT-A"));
        // EXA31 is not named in the import, so it keeps its default of -50.
        assertEquals(-50, SmartPairSettings.getConnThreshold("EXA31"));
    }

    @Test
    public void exportPassedBackRestoresState() {
        SmartPairSettings.setAutoDisconnectThresholdRssi(-50);
        SmartPairSettings.setStartLookingRssi(-80);
        SmartPairSettings.setConnThresholdAdjust(4);
        SmartPairSettings.setConnThreshold("EXPORT-A", -33);
        SmartPairSettings.setAutoDisconnect("EXPORT-A", true);
        String exported = SmartPairSettings.getSettingsString();

        // Every value is changed first, so the import below has to restore each one for the
        // strings to match.
        SmartPairSettings.setAutoDisconnectThresholdRssi(-51);
        SmartPairSettings.setStartLookingRssi(-99);
        SmartPairSettings.setConnThresholdAdjust(5);
        SmartPairSettings.setConnThreshold("EXPORT-A", -11);
        SmartPairSettings.setAutoDisconnect("EXPORT-A", false);
        assertTrue(SmartPairSettings.setSettingsString(exported));

        // Comparing the whole exported text catches any key or map entry that the import left out
        // or changed.
        assertEquals(exported, SmartPairSettings.getSettingsString());
    }

    @Test
    public void textThatIsNotAJsonObjectGivesFalseAndChangesNothing() {
        // A JSON array is valid JSON but not an object, so the import returns false.
        assertFalse(SmartPairSettings.setSettingsString("[{\"StartLookingRssi\":-70}]"));

        assertEquals(mSaved, SmartPairSettings.getSettingsString());
    }

    @Test
    public void wronglyTypedKeyIsSkippedAndLaterKeysStillApply() {
        // The string "near" is given for an integer key; the import still returns true.
        assertTrue(SmartPairSettings.setSettingsString("{\"AutoDisconnectThresholdRssi\":\"near\",\"StartLookingRssi\":-70}"));

        // The mistyped key keeps its old value of -60, while the next key, -70, is applied.
        assertEquals(-60, SmartPairSettings.getAutoDisconnectThresholdRssi());
        assertEquals(-70, SmartPairSettings.getStartLookingRssi());
    }

    @Test
    public void emptyMapsChangeNothing() {
        // Empty maps are accepted but add nothing, so the exported text is the same as before.
        assertTrue(SmartPairSettings.setSettingsString("{\"ConnectionThresholdMap\":{},\"AutoDisconnectMap\":{}}"));

        assertEquals(mSaved, SmartPairSettings.getSettingsString());
    }

    @Test
    public void badMapEntryEndsThatMapKeepingEarlierEntries() {
        assertTrue(SmartPairSettings.setSettingsString(
                "{\"ConnectionThresholdMap\":{\"BAD-A\":-30,\"BAD-B\":\"far\",\"BAD-C\":-20},"
                + "\"AutoDisconnectMap\":{\"BAD-A\":true,\"BAD-B\":\"yes\",\"BAD-C\":true}}"));

        assertEquals(-30, SmartPairSettings.getConnThreshold("BAD-A"));
        // BAD-C gets the -40 used for unknown types: after the bad BAD-B entry, the rest of that
        // map is skipped.
        assertEquals(-40, SmartPairSettings.getConnThreshold("BAD-C"));
        assertTrue(SmartPairSettings.getAutoDisconnect("BAD-A"));
        // The auto-disconnect map stops at BAD-B in the same way, while BAD-A, which came before
        // it, stays set.
        assertFalse(SmartPairSettings.getAutoDisconnect("BAD-C"));
    }
}
