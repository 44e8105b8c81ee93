package no.callalia.shiplog.routetraffic.vesselclient.network;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Weather reports per area, used when the reports do not come from the broker. Nothing feeds it
 * in this client, so it holds no reports.
 */
public class WeatherInputListener {

    private static WeatherInputListener theInstance = null;
    /**
     * Element types are unknown here, so readers must cast the list contents.
     */
    private final Map<String, LinkedList<?>> weatherReports = new ConcurrentHashMap<>();

    public static synchronized WeatherInputListener getInstance() {
        if (theInstance == null) {
            theInstance = new WeatherInputListener();
        }
        return theInstance;
    }

    /**
     * This returns the live map. It rejects null keys and values.
     */
    public Map<String, LinkedList<?>> getWeatherReports() {
        return weatherReports;
    }
}
