/*
 * Infers fixed-point bit widths across wires within the two-queue propagation engine, using each
 * port's type expression. A port counts as fully specified if it is a Simulink wire, has an
 * initial type, or has an inferred type with a known left width. An inport also counts if its
 * single connected port has a known left width. Here a bwl of -1 means the left width is still
 * unknown. addBlockForStart creates expressions for every in, out and extra port, then queues
 * blocks whose inputs or outputs are all given. setPortValue records a new width pair and treats a
 * change to an already known output width as a loop.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderTypeValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;

/**
 * Propagation of bit width types for wires of Simulink models
 */
public class BitWidthPropagator extends FinitePropagator<DSPBuilderType> {

	@Override
	Expression<DSPBuilderType> getPortExpression(AbstractPortDescription port) {
		return port.getTypeExpression();
	}

	@Override
	boolean isPortFullySpecified(AbstractPortDescription port) {
		// Is the port fully specified initially?
		if (port.isSimulinkWire() || port.getInitialType() != null) {
			return true;
		}
		
		// Is the port fully specified?
		if (port.getInferredType() != null && port.getInferredType().getBwl() != -1) {
			return true;
		}
		
		// An inport with exactly one connected port takes its width from that port, so it is known
		// once that port's width is.
		if (port.getExtendedDirection() == ExtendedDirection.INPORT && port.getConnectedPorts().size() == 1) {
			AbstractPortDescription connectedPort = port.getConnectedPorts().get(0);
			
			if (connectedPort.getInferredType() != null && connectedPort.getInferredType().getBwl() != -1) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	boolean setPortValue(AbstractPortDescription port, Value<DSPBuilderType> value) throws PropagationException {
		DSPBuilderType data = value.get();
		
		DSPBuilderType inferredType = port.getInferredType();
		// Only output ports are checked. An unchanged width pair returns false, so no further work
		// is created and the propagation settles. A changed pair over a known width, such as 8.0
		// becoming 9.0, throws. A bwl of -1 may be overwritten.
		if (inferredType != null && port.getExtendedDirection() == ExtendedDirection.OUTPORT) {
			if (inferredType.getBwl() == data.getBwl() && inferredType.getBwr() == data.getBwr()) {
				return false;
			}
			
			if (inferredType.getBwl() != -1) {
				String message = String.format("Loop detected while propagating bit widths for %s.Type was previously %s, but is now being changed to %s",
						port.toString(), inferredType.toString(), data.toString());
				throw new PropagationException(message, port.getParent());
			}
		}

		// Takes bwl and bwr from the new value but keeps the type kind of the existing inferred
		// type.
		port.setInferredType(new DSPBuilderType(data.getBwl(), data.getBwr(), inferredType.getType()));
		return true;
	}
	
	private static void setExpression(AbstractPortDescription port) throws PropagationException {
		port.createBitwidthExpression();
	}

	@Override
	protected void addBlockForStart(PropModel<DSPBuilderType> model) throws PropagationException {
		for (AbstractPortDescription port : model.getBlock().getInPorts()) {
			setExpression(port);
		}
		
		for (AbstractPortDescription port : model.getBlock().getOutPorts()) {
			setExpression(port);
		}
		
		for (AbstractPortDescription port : model.getBlock().getExtraPorts()) {
			setExpression(port);
		}
		
		// A block with no out ports, or no in ports, counts as fully specified on that side and is
		// queued.
		boolean outFullySpecified = true;
		for (AbstractPortDescription port : model.getBlock().getOutPorts()) {
			if (!port.isSimulinkWire() && port.getInitialType() == null) {
				outFullySpecified = false;
			}
		}
		
		boolean inFullySpecified = true;
		for (AbstractPortDescription port : model.getBlock().getInPorts()) {
			if (!port.isSimulinkWire() && port.getInitialType() == null) {
				inFullySpecified = false;
			}			
		}
		
		if (inFullySpecified || outFullySpecified) {
			addToQueue(model);
		}
	}

	@Override
	Value<DSPBuilderType> getInitialPortValue(AbstractPortDescription port) {
		// Returning null for a port without an initial type tells PropModel.evaluatePort that it
		// has no value yet.
		if (port.getInitialType() == null) {
			return null;
		}
		
		DSPBuilderType initialType = port.getInitialType();
		DSPBuilderType inferredType = port.getInferredType();
		
		if (initialType == null || inferredType == null) {
			return null;
		}
		
		// adjust the bitwidth to that of the initially typed port
		int bwl = initialType.getBwl();
		// Example: an unsigned initial type with bwl 8 on a port inferred as signed gets bwl 9,
		// one extra bit for the sign, while bwr stays as given.
		if (inferredType.isSigned() && !initialType.isSigned()) {
			// do signed propagation. go from unsigned to signed
			bwl++;
		}
		
		DSPBuilderType typeInfo = new DSPBuilderType(bwl, initialType.getBwr(), inferredType.getType());
		return new DSPBuilderTypeValue(typeInfo);
	}
}
