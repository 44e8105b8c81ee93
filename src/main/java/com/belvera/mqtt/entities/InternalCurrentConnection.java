package com.belvera.mqtt.entities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Current connections by name. Each value list holds the epoch millis (Long) at index 0 and,
 * when known, the public name (String) at index 1.
 */
public class InternalCurrentConnection {

    /**
     * The Object element type means readers must cast each entry. Nothing here checks the list
     * layout described above.
     */
    private HashMap<String, ArrayList<Object>> connections;

    public InternalCurrentConnection(HashMap<String, ArrayList<Object>> connections) {
        this.connections = connections;
    }

    @Override
    public String toString() {
        // HashMap order is unspecified, so the connections print in no fixed order.
        String data = "" +
                "\nconnections: " + connections + ""
                ;

        return data;
    }

    public HashMap<String, ArrayList<Object>> getConnections() {
        return connections;
    }
}
