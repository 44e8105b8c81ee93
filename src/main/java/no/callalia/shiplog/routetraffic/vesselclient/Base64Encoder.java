package no.callalia.shiplog.routetraffic.vesselclient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding of a "user:password" string for a Basic Authorization header.
 */
public class Base64Encoder {
    private String string;

    public Base64Encoder(String string) {
        this.string = string;
    }

    /**
     * The string's ISO-8859-1 bytes in Base64.
     */
    public String processString() {
        // Characters outside ISO-8859-1 become '?' in the bytes, so such a password encodes to a
        // different value.
        return Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.ISO_8859_1));
    }

}
