/*
 * Describes a block port for type, bitwidth and clock propagation. Subclasses supply the declared
 * and inferred types and clocks, plus the expressions that propagation evaluates. This base holds
 * the owning Block, the list of connected ports, and a lazily built list of ports whose clock
 * depends on this one. resetConnections must run before addConnection, because the connection list
 * starts out null. An input port accepts at most one connection, while other directions accept any
 * number.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.systemc.OverflowMode;
import com.torrazo.dspbuilder.systemc.QuantizationMode;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPortDescription {
    private Block parent;
    /**
     * Null until resetConnections runs. getConnectedPorts hands out this live list rather than a
     * copy made here.
     */
    private List<AbstractPortDescription> connections;


    public abstract Expression<DSPBuilderType.DSPBuilderPortType> getPortTypeExpression();

    public abstract Expression<DSPBuilderType> getTypeExpression();

    public abstract void createTypeExpression() throws PropagationException;

    public abstract void createBitwidthExpression() throws PropagationException;


    /**
     * Created only on the first registerClockDependentPort call, so getClockDependentPorts returns
     * null when none were registered. resetConnections sets it back to null.
     */
    private List<AbstractPortDescription> clockDependentPorts;

    public void resetConnections() {
        connections = new ArrayList<AbstractPortDescription>();
        clockDependentPorts = null;
    }

    public void addConnection(AbstractPortDescription other)
            throws DSPBuilderException {

        // An INPORT that already has one connection rejects a second. Other directions append
        // without any check, so the same port can appear more than once.
        if ((getExtendedDirection() == ExtendedDirection.INPORT)
                && !connections.isEmpty()) {
            throw new DSPBuilderException(
                    "Attempt to add more than 1 connection to an input port");
        }

        connections.add(other);
    }

    public List<AbstractPortDescription> getConnectedPorts() {
        return connections;
    }

    public abstract DSPBuilderType getInferredType();

    public abstract void setInferredType(DSPBuilderType type);

    public abstract boolean isSimulinkWire();

    public abstract ExtendedDirection getExtendedDirection();

    public abstract String getLabel();

    public abstract String getName();

    public abstract DSPBuilderType getInitialType();

    public abstract boolean isComplex();

    public abstract boolean isDelayed();

    public abstract int getInstanceNumber();

    
    public Block getParent() {
        return parent;
    }

    public void setParent(Block parent) {
        this.parent = parent;
    }

    /**
     * The type counts as implied exactly when no initial type was given, leaving it to be
     * inferred.
     */
    public boolean isTypeImplied() {
        return getInitialType() == null;
    }

    public abstract String getClock();

    public abstract DSPBuilderType getType();

    public abstract void verifyTypeAndClock(String clockName)
            throws PropagationException;

    @Override
    public String toString() {
        // Requires a parent to be set. For example, a block named "Add" with port "a" prints as
        // "Add:a".
        return getParent().getName() + ":" + getName();
    }

    public abstract IPort.Direction getDirection();

    public abstract String getRole();

    public abstract String getInitialClock() throws MiniEvalException,
            DSPBuilderException;

    public abstract String getInferredClock();

    public abstract void setInferredClock(String clockName);

    public abstract Expression<String> getClockExpression();

    public abstract void createClockExpression() throws PropagationException;

    public List<AbstractPortDescription> getClockDependentPorts() {
        return clockDependentPorts;
    }

    public void registerClockDependentPort(AbstractPortDescription port) {
        if (clockDependentPorts == null) {
            clockDependentPorts = new LinkedList<AbstractPortDescription>();
        }
        clockDependentPorts.add(port);
    }

    public abstract OverflowMode getOverflowMode();

    public abstract boolean getAllowFloatingPointOverride();

    public abstract QuantizationMode getQuantizationMode();

}
