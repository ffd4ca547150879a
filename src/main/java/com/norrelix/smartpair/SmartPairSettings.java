/*
 * Keeps process-wide RSSI thresholds and per-device-type connection threshold and auto-disconnect
 * settings in static fields, and converts them to and from JSON. setSettingsString parses text and
 * passes it to setSettings, which applies each recognized key through the public setters, so every
 * change is logged. getSettings builds the reverse object with the same key names, so its output
 * can be fed back into setSettings. All state is static and shared by every caller.
 */
package com.norrelix.smartpair;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartPairSettings {

    static String TAG = "SmartPairSettings";
    private static int mAutoDisconnectThresholdRssi = -60; // RSSI threshold for auto disconnection
    private static int mStartLookingRssi = -90; // RSSI threshold to start looking
    private static int mConnThresholdAdjust = 0; // Adjustment for the device specific connection threshold
    /**
     * Connection threshold per device type; types with no entry read as -40 in getConnThreshold.
     */
    private static HashMap<String, Integer> mConnThresholdRssiMap = new HashMap<String, Integer>();
    /**
     * Auto-disconnect flag per device type; types with no entry read as false in
     * getAutoDisconnect.
     */
    private static HashMap<String, Boolean> mAutoDisconMap = new HashMap<String, Boolean>();

    static {
        // Connection threshold RSSI values and auto disconnect flags for known device types
        mConnThresholdRssiMap.put("EXA31", -50);
        mConnThresholdRssiMap.put("EXA51", -40);
        // Both seeded types start with auto-disconnect off, the same as the default for unknown
        // types.
        mAutoDisconMap.put("EXA31", false);
        mAutoDisconMap.put("EXA51", false);
    }

    /**
     * Package-private and empty; every member is static, so no instance is needed.
     */
    SmartPairSettings() {
    }

    public static int getAutoDisconnectThresholdRssi() {
        return mAutoDisconnectThresholdRssi;
    }

    public static void setAutoDisconnectThresholdRssi(int rssiThreshold) {
        Log.d(TAG, "setAutoDisconnectThresholdRssi: " + rssiThreshold);
        mAutoDisconnectThresholdRssi = rssiThreshold;
    }

    public static int getStartLookingRssi() {
        return mStartLookingRssi;
    }

    public static void setStartLookingRssi(int rssiThreshold) {
        Log.d(TAG, "setStartLookingRssi: " + rssiThreshold);
        mStartLookingRssi = rssiThreshold;
    }

    public static int getConnThresholdAdjust() {
        return mConnThresholdAdjust;
    }

    public static void setConnThresholdAdjust(int rssiAdjust) {
        Log.d(TAG, "setConnThresholdAdjust: " + rssiAdjust);
        mConnThresholdAdjust = rssiAdjust;
    }

    /**
     * The returned value does not include mConnThresholdAdjust. For example, "EXA31" gives -50,
     * while an unlisted type gives the -40 default, the same as "EXA51".
     */
    public static int getConnThreshold(String deviceType) {
        return mConnThresholdRssiMap.containsKey(deviceType) ? mConnThresholdRssiMap.get(deviceType) : -40; // Default for unknown device types
    }

    public static void setConnThreshold(String deviceType, int rssiThreshold) {
        Log.d(TAG, "setConnThreshold: " + deviceType + " = " + rssiThreshold);
        // Overwrites any existing entry for the type; a new type is added and stays for the life
        // of the process.
        mConnThresholdRssiMap.put(deviceType, rssiThreshold);
    }

    public static boolean getAutoDisconnect(String deviceType) {
        return mAutoDisconMap.containsKey(deviceType) ? mAutoDisconMap.get(deviceType) : false;
    }

    public static void setAutoDisconnect(String deviceType, boolean autoDiscon) {
        Log.d(TAG, "setAutoDisconnect: " + deviceType + " = " + autoDiscon);
        mAutoDisconMap.put(deviceType, autoDiscon);
    }

    /**
     * Returns false only when the text is not a valid JSON object. Missing or wrongly typed keys
     * inside it are skipped silently, so true does not mean every value was applied.
     */
    public static boolean setSettingsString(String json) {
        try {
            SmartPairSettings.setSettings(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each setting is read in its own try block, so a missing or bad key leaves only that setting
     * unchanged. Map entries are merged into the existing maps rather than replacing them.
     */
    public static void setSettings(JSONObject jsonObject) {
        try{
            SmartPairSettings.setAutoDisconnectThresholdRssi(jsonObject.getInt("AutoDisconnectThresholdRssi"));
        }catch(Exception e){}

        try{
            SmartPairSettings.setStartLookingRssi(jsonObject.getInt("StartLookingRssi"));
        }catch (Exception e){}

        try {
            SmartPairSettings.setConnThresholdAdjust(jsonObject.getInt("ConnThresholdAdjust"));
        }catch (Exception e){}

        try{
            JSONObject connThresholdMap = jsonObject.getJSONObject("ConnectionThresholdMap");
            // An empty object makes names() return null; the resulting exception is caught, so an
            // empty map changes nothing.
            JSONArray devTypes = connThresholdMap.names();
            // If one entry's value is not an int, the entries already stored stay applied and the
            // remaining ones are skipped.
            for (int i = 0; i < devTypes.length(); i++) {
                String devType = devTypes.getString(i);
                int rssiThresh = connThresholdMap.getInt(devType);
                SmartPairSettings.setConnThreshold(devType, rssiThresh);
            }
        }catch (Exception e){}

        try {
            JSONObject autoDisconMap = jsonObject.getJSONObject("AutoDisconnectMap");
            JSONArray devTypes = autoDisconMap.names();
            for (int i = 0; i < devTypes.length(); i++) {
                String devType = devTypes.getString(i);
                boolean autoDiscon = autoDisconMap.getBoolean(devType);
                SmartPairSettings.setAutoDisconnect(devType, autoDiscon);
            }
        }catch (Exception e){}
    }

    public static String getSettingsString() {
        return getSettings().toString();
    }

    /**
     * Uses the same keys that setSettings reads, so the result can be passed back to restore these
     * values.
     */
    public static JSONObject getSettings() {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("AutoDisconnectThresholdRssi", mAutoDisconnectThresholdRssi);
            ret.put("StartLookingRssi", mStartLookingRssi);
            ret.put("ConnThresholdAdjust", mConnThresholdAdjust);
            {
                JSONObject connThresholdMap = new JSONObject();
                // HashMap iteration order is unspecified, so the key order in the output may vary.
                Iterator it = mConnThresholdRssiMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    connThresholdMap.put((String) pairs.getKey(), pairs.getValue());
                }
                ret.put("ConnectionThresholdMap", connThresholdMap);
            }
            {
                JSONObject autoDisconMap = new JSONObject();
                Iterator it = mAutoDisconMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    autoDisconMap.put((String) pairs.getKey(), pairs.getValue());
                }
                ret.put("AutoDisconnectMap", autoDisconMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly built object is discarded and null is returned.
            ret = null;
        }

        return ret;
    }
}
