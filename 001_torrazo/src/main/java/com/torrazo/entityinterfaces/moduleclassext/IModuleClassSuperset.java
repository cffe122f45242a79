package com.torrazo.entityinterfaces.moduleclassext;

import com.torrazo.entityinterfaces.IPort;

import java.util.Collection;

/**
 * Element class extension giving the union of the ports that any configuration of the class can
 * have.
 */
public interface IModuleClassSuperset {
	/**
	 * @return the superset ports, or null when no superset can be given
	 */
	Collection<IPort> getSupersetPorts();
}
