/*
 * Describes the internal "primitive" connection element class, tagged so it is hidden from the
 * catalog, and builds connections that carry a start role and an end role parameter. The two role
 * parameter statics are static fields created by the first constructor call through the shared
 * parameter factory, as String parameters with empty defaults. newInstance then asks each of them
 * for a parameter descriptor for every connection it builds.
 */
package com.torrazo.etc.genericentity.primitiveconnection;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableConnection;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.text.ParseException;

/**
 * A special primitive connection element class representing a single connection.
 */
public class PrimitiveConnectionElementClass extends ElementClassImpl<IConnection> implements
		IElementClass<IConnection> {

	public static final String NAME = "primitive";

	public static final String STARTROLE = "startrole";
	public static final String ENDROLE= "endrole";

	public static final IVersion version = Version.createVersion(13, 1);
	/**
	 * Null until a constructor runs. If creating either parameter fails, both are reset to null,
	 * so the next constructor tries again.
	 */
	private static IMutableParameterStatics startRoleParam = null;
	private static IMutableParameterStatics endRoleParam = null;

	public PrimitiveConnectionElementClass() {
		setSubtype(IConnection.class);
		setName(NAME);
		setDescription("Primitive Connection");
		setVersion(version);
		setDisplayName("primitive");
		// Hidden in catalog
		setTag(ECatalogCardTag.INTERNAL_COMPONENT, "true");
		// The role parameter statics are shared by all instances
		if (startRoleParam == null || endRoleParam == null) {
			try {
				startRoleParam = ParameterStaticsFactorySingleton.createParameter(String.class, STARTROLE, STARTROLE, "");
				endRoleParam = ParameterStaticsFactorySingleton.createParameter(String.class, ENDROLE, ENDROLE, "");
			} catch (ParseException e) {
				startRoleParam = null;
				endRoleParam = null;
			}
		}
	}

	@Override
	public IConnection newInstance() {
		IMutableConnection connection = new ConnectionImpl();
		connection.setElementClass(this);
		connection.setName("my_" + this.getName());
		connection.setType(NAME);
		// Relies on a constructor having set both statics. The start role is added before the end
		// role.
		connection.addParameter(startRoleParam.createParameterDescriptor());
		connection.addParameter(endRoleParam.createParameterDescriptor());
		return connection;
	}
}
