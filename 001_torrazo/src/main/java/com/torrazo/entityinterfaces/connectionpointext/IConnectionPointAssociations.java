package com.torrazo.entityinterfaces.connectionpointext;

import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.Collection;

/**
 * Connection point extension giving the points associated with it.
 */
public interface IConnectionPointAssociations {
	Collection<IConnectionPoint> getAssociatedConnectionPoint(String type);

	void removeAssociatedConnectionPoint(IConnectionPoint connectionPoint);
}
