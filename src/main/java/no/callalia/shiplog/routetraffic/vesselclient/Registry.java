/*
 * Reads and writes string settings by key, either from the "regsystem" object inside
 * vesselsettings.json in the user's home directory or from Java Preferences (system root on
 * Windows, user root on macOS). setRegistryAsJson loads that object once into the shared static
 * jsonObj. While jsonObj is non-null, getValueFromRegistry, setValueInRegistry and
 * isKeyStoredInRegistry use it, and the "Local" variants still go to Preferences. Changes to the
 * map stay in memory until writeJsonFile writes them back into the file. On an OS whose name
 * contains neither "win" nor "mac", the Preferences paths store nothing and lookups give null or
 * false.
 */
package no.callalia.shiplog.routetraffic.vesselclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.prefs.Preferences;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Registry {

    /**
     * Absolute node path, used under the system root on Windows.
     */
    private static final String REGISTRY_PATH = "/no/callalia/shiplog/routetraffic/vesselclient/settings";
    /**
     * Default passed to Preferences.get so an absent key can be told apart from any stored value,
     * including an empty string.
     */
    private static final String NOT_IN_REGISTRY_STRING = "VALUE_IS_NO_STORED_IN_REGISTRY";
    /**
     * A dotted name with no slashes, so it names one child node directly under the user root on
     * macOS.
     */
    private static String REGISTRY_PATH_MAC = "no.callalia.shiplog.routetraffic.vesselclient.settings.plist";

    /**
     * The loaded "regsystem" object; null means every lookup falls back to Preferences.
     */
    private static JSONObject jsonObj = null;

    // If json settings obj. exists, return values from that instead of windows/mac local storage
    public static void setRegistryAsJson() {
        // Loads at most once: after a successful load, later calls do nothing, so file edits made
        // after that are not seen.
        if(jsonObj == null) {
            String settingsFileAsString = System.getProperty("user.home") + "/vesselsettings.json";
            File settingsFile = new File(settingsFileAsString);

            // With no file, jsonObj stays null and the class keeps using Preferences.
            if(settingsFile.exists()) {
                JSONParser jsonParser = new JSONParser();

                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(settingsFile), "UTF-8")) {
                    //Read JSON file
                    final Object obj = jsonParser.parse(reader);
                    JSONObject wholeObj = (JSONObject) obj;

                    // If the file has no "regsystem" key, this yields null and Preferences stay in
                    // use; a parse error or a non-object value is caught below, printed, and also
                    // leaves jsonObj null.
                    jsonObj = (JSONObject) wholeObj.get("regsystem");
                    reader.close();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only after setRegistryAsJson found a "regsystem" object.
     */
    public static boolean isRegistryJson() {        
        return jsonObj != null;
    }

    // returns the value corresponding to the key from the registry
    public static String getValueFromRegistry(final String key) {

        // Values are cast to String, so a number or boolean in the file throws ClassCastException
        // here; a missing key gives null, as Preferences does.
        if(jsonObj != null) {
            return (String) jsonObj.get(key);
        }
        
        // Windows is checked before macOS; matching is on the lowercased os.name.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot().node(REGISTRY_PATH);
            return p.get(key, null);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            return p.get(key, null);
        }

        return null;
    }

    /**
     * Same lookup as getValueFromRegistry but always reads Preferences, even when the JSON map is
     * loaded.
     */
    public static String getValueFromLocalRegistry(final String key) {

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot().node(REGISTRY_PATH);
            return p.get(key, null);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            return p.get(key, null);
        }

        return null;
    }

    public static void setValueInRegistry(final String key, final String value) {

        // In JSON mode the change lives only in memory until writeJsonFile runs.
        if(jsonObj != null) {
            jsonObj.put(key, value);
            return;
        }

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot().node(REGISTRY_PATH);
            p.put(key, value);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            p.put(key, value);
        }
    }

    /**
     * Always writes Preferences, bypassing the JSON map.
     */
    public static void setLocalValueInRegistry(final String key, final String value) {

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot().node(REGISTRY_PATH);
            p.put(key, value);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            p.put(key, value);
        }
    }

    /**
     * Touches only Preferences; a key in the loaded JSON map stays there.
     */
    public static void removeValueFromRegistry(final String key) {

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot()
                    .node(REGISTRY_PATH);
            p.remove(key);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            p.remove(key);
        }
    }

    public static boolean isKeyStoredInRegistry(final String key) {

        if(jsonObj != null) {
            // containsKey is also true for a key whose JSON value is null, where
            // getValueFromRegistry would return null.
            return jsonObj.containsKey(key);
        }

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot()
                    .node(REGISTRY_PATH);
            // If the key is absent, Preferences returns the sentinel, so the comparison gives
            // false.
            String value = p.get(key, NOT_IN_REGISTRY_STRING);
            return !value.equals(NOT_IN_REGISTRY_STRING);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            String value = p.get(key, NOT_IN_REGISTRY_STRING);
            return !value.equals(NOT_IN_REGISTRY_STRING);
        }

        return false;
    }

    /**
     * Preferences-only counterpart of isKeyStoredInRegistry.
     */
    public static boolean isKeyStoredInLocalRegistry(final String key) {

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Preferences p = Preferences.systemRoot()
                    .node(REGISTRY_PATH);
            String value = p.get(key, NOT_IN_REGISTRY_STRING);
            return !value.equals(NOT_IN_REGISTRY_STRING);
        } else if (os.contains("mac")) {
            Preferences p = Preferences.userRoot().node(REGISTRY_PATH_MAC);
            String value = p.get(key, NOT_IN_REGISTRY_STRING);
            return !value.equals(NOT_IN_REGISTRY_STRING);
        }

        return false;
    }

    /**
     * Re-reads the whole file so its other top-level entries survive, replaces "regsystem" with
     * the in-memory map and overwrites the file. If jsonObj is null, "regsystem" is written as
     * null. If the file is missing or can't be parsed, the exception is printed and nothing is
     * written, because the read comes first.
     */
    public static void writeJsonFile() {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject root;
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(System.getProperty("user.home")+"/vesselsettings.json"), "UTF-8")) {
                Object obj = jsonParser.parse(reader);
                root = (JSONObject) obj;
                root.put("regsystem", jsonObj);
            }

            // false means the file is truncated and replaced, not appended to.
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(System.getProperty("user.home") + "/vesselsettings.json"), false), "UTF-8")) {
                writer.write(root.toJSONString());
                writer.flush();
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }     

    }



}
