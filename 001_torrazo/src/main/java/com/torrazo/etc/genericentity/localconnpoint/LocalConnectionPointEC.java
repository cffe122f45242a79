/*
 * Element class for one end of a local connection point kit: it names the type, records whether it
 * is the start end, and keeps a registry of string parameters that grows as points set values.
 * newInstance makes points that read this registry at construction and on each lookup, and that
 * call addParameter when a value is set. Catalog data such as categories, source files, tags,
 * version and stored objects is not held and comes back as null.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class LocalConnectionPointEC implements IElementClass<IMutableConnectionPoint>
{
	/**
	 * Package-private so LocalConnectionPoint can read name and start directly; the name also
	 * serves as description and display name.
	 */
	String name;
	boolean start;
	/**
	 * Sorted by parameter name, so descriptors list alphabetically; the values view returned by
	 * getParameterDescriptors is live.
	 */
	private Map<String, IParameterDescriptor> parameters = new TreeMap<String, IParameterDescriptor>();

	LocalConnectionPointEC(String name, boolean start)
	{
		this.name = name;
		this.start = start;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#getCategories()
	 */
	@Override
	public Collection<String> getCategories()
	{
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return name;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#getDisplayName()
	 */
	@Override
	public String getDisplayName()
	{
		return name;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public <T> T getObject(Class<T> clazz)
	{
		return null;
	}

	public Collection<IParameterDescriptor> getParameterDescriptors()
	{
		return parameters.values();
	}
	
	@Override
	public Collection<IParameterStatics> getParameterStatics()
	{
		return Collections.unmodifiableCollection(this.getParameterDescriptors());
	}

	@Override
	public Collection<File> getSourceFiles()
	{
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#getSubtype()
	 */
	@Override
	public Class<?> getSubtype()
	{
		return IConnectionPoint.class;
	}

	@Override
	public String getTag(ECatalogCardTag tag)
	{
		return null;
	}

	@Override
	public Class<?> getType()
	{
		return IElementClass.class;
	}

	@Override
	public IVersion getVersion()
	{
		return null;
	}

	@Override
	public boolean hasExtension(Class clazz)
	{
		return clazz.isInstance(this);
	}

	@Override
	public <T> T getExtension(Class<T> clazz)
	{
		if (clazz.isInstance(this))
			return clazz.cast(this);
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#instanceHasExtension(java.lang.Class)
	 */
	@Override
	public boolean instanceHasExtension(Class<?> ext)
	{
		// True when ext is LocalConnectionPoint or any of its supertypes, e.g.
		// IConnectionPointAssociations or IMutableConnectionPoint, matching what getExtension on a
		// created point will find.
		if (ext.isAssignableFrom(LocalConnectionPoint.class))
		{
			return true;
		}
		return false;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IElementClass#newInstance()
	 */
	@Override
	public IMutableConnectionPoint newInstance()
	{
		// Each call makes a fresh point seeded with empty strings for the parameters registered so
		// far.
		return new LocalConnectionPoint(this);
	}

	public void addParameter(String parameterName)
	{
		// An existing name keeps its original descriptor, so repeated registrations from
		// setValueString do nothing.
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
