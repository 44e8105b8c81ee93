/*
 * Holds a stop area's ref, name and optional short name, all set once by the constructor. Only the
 * ref and name have getters.
 */
package com.belvera.mqtt.objects;

import java.util.Optional;

/**
 * The stop area of a call.
 */
public class StopArea {

    private String ref;
    private String name;
    private Optional<String> shortName;

    public StopArea(String ref, String name, Optional<String> shortName) {
        this.ref = ref;
        this.name = name;
        this.shortName = shortName;
    }

    public String getRef() {
        return ref;
    }

    public String getName() {
        return name;
    }

}
