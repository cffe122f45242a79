package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.Map;

/**
 * A module system that also maps inside connection points to the points visible outside it.
 */
public interface IModuleSystem2 extends IModuleSystem {
	Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap();
}
