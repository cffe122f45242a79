/*
 * Blocks implementing it supply a collection of clocks on request.
 */
package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.simulation.IClock;

import java.util.Collection;

public interface IClockBlock {

    public Collection<IClock> generateClocks();
}
