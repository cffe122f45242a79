/*
 * Describes the "bundle" connection element class and builds its connections. Each new connection
 * points back to this class and takes its name and type from it, and no role parameters are
 * attached.
 */
package com.torrazo.etc.genericentity.primitiveconnection;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableConnection;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.IVersion;

public class BundleConnectionElementClass extends ElementClassImpl<IConnection> implements
		IElementClass<IConnection> {

	public static final String NAME = "bundle";
	public static final IVersion version = Version.createVersion(13, 1);

	public BundleConnectionElementClass() {
		setSubtype(IConnection.class);
		setName(NAME);
		setDescription("Bundle Connection");
		setVersion(version);
		setDisplayName("bundle");
	}

	@Override
	public IConnection newInstance() {
		IMutableConnection connection = new ConnectionImpl();
		connection.setElementClass(this);
		// The instance name is "my_" plus the class name set in the constructor, so "my_bundle"
		// unless setName is called again.
		connection.setName("my_" + this.getName());
		connection.setType(NAME);
		return connection;
	}
}
