package com.norrelix.smartpair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The code an app would write, run under Robolectric, which stands in for Android:
 * mvn -q test -Dtest=SmartPairSettingsExample
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPairSettingsExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out; // show the Log.d lines of the changes

        SmartPairSettings.setSettingsString("{\"StartLookingRssi\":-85,\"ConnectionThresholdMap\":{\"EXA71\":-45}}");
        SmartPairSettings.setConnThreshold("EXA71", -48);
        SmartPairSettings.setAutoDisconnect("EXA71", true);

        System.out.println("EXA71 connects at " + SmartPairSettings.getConnThreshold("EXA71")
                + " dBm, auto disconnect " + SmartPairSettings.getAutoDisconnect("EXA71"));
        System.out.println(SmartPairSettings.getSettingsString());
    }
}
