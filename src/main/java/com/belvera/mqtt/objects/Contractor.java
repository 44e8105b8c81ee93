package com.belvera.mqtt.objects;

/**
 * The contractor that runs a vehicle journey. No member is read yet.
 */
public class Contractor {

}
