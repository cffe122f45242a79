package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.List;

/**
 * Module extension that computes the module's connection points.
 */
public interface IConnectionPointManager {

	List<IConnectionPoint> getConnectionPoints();
}
