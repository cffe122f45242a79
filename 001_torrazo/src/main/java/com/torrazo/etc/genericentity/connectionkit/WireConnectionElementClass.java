package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableConnection;
import com.torrazo.etc.version.Version;

/**
 * Element class for "wire" connections, which join the two ends of the wire connection kit.
 */
public class WireConnectionElementClass extends ElementClassImpl<IConnection> implements
		IElementClass<IConnection> {

	public static final String NAME = "wire";

	public WireConnectionElementClass() {
		this(NAME, "Wire Connection");
	}

	/**
	 * The connections made are of the type given by the name.
	 */
	protected WireConnectionElementClass(String name, String description) {
		setSubtype(IConnection.class);
		setName(name);
		setDescription(description);
		setVersion(Version.getCurrentVersion());
		setDisplayName(name);
	}

	@Override
	public IConnection newInstance() {
		IMutableConnection connection = new ConnectionImpl();
		connection.setElementClass(this);
		connection.setName("my_" + getName());
		connection.setType(getName());
		return connection;
	}
}
