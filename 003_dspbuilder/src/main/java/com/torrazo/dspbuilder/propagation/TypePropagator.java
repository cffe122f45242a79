/*
 * Propagates only the port kind (DSPBuilderPortType) through a model and stores it as each port's
 * inferred type. At start, each block gets a type expression created on its in, out and extra
 * ports. The block is queued as a source only when every in-port is a Simulink wire or has an
 * initial type. Storing a value fails when a complex port meets a non-complex kind, or the
 * reverse.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderPortTypeValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

public class TypePropagator extends SimplePropagator<DSPBuilderType.DSPBuilderPortType> {
    @Override
    Expression<DSPBuilderType.DSPBuilderPortType> getPortExpression(AbstractPortDescription portDescription) {
        return portDescription.getPortTypeExpression();
    }

    @Override
    boolean isPortFullySpecified(AbstractPortDescription portDescription) {
        return false;
    }

    @Override
    boolean setPortValue(AbstractPortDescription portDescription, Value<DSPBuilderType.DSPBuilderPortType> value) throws PropagationException {
        // An unchanged kind returns false, so SimplePropagator queues no connected blocks and the
        // change stops spreading.
        if (portDescription.getInferredType() != null &&
                portDescription.getInferredType().getType() == value.get()) {
            return false;
        }
        // The XOR is true when exactly one side is complex; for example, a complex port handed a
        // non-complex kind throws, naming the port's parent block.
        if (portDescription.isComplex() ^ value.get().isComplex()) {
            throw new PropagationException("Complex port connected to non-complex port", portDescription.getParent());
        }
        // Both widths are passed as -1, replacing any widths previously held in the inferred type.
        portDescription.setInferredType(new DSPBuilderType(-1, -1, value.get()));
        return true;
    }

    private static void setExpression(AbstractPortDescription port) throws PropagationException {
        port.createTypeExpression();
    }

    @Override
    protected void addBlockForStart(PropModel<DSPBuilderType.DSPBuilderPortType> model) throws PropagationException {
        // creates the Port Value expressions
        for (AbstractPortDescription port : model.getBlock().getInPorts()) {
            setExpression(port);
        }
        for (AbstractPortDescription port : model.getBlock().getOutPorts()) {
            setExpression(port);
        }
        for (AbstractPortDescription port : model.getBlock().getExtraPorts()) {
            setExpression(port);
        }
        // just do sources for we we have the correct widths
        for (AbstractPortDescription port : model.getBlock().getInPorts()) {
            if (!port.isSimulinkWire() && port.getInitialType() == null) {
                // One such in-port keeps the block out of the start queue; the block then runs
                // only when a change on a connected port queues it.
                return;
            }
        }
        addToQueue(model);
    }

    @Override
    Value<DSPBuilderType.DSPBuilderPortType> getInitialPortValue(AbstractPortDescription port) {
        if (port.getInitialType() == null) {
            return null;
        } else {
            return new DSPBuilderPortTypeValue(port.getInitialType().getType());
        }
    }
}
