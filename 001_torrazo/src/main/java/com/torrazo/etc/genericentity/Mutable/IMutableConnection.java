package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnection;

/**
 * A connection whose element class, name, parameters and type can be set.
 */
public interface IMutableConnection extends IConnection, IMutableElement {

	/**
	 * Sets the connection type, e.g. "wire".
	 */
	void setType(String type);
}
