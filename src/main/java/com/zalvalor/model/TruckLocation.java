package com.zalvalor.model;

/**
 * A truck position waiting to be reported. LocationService keeps a list of them; nothing fills
 * it yet.
 */
public class TruckLocation {
}
