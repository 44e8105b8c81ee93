package com.belvera.mqtt.objects;

/**
 * The line of a vehicle journey. No member is read yet.
 */
public class Line {

}
