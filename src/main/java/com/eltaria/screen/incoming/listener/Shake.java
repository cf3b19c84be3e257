/*
 * Adds nothing to ShakeDetector; its only constructor hands the listener straight to the library.
 */
package com.eltaria.screen.incoming.listener;

import com.squareup.seismic.ShakeDetector;

/**
 * Shake detection, handed on to seismic's ShakeDetector: start(SensorManager) listens to the
 * accelerometer and calls Listener.hearShake() on each shake until stop().
 */
public class Shake extends ShakeDetector {

    public Shake(Listener listener) {
        super(listener);
    }
}
