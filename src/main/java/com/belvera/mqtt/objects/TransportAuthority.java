/*
 * Holds four text values of a transport authority, all set once by the constructor and returned
 * unchanged by getters, with no setters.
 */
package com.belvera.mqtt.objects;

/**
 * The authority that owns a vehicle journey.
 */
public class TransportAuthority {

    private String ref;
    private String code;
    private String name;
    private String number;

    public TransportAuthority(String ref, String code, String name, String number) {
        this.ref = ref;
        this.code = code;
        this.name = name;
        this.number = number;
    }

    public String getRef() {
        return ref;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

}
