package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.etc.minieval2.MiniEvalExpression;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An interface of an entity as the XML describes it: the connection point type (bus type), its
 * side, ports, property expressions, the condition under which the module has it and the names
 * of the interfaces it is associated with.
 */
public class Interface implements Cloneable
{
	private String name;
	private String bustype;
	private boolean start;
	private List<InterfacePort> ports;
	private Map<String, String> properties;
	private MiniEvalExpression condition;
	private Set<String> associatedInterfaces = new LinkedHashSet<String>();

	/**
	 * A null or empty condition means the interface is always there.
	 */
	public Interface(String name, String bustype, boolean start, List<InterfacePort> ports,
			Map<String, String> properties, String condition)
	{
		this.name = name;
		this.bustype = bustype;
		this.start = start;
		this.ports = ports;
		this.properties = properties;
		this.condition = (condition == null || condition.trim().length() == 0) ? MiniEvalExpression.TRUE
				: MiniEvalExpression.create(condition);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getBustype()
	{
		return bustype;
	}

	public boolean isStart()
	{
		return start;
	}

	public List<InterfacePort> getPorts()
	{
		return ports;
	}

	public void setPorts(List<InterfacePort> ports)
	{
		this.ports = ports;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	public MiniEvalExpression getCondition()
	{
		return condition;
	}

	/** Adding a name twice keeps it once. */
	public void addAssociatedInterface(String name)
	{
		associatedInterfaces.add(name);
	}

	public Collection<String> getAssocatedInterfaces()
	{
		return associatedInterfaces;
	}

	/**
	 * Ports, properties and associations are shared until replaced.
	 */
	@Override
	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
