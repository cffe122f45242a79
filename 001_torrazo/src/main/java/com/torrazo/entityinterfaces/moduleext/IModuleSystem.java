package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;

import java.util.Collection;

/**
 * Module extension of a module made of child modules and their connections.
 */
public interface IModuleSystem {
	Collection<IModule> getModules();

	Collection<IConnection> getConnections();
}
