/*
 * Enumerates three unit choices: AUTOSCALE, NORMALIZED and PIXELS.
 */
package com.torrazo.dspbuilder.simulation.templates;

public enum IconUnits {
	AUTOSCALE, NORMALIZED, PIXELS
}
