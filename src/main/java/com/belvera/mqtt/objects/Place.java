package com.belvera.mqtt.objects;

import java.util.Optional;

/**
 * A named place, such as the origin of a vehicle journey. Both names may be absent.
 */
public class Place {

    /**
     * Absence is Optional.empty(), so the getters are meant to return an Optional rather than
     * null.
     */
    private Optional<String> name;
    private Optional<String> shortName;

    public Place(Optional<String> name, Optional<String> shortName) {
        this.name = name;
        this.shortName = shortName;
    }

    public Optional<String> getName() {
        return name;
    }

    public Optional<String> getShortName() {
        return shortName;
    }

}
