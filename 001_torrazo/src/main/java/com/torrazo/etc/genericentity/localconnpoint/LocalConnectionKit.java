/*
 * Caches one kit per connection type and gives each kit two lazily made connection point element
 * classes, one for the start end and one for the end end. Parameters added through a kit go to the
 * element class of the chosen end, and the points that class creates then seed and accept them.
 * clearAll empties the cache so later create calls build fresh kits; kits already handed out keep
 * working on their own element classes.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Construct connection point element classes without resorting to the Entity Catalog.
 */
public class LocalConnectionKit implements IConnectionKit
{
	static Map<String, LocalConnectionKit> existing = new HashMap<String, LocalConnectionKit>();

	public static void clearAll()
	{
		existing.clear();
	}

	public static LocalConnectionKit create(String type)
	{
		LocalConnectionKit kit = existing.get(type);
		if (kit == null)
		{
			kit = new LocalConnectionKit(type);
			existing.put(type, kit);
		}
		return kit;
	}

	// ----------------------------------------------

	private String type;
	/**
	 * Slot 0 holds the start element class and slot 1 the end; each is built on first request and
	 * then reused, so all points of one end share one parameter registry.
	 */
	private LocalConnectionPointEC[] ec = new LocalConnectionPointEC[2]; // 0 - start, 1 - end

	private LocalConnectionKit(String type)
	{
		this.type = type;
	}

	public LocalConnectionPointEC getLocalElementClass(boolean start)
	{
		int index = start ? 0 : 1;
		if (ec[index] == null)
		{
			ec[index] = new LocalConnectionPointEC(type, start);
		}
		return ec[index];
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IConnectionKit#getConnectionPoint(boolean)
	 */
	@Override
	public IElementClass<IMutableConnectionPoint> getConnectionPoint(boolean start)
	{
		return getLocalElementClass(start);
	}

	public void addParameter(String parameterName, boolean isStart)
	{
		getLocalElementClass(isStart).addParameter(parameterName);
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IConnectionKit#getExtension(java.lang.Class)
	 */
	@Override
	public <T> T getExtension(Class<T> clazz)
	{
		// No extensions are offered: getExtension yields null and hasExtension false for any
		// class.
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IConnectionKit#hasExtension(java.lang.Class)
	 */
	@Override
	public boolean hasExtension(Class clazz)
	{
		return false;
	}
}
