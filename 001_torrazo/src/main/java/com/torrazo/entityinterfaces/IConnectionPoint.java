package com.torrazo.entityinterfaces;

import java.util.List;

/**
 * One end of a connection on a module: a typed group of ports.
 */
public interface IConnectionPoint extends IElement {

	IModule getModule();

	List<IPort> getPorts();

	/**
	 * Points connect only to points of the same type.
	 */
	String getType();

	/**
	 * @return whether this is the start (source) end of a connection
	 */
	boolean isStart();

	/**
	 * @return whether more than one connection may use this point
	 */
	boolean isFannable();

	boolean isConnectable(IConnectionPoint connectionPoint);

	/**
	 * @deprecated use the associations extension
	 */
	@Deprecated
	IConnectionPoint getAssociatedClockReset();
}
