/*
 * Implements a mutable connection point whose parameters are strings held per point and registered
 * on its shared element class. A new point is seeded with an empty string for every parameter the
 * class knows. setValueString stores the value and registers the key, and getValueString accepts
 * any key the class knows, so a value set on one point makes the key readable on every point of
 * that class. The point also keeps a list of ports and groups associated points by their type,
 * holding a clock point separately for getAssociatedClockReset.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LocalConnectionPoint implements IMutableConnectionPoint, IConnectionPointAssociations
{
	private LocalConnectionPointEC ec;

	private IModule module;
	private String name;
	/**
	 * Values keyed by parameter name; only string forms are held, since setValue ignores typed
	 * writes.
	 */
	private Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Ports are kept in insertion order with duplicates kept, and getPorts hands back this same
	 * list, so changes made through it reach the point.
	 */
	private List<IPort> ports = new Vector<IPort>();
	private IConnectionPoint assocClockReset;
	/**
	 * Associated points are grouped by their getType string; a type key exists only while its
	 * collection is non-empty.
	 */
	private Map<String, Collection<IConnectionPoint>> assocCps = new HashMap<String, Collection<IConnectionPoint>>();

	LocalConnectionPoint(LocalConnectionPointEC ec)
	{
		this.ec = ec;
		
		// Parameters the element class already knows are seeded with their default string.
		final Collection<IParameterDescriptor> descriptors = ec.getParameterDescriptors();
		if (descriptors != null)
		{
			for (final IParameterDescriptor d : descriptors)
			{
				this.properties.put(d.getName(), d.getDefaultValueString());
			}
		}
		
		this.module = null;
		this.name = null;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#setName(java.lang.String)
	 */
	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#getModule()
	 */
	@Override
	public IModule getModule()
	{
		return module;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#setModule(com.torrazo.entityinterfaces.IModule)
	 */
	@Override
	public void setModule(IModule module)
	{
		this.module = module;
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#addPort(com.torrazo.entityinterfaces.IPort)
	 */
	@Override
	public void addPort(IPort port)
	{
		ports.add(port);
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#removePort(com.torrazo.entityinterfaces.IPort)
	 */
	@Override
	public void removePort(IPort port)
	{
		ports.remove(port);
	}
	
	/**
	 * @see com.torrazo.entityinterfaces.IConnectionPoint#getPorts()
	 */
	@Override
	public List<IPort> getPorts()
	{
		return ports;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#getType()
	 */
	@Override
	public String getType()
	{
		// The type is the element class name, which is the type string the kit was created with.
		return ec.getName();
	}

	/**
	 * @see com.torrazo.entityinterfaces.IConnectionPoint#isStart()
	 */
	@Override
	public boolean isStart()
	{
		return ec.start;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IConnectionPoint#isFannable()
	 */
	@Override
	public boolean isFannable()
	{
		return false;
	}

	@Override
	public void addAssociatedConnectionPoint(IConnectionPoint point)
	{
		if (point == null)
			return;
		
		String type = point.getType();
		// A point of type "clock" is both remembered as the clock-reset association and filed
		// under "clock" like any other; a later clock point replaces the earlier one in the single
		// field.
		if (type.equals("clock"))
		{
			assocClockReset = point;
		}
		
		Collection<IConnectionPoint> list = assocCps.get(type);
		if (list == null)
		{
			list = new ArrayList<IConnectionPoint>();
			assocCps.put(type, list);
		}
		// There is no duplicate check: adding the same point twice files it twice, and one remove
		// takes out one entry.
		list.add(point);
	}

	@Override
	public void removeAssociatedConnectionPoint(IConnectionPoint point)
	{
		if (point == null)
			return;
		
		// The clock-reset field is cleared by identity before the type lookup, so it is cleared
		// whatever the point's type now reports.
		if (assocClockReset == point)
		{
			assocClockReset = null;
		}
		
		String type = point.getType();
		Collection<IConnectionPoint> list = assocCps.get(type);
		if (list != null)
		{
			list.remove(point);
			// Dropping the emptied collection makes getAssociatedConnectionPoint return null, not
			// an empty collection, once the last point of a type is removed.
			if (list.isEmpty())
			{
				assocCps.remove(type);
			}
		}
	}

	@Override
	public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type)
	{
		// Returns the live collection, or null when no point of that type is associated.
		return assocCps.get(type);
	}

	@Deprecated
	@Override
	public IConnectionPoint getAssociatedClockReset()
	{
		return assocClockReset;
	}

	/**
	 * @see com.torrazo.entityinterfaces.IConnectionPoint#isConnectable(com.torrazo.entityinterfaces.IConnectionPoint)
	 */
	@Override
	public boolean isConnectable(IConnectionPoint connectionPoint)
	{
		return true;
	}

	@Override
	public IElementClass getElementClass()
	{
		return ec;
	}

	public Collection<IParameterDescriptor> getParameterDescriptors()
	{
		return ec.getParameterDescriptors();
	}

	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#setValue(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setValue(String key, Object value)
	{
		// Nothing to do
	}

	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#setValueString(java.lang.String, java.lang.String)
	 */
	@Override
	public void setValueString(String key, String value)
	{
		this.properties.put(key, value);
		// Registering the key on the shared element class makes it valid on every point of this
		// kit end, old and new.
		ec.addParameter(key);
	}
	
	@Override
	public <T> T getValue(String key, Class<T> clazz)
	{
		String value = this.getValueString(key);
		// Conversions are tried in order with isAssignableFrom, so asking for Object or Number
		// takes the Integer branch. A key registered but left at its default reads as "", which
		// makes Integer and Long throw NumberFormatException and Boolean return true, since only
		// exactly "0" or "false" read as false.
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
		// A key that was never registered throws. A parameter registered after this point was made
		// reads as the default string (empty), as on a point made later.
		if (s == null && !this.ec.hasParameter(key))
		{
			throw new IllegalArgumentException();
		}
		return s == null ? "" : s;
	}
	
	@Override
	public boolean validate(IMessageLogger errorLogger)
	{
		return true;
	}

	@Override
	public void addChangeListener(PropertyChangeListener listener)
	{
	}

	@Override
	public void removeChangeListener(PropertyChangeListener listener)
	{
	}

	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#hasExtension(java.lang.Class)
	 */
	@Override
	public boolean hasExtension(Class clazz)
	{
		return clazz.isInstance(this);
	}

	/**
	 * @see com.torrazo.entityinterfaces.IMutableConnectionPoint#getExtension(java.lang.Class)
	 */
	@Override
	public <T> T getExtension(Class<T> clazz)
	{
		if (clazz.isInstance(this))
			return clazz.cast(this);
		return null;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// StringBuffer appends a null name as "null".
		buf.append(name);
		if (! ports.isEmpty())
		{
			buf.append("(");
			for (IPort p : ports)
			{
				buf.append(p.toString());
				buf.append(",");
			}
			// Drops the trailing comma left by the loop, so ports p1 and p2 on point "clk" print
			// as "clk(p1,p2)"; with no ports only the name is printed.
			buf.setLength(buf.length() -1);
			buf.append(")");
		}
		return buf.toString();
	}
}
