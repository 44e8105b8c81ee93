package com.belvera.mqtt.objects;

/**
 * The direction of the line of a vehicle journey. No member is read yet.
 */
public class DirectionOfLine {

}
