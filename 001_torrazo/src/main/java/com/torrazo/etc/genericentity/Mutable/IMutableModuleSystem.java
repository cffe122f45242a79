package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.Map;

/**
 * A module system whose child modules, connections and border connection points can be changed.
 */
public interface IMutableModuleSystem extends IMutableModule, IModuleSystem, IModuleSystem2 {

	void addModule(IModule module);

	void addConnection(IConnection conn);

	/**
	 * Makes a connection point of a child module visible outside the system.
	 * @param inside the child's connection point
	 * @param visibleName the name of the visible point
	 * @param associatedClockReset the clock or reset associated with the point
	 * @param names maps the roles of the ports to their visible names
	 * @return the visible point
	 */
	IConnectionPoint externaliseConnectionPoint(IConnectionPoint inside, String visibleName,
			IConnectionPoint associatedClockReset, Map<String, String> names);
}
