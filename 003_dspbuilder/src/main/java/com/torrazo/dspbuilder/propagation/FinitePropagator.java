/*
 * Runs propagation from two FIFO queues of block models, always taking fully specified or seed
 * blocks before partially specified ones. Each port whose value actually changes queues the blocks
 * owning its connected ports. addToQueue promotes a block from the partial queue when it becomes
 * fully specified. PropModel equality by block stops the same block being queued twice. The run
 * ends when both queues are empty, which depends on setPortValue returning false once values stop
 * changing.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Propagation engine based on two work queues.
 */
public abstract class FinitePropagator<T> extends Propagator<T> {
	private Queue<PropModel<T>> fullySpecifiedQueue = new LinkedList<PropModel<T>>();
	private Queue<PropModel<T>> partiallySpecifiedQueue = new LinkedList<PropModel<T>>();
	private static final boolean DEBUG = false;	

	public FinitePropagator() {
	}

	public void propagate() throws PropagationException {
		while (true) {
			PropModel<T> propModel = null;
			
			if (!fullySpecifiedQueue.isEmpty()) {
				propModel = fullySpecifiedQueue.poll();
			} else if (!partiallySpecifiedQueue.isEmpty()) {
				propModel = partiallySpecifiedQueue.poll();
			} else {
				// both queues are empty so we are done
				break;
			}
			// Propagating one model can add models to either queue, so the loop checks the queues
			// again on each pass.
			propModel.propagate();
		}		
	}
	
	@Override
	void setPortValueAndCreateWork(AbstractPortDescription port, Value<T> value) throws PropagationException {
		if (setPortValue(port, value)) {
			for (AbstractPortDescription connectedPort : port.getConnectedPorts()) {
				// A plain PropModel is built for the block owning each connected port; since
				// equality is by block, a block already queued is not added again.
				PropModel<T> propModel = new PropModel<T>(connectedPort.getParent(), this);
				addToQueue(propModel);
			}		
		}
	}
	
	protected void addToQueue(PropModel<T> propModel) {
		// A seed block, with all outputs known, is treated like a fully specified block.
		if (propModel.isFullySpecified() || propModel.isSeedBlock()) {
			if (!fullySpecifiedQueue.contains(propModel)) {
				fullySpecifiedQueue.add(propModel);
				partiallySpecifiedQueue.remove(propModel);
			}
		} else {
			if (!partiallySpecifiedQueue.contains(propModel)) {
				partiallySpecifiedQueue.add(propModel);
			}
		}
	}
}
