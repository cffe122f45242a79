/*
 * Wraps an existing connection point so it can appear under another name and module. Name, parent
 * module and clock/reset association are held locally, while type, parameters, listeners,
 * extensions and validation are forwarded to the wrapped point. Ports are wrapped in
 * SystemProxyPort objects, which are named from a role map or from this point's name and cached
 * per underlying port.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemProxyConnectionPoint implements IConnectionPoint {
	private IConnectionPoint proxyObject;
	private String name;
	private IModule parent;
	private IConnectionPoint clockreset;
	private Map<String, String> portRoleNameMap;

	/**
	 * Maps each wrapped port to its proxy; entries are created lazily and never removed, so a
	 * port's proxy name is fixed the first time it is requested, even if setName is called later.
	 */
	private Map<IPort, IPort> proxycache = new HashMap<IPort, IPort>();
	
	public SystemProxyConnectionPoint(IModule parent, IConnectionPoint cp, String name, IConnectionPoint clockReset, Map<String,String> portRoleNameMap) {
		// A null point is rejected at construction, and proxyObject is never reassigned, so the
		// delegating methods below can dereference it without checks.
		if (cp != null) {
			proxyObject = cp;
		} else {
			throw new NullPointerException("ConnectionPoint to proxy must not be null");
		}
		this.name = name;
		this.parent = parent;
		this.clockreset = clockReset;
		this.portRoleNameMap = portRoleNameMap;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public List<IPort> getPorts() {
		// A new list is built on each call, so callers may change it without touching the wrapped
		// point; the port objects themselves come from the cache and are shared.
		List<IPort> result = new ArrayList<IPort>();
		for(IPort p : proxyObject.getPorts()) {
			result.add(getProxyPort(this, p));
		}
		return result;
	}

	private IPort getProxyPort(IConnectionPoint cp, IPort port) {
		if (!proxycache.containsKey(port)) {
			

			String proxyName = null;

			// A role found in the map picks the proxy name, e.g. role "clk" mapped to "sys_clk"
			// gives "sys_clk"; a role mapped to null falls through to the default below.
			if(portRoleNameMap != null && portRoleNameMap.containsKey(port.getRole()))
				proxyName = portRoleNameMap.get(port.getRole());
			
			// The default joins this point's name and the port's name, e.g. point "cpu" with port
			// "clk" gives "cpu_clk".
			if(proxyName == null)
				proxyName = String.format("%s_%s", getName(), port.getName());
			
			proxycache.put(port, new SystemProxyPort(this, port, proxyName));
		}

		return proxycache.get(port);
	}

	@Override
	public IModule getModule() {
		return parent;
	}

	@Override
	public void addChangeListener(PropertyChangeListener l) {
		proxyObject.addChangeListener(l);
	}

	@Deprecated
	@Override
	public IConnectionPoint getAssociatedClockReset() {
		return clockreset;
	}

	@Override
	public IElementClass getElementClass() {
		return proxyObject.getElementClass();
	}

	@Override
	public <T> T getExtension(Class<T> intf) {
		return proxyObject.getExtension(intf);
	}

	@Override
	public Collection<IParameterDescriptor> getParameterDescriptors() {
		return proxyObject.getParameterDescriptors();
	}

	@Override
	public String getType() {
		return proxyObject.getType();
	}

	@Override
	public <T> T getValue(String parameterName, Class<T> type) {
		return proxyObject.getValue(parameterName, type);
	}

	@Override
	public String getValueString(String parameterName) {
		return proxyObject.getValueString(parameterName);
	}

	@Override
	public boolean hasExtension(Class intf) {
		return proxyObject.hasExtension(intf);
	}

	@Override
	public boolean isConnectable(IConnectionPoint port) {
		return proxyObject.isConnectable(port);
	}

	@Override
	public boolean isFannable() {
		return proxyObject.isFannable();
	}

	@Override
	public boolean isStart() {
		return proxyObject.isStart();
	}

	@Override
	public void removeChangeListener(PropertyChangeListener l) {
		proxyObject.removeChangeListener(l);
	}

	@Override
	public void setValue(String parameterName, Object value) {
		proxyObject.setValue(parameterName, value);
	}

	@Override
	public void setValueString(String parameterName, String value) {
		proxyObject.setValueString(parameterName, value);
	}

	@Override
	public boolean validate(IMessageLogger logger) {
		return proxyObject.validate(logger);
	}
}
