/*
 * Wraps a port so it reports a replacement name and parent connection point, while direction,
 * width, bounds, role, VHDL type and extensions are read from the wrapped port on each call.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

public class SystemProxyPort implements IPort {
    private IPort proxyObject;
    private String name;
    private IConnectionPoint parent;

    public SystemProxyPort(IConnectionPoint parentCP, IPort port, String pName) {
    	proxyObject = port;
    	name = pName;
    	parent = parentCP;
    }

	public String getName() {
		return name;
	}

	public IConnectionPoint getConnectionPoint() {
		return parent;
	}

	public Direction getDirection() {
		return proxyObject.getDirection();
	}

	public <T> T getExtension(Class<T> intf) {
		return proxyObject.getExtension(intf);
	}

	public int getLowerBound() {
		return proxyObject.getLowerBound();
	}

	public String getRole() {
		return proxyObject.getRole();
	}

	public VhdlType getVhdlType() {
		return proxyObject.getVhdlType();
	}

	/**
	 * Always returns null rather than forwarding to the wrapped port; the width itself is
	 * available through getWidth.
	 */
	public String getVhdlWidthExpression() {
		return null;
	}

	public int getWidth() {
		return proxyObject.getWidth();
	}

	public boolean hasExtension(Class intf) {
		return proxyObject.hasExtension(intf);
	}
}
