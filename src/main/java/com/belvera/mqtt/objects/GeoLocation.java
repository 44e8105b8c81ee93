package com.belvera.mqtt.objects;

/**
 * The position of a journey pattern point. No member is read yet.
 */
public class GeoLocation {

}
