/*
 * Blocks report a port's bit width and VHDL type; either call may throw DSPBuilderException.
 */
package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.entityinterfaces.IPort;

public interface IVhdlPortBlock {

    public int getWidth() throws DSPBuilderException;

    public IPort.VhdlType getVHDLType() throws DSPBuilderException;
}
