package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval2.MiniEvalExpression;

/**
 * A port of an interface as the XML describes it. The width is an expression over the module's
 * parameters, and so is the condition under which the port is there.
 */
public class InterfacePort implements Cloneable
{
	private String name;
	private String role;
	private IPort.Direction direction;
	private IPort.VhdlType type;
	private int lowerbound;
	private MiniEvalExpression width;
	private String condition;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRole()
	{
		return role;
	}

	public void setRole(String role)
	{
		this.role = role;
	}

	public IPort.Direction getDirection()
	{
		return direction;
	}

	public void setDirection(IPort.Direction direction)
	{
		this.direction = direction;
	}

	public IPort.VhdlType getType()
	{
		return type;
	}

	public void setType(IPort.VhdlType type)
	{
		this.type = type;
	}

	public int getLowerbound()
	{
		return lowerbound;
	}

	public void setLowerbound(int lowerbound)
	{
		this.lowerbound = lowerbound;
	}

	public MiniEvalExpression getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = MiniEvalExpression.create(width);
	}

	/** @return the condition, or null when the port is always there (none or an empty one given) */
	public String getConditon()
	{
		return (condition == null || condition.trim().length() == 0) ? null : condition;
	}

	public void setCondtion(String condition)
	{
		this.condition = condition;
	}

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
