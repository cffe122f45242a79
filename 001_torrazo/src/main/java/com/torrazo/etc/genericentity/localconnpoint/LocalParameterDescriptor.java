/*
 * Describes a parameter known only by name, as registered by the local element classes when a
 * value is first set. Every such parameter is typed String with an empty-string default in both
 * object and string form, and has no legal ranges or units. It is always visible, enabled and
 * currently valid, never derived or tied to an error, and offers no extensions. The name doubles
 * as the display name.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;

public class LocalParameterDescriptor implements IParameterDescriptor
{
	private String name;
	
	/**
	 * Package-private: instances come from addParameter on the local element classes, which create
	 * at most one per name and class.
	 */
	LocalParameterDescriptor(String name)
	{
		this.name = name;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getType()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class getType()
	{
		return String.class;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getDisplayName()
	 */
	@Override
	public String getDisplayName()
	{
		return name;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getLegalRanges()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getLegalRanges()
	{
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getUnits()
	 */
	@Override
	public IParameterDescriptor.EUnits getUnits()
	{
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#isCurrentlyValid()
	 */
	@Override
	public boolean isCurrentlyValid()
	{
		return true;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#isDerived()
	 */
	@Override
	public boolean isDerived()
	{
		return false;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		return true;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#isRelatedToError()
	 */
	@Override
	public boolean isRelatedToError()
	{
		return false;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#isVisible()
	 */
	@Override
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getDefaultValue()
	 */
	@Override
	public Object getDefaultValue()
	{
		return "";
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getDefaultValueString()
	 */
	@Override
	public String getDefaultValueString()
	{
		// This empty string is what LocalConnectionPoint seeds into each new point for every known
		// parameter.
		return "";
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#hasExtension(java.lang.Class)
	 */
	@Override
	public boolean hasExtension(Class clazz)
	{
		return false;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IParameterDescriptor#getExtension(java.lang.Class)
	 */
	@Override
	public <T> T getExtension(Class<T> clazz)
	{
		return null;
	}
}
