package com.torrazo.dspbuilder.simulation.extensions;

/**
 * Mix-in interface implemented by blocks that generate SignalTap node +
 * instance files
 */
public interface ISignalTapNode extends IUniqueIdBlock {
}
