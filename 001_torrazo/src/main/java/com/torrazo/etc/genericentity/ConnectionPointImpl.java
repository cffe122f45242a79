/*
 * Holds a connection point: its ports, type string, fannable and start flags, and owning module.
 * The constructor registers the object as its own IConnectionPointAssociations extension.
 * Associated points are grouped by each point's own type string in lists created on first access.
 * isConnectable pairs points of equal type whose start flags differ. The deprecated clock/reset
 * getter reads the first point in the "clock" group.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectionPointImpl extends ElementImpl implements IConnectionPoint, IMutableGenericConnectionPoint, IConnectionPointAssociations,
		IMutableConnectionPoint {
	private IModule module = null;
	private Set<IPort> ports;
	private String type;
	private boolean fannable;
	private boolean start;
	private Map<String, Collection<IConnectionPoint>> associatedPoints = new HashMap<String, Collection<IConnectionPoint>>();

	/**
	 * Registering itself here is what lets callers reach the association methods through the
	 * extension lookup.
	 */
	public ConnectionPointImpl() {
		ports = new HashSet<IPort>();
		addExtension(IConnectionPointAssociations.class, this);
	}

	@Override
	public void addPort(IPort port) {
		ports.add(port);
	}

	@Override
	public void removePort(IPort port) {
		ports.remove(port);
	}

	@Override
	public void setModule(IModule module) {
		this.module = module;
	}

	/**
	 * This adds rather than replaces, and it files the point under that point's own type.
	 * getAssociatedClockReset therefore finds it only when that type is "clock".
	 */
	@Override
	public void setAssociatedClockReset(IConnectionPoint associatedClockReset) {
		addAssociatedConnectionPoint(associatedClockReset);
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void setFannable(boolean fannable) {
		this.fannable = fannable;
	}

	@Override
	public void setIsStart(boolean start) {
		this.start = start;
	}

	/**
	 * Reading the "clock" group creates an empty list for it if none exists. The point returned is
	 * the first one added to that group.
	 */
	@Override
	@Deprecated
	public IConnectionPoint getAssociatedClockReset() {
		Collection<IConnectionPoint> points = getAssociatedConnectionPoint("clock");
		if ((points != null) && !points.isEmpty()) {
			return points.iterator().next();
		}
		return null;
	}

	@Override
	public IModule getModule() {
		return module;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public boolean isFannable() {
		return fannable;
	}

	@Override
	public boolean isStart() {
		return start;
	}

	/**
	 * Returns a fresh copy, so callers cannot alter the set. The order follows the HashSet and is
	 * not defined.
	 */
	@Override
	public List<IPort> getPorts() {
		return new ArrayList<IPort>(ports);
	}

	/**
	 * Both points "clock" with start true and false gives true; both with start true gives false;
	 * types "clock" and "reset" give false.
	 */
	@Override
	public boolean isConnectable(IConnectionPoint connectionPoint) {
		if (!connectionPoint.getType().equals(getType())) {
			return false;
		}
		return connectionPoint.isStart() != isStart();
	}

	/**
	 * Any lookup, even a plain read, stores an empty list under that type. The returned list is
	 * live, so adds and removes on it change the stored association.
	 */
	private Collection<IConnectionPoint> getInternalAssociatedConnectionPoint(String type) {
		if (!associatedPoints.containsKey(type)) {
			associatedPoints.put(type, new ArrayList<IConnectionPoint>());
		}
		return associatedPoints.get(type);
	}

	@Override
	public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type) {

		return getInternalAssociatedConnectionPoint(type);
	}

	/**
	 * Duplicates are kept, because the group is a list.
	 */
	@Override
	public void addAssociatedConnectionPoint(IConnectionPoint connectionPoint) {
		getInternalAssociatedConnectionPoint(connectionPoint.getType()).add(connectionPoint);
	}

	/**
	 * Only the first equal occurrence is removed.
	 */
	@Override
	public void removeAssociatedConnectionPoint(IConnectionPoint connectionPoint) {
		getInternalAssociatedConnectionPoint(connectionPoint.getType()).remove(connectionPoint);
	}

	/**
	 * Only records the module; nothing here throws the declared exception.
	 */
	@Override
	public void setParent(IModule module) throws IllegalAccessException {
		setModule(module);

	}

}
