/*
 * Describes one board component through setters: name, port direction, icon and icon size, mask
 * display text, documentation and data type. getWidth and getVhdlType read from the data type, so
 * setType must come first. A null direction leaves ComponentBlockTemplate to take the direction
 * from the block's mask.
 */
package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.IPort;

public class Component
{
	private String displayName;
	private IPort.Direction direction;
	private String icon;
	/**
	 * Documentation starts empty; the other text fields stay null until set. A null display makes
	 * ComponentBlockTemplate.createBlock build one from the icon.
	 */
	private String documentation="";
	private String display;
	private int iconWidth;
	private int iconHeight;
	private DSPBuilderType type;

	public Component(String displayName)
	{
		this.displayName = displayName;
	}

	public String getName()
	{
		return displayName;
	}

	public void setDirection(IPort.Direction direction)
	{
		this.direction = direction;		
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public void setDocumentation(String documentation)
	{
		this.documentation = documentation;
	}

	public void setDisplay(String display)
	{
		this.display = display;
	}

	public void setIconWidth(int width)
	{
		this.iconWidth = width;
	}

	public void setIconHeight(int height)
	{
		this.iconHeight = height;
	}

	public IPort.Direction getDirection()
	{
		return direction;
	}

	public String getDisplay()
	{
		return display;
	}

	public String getDocumentation()
	{
		return documentation;
	}

	public String getIcon()
	{
		return icon;
	}

	public int getIconHeight()
	{
		return iconHeight;
	}

	public int getIconWidth()
	{
		return iconWidth;
	}

	public String getVhdlType()
	{
		return type.getVHDLType();
		
	}

	public int getWidth()
	{
		return type.getWidth();
	}

	public DSPBuilderType getType()
	{
		return type;
	}

	public void setType(DSPBuilderType type)
	{
		this.type = type;
	}

}
