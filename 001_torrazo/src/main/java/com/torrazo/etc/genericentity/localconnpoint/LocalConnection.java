/*
 * Builds and caches connection element classes keyed by connection type, so each type string maps
 * to one element class for as long as the static map holds it. Each element class keeps a sorted
 * registry of string parameters that grows as its instances set values. Instances store values in
 * their own string map and register each new key back on the shared class. A read checks the
 * instance map first and then the class registry, so a key set on any instance of a type becomes
 * readable, as null, on its siblings.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableConnection;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Construct connection entity classes without resorting to the Entity Catalog.
 */
public class LocalConnection
{
	/**
	 * One version object is handed to every element class this class creates, so all of them
	 * report the same version.
	 */
	private static IVersion localVersion = Version.createVersion(13,1);

	/**
	 * Element classes cached by type: repeated create calls with an equal string return the same
	 * instance, so parameters registered through one caller are seen by all.
	 */
	private static Map<String, IElementClass<IConnection>> existing = new HashMap<String, IElementClass<IConnection>>();
	
	public static IElementClass<IConnection> create(String connectionType)
	{
		IElementClass<IConnection> ec = existing.get(connectionType);
		if (ec == null)
		{
			ec = new LocalConnectionElementClass(connectionType, localVersion);
			existing.put(connectionType, ec);
		}
		return ec;
	}

	/**
	 * An element class for a connection element class, with a name and otherwise to
	 * specification. Not to be instantiated
	 * outside of this package, use {@link LocalConnection#create(String)}.
	 */
	private static class LocalConnectionElementClass
		extends ElementClassImpl<IConnection>
		implements IElementClass<IConnection>
	{
		private String connectionType;
		/**
		 * The TreeMap keeps descriptors ordered by parameter name, so getParameterDescriptors and
		 * getParameterStatics list them alphabetically; the values view is live and reflects later
		 * additions.
		 */
		private Map<String, IParameterDescriptor> parameters = new TreeMap<String, IParameterDescriptor>();

		public LocalConnectionElementClass(String connectionType, IVersion version)
		{
			this.connectionType = connectionType;
			
			setSubtype(IConnection.class);
			setName(connectionType);
			setDescription(connectionType + " Connection");
			setVersion(version);
			setDisplayName(connectionType);
		}
		
		@Override
		public Collection<IParameterStatics> getParameterStatics()
		{
			// Wraps the live descriptor view read-only, so the result still shows parameters added
			// after the call.
			return Collections.unmodifiableCollection(this.getParameterDescriptors());
		}

		public Collection<IParameterDescriptor> getParameterDescriptors()
		{
			return parameters.values();
		}

		@Override
		public IConnection newInstance()
		{
			// The instance name is the class name prefixed with "my_", e.g. type "axi" gives
			// "my_axi". The constructor keeps the class for parameter registration, and
			// setElementClass also records it on the base connection.
			IMutableConnection connection = new LocalConnectionImpl(this);
			connection.setElementClass(this);
			connection.setName("my_" + getName());
			connection.setType(connectionType);
			return connection;
		}
		
		public void addParameter(String parameterName)
		{
			// Adding an existing name returns early, so the original descriptor object is kept.
			if (parameters.containsKey(parameterName))
			{
				return;
			}
			parameters.put(parameterName, new LocalParameterDescriptor(parameterName));
		}
		
		public boolean hasParameter(String parameterName)
		{
			return parameters.containsKey(parameterName);
		}
	}

	/**
	 * A connection whose parameters are stored as strings and registered
	 * with its element class when set.
	 */
	private static class LocalConnectionImpl extends ConnectionImpl
	{
		private LocalConnectionElementClass ec;
		private Map<String, String> properties = new HashMap<String, String>();
		
		public LocalConnectionImpl(LocalConnectionElementClass ec)
		{
			this.ec = ec;
		}
		
		@Override
		public void setValue(String key, Object value)
		{
			// Only string values are accepted; typed writes throw UnsupportedOperationException,
			// so callers must use setValueString.
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void setValueString(String key, String value)
		{
			this.properties.put(key, value);
			// Registering the key on the shared class lets getValueString on other instances of
			// this type accept it instead of throwing.
			ec.addParameter(key);
		}

		@Override
		public <T> T getValue(String key, Class<T> clazz)
		{
			String value = this.getValueString(key);
			// Branches are tried in order with isAssignableFrom, so a request for Object or Number
			// matches the Integer branch first: "12" comes back as Integer 12 and "abc" throws
			// NumberFormatException. Boolean is false only for exactly "0" or "false"; "False" or
			// "no" read as true.
			if (clazz.isAssignableFrom(Integer.class)) return clazz.cast(Integer.parseInt(value));
			if (clazz.isAssignableFrom(Long.class)) return clazz.cast(Long.parseLong(value));
			if (clazz.isAssignableFrom(String.class)) return clazz.cast(value);
			if (clazz.isAssignableFrom(Boolean.class)) return clazz.cast(!value.equals("0") && ! value.equals("false"));
			if (clazz.isEnum()) return clazz.cast(Enum.valueOf(clazz.asSubclass(Enum.class), value));
			throw new ClassCastException();
		}

		@Override
		public String getValueString(String key)
		{
			String s = this.properties.get(key);
			// A key unknown to both this instance and the class throws IllegalArgumentException; a
			// key known to the class but never set here returns null.
			if (s == null && !this.ec.hasParameter(key))
			{
				throw new IllegalArgumentException();
			}
			return s;
		}
	}
}
