/*
 * Holds one board's description, filled in through setters and add calls: component mappings keyed
 * by name, devices, options, icon size and family. BoardConfigBlockTemplate reads the name, icon
 * size, options, display name and first device in its constructor. At least one device must be
 * added before such a template is built.
 */
package com.torrazo.dspbuilder.simulation.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Board
{
	
	private String name; // board name
	private String displayName;
	/**
	 * Keyed by each mapping's getName(), so adding a second mapping with the same name replaces
	 * the first.
	 */
	private Map<String, ComponentMapping> components;
	private String jtagCode;
	private List<String> devices;
	private List<BoardOption> options;
	private String icon;
	/**
	 * Icon width and height are used as the configuration block's size.
	 */
	private int width;
	private int height;
	private String family;

	public Board(String name)
	{
		this.name = name;
		this.components = new HashMap<String, ComponentMapping>();
		this.devices = new ArrayList<String>();
		this.options = new ArrayList<BoardOption>();
	}

	public String getName()
	{
		return name;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;

	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void addComponentMapping(ComponentMapping component)
	{
		components.put(component.getName(), component);

	}

	public Collection<String> getComponentNames()
	{
		// Returns the map's live key set, so it reflects mappings added later.
		return components.keySet();
	}

	public void setJtagCode(String attributeValue)
	{
		this.jtagCode = attributeValue;

	}

	public String getJtagCode()
	{
		return this.jtagCode;
	}

	public void addDevice(String device)
	{
		devices.add(device);
	}

	public List<String> getDevices()
	{
		// Returns the backing list itself, so the caller sees every later addDevice.
		return devices;
	}

	public void addOption(BoardOption option)
	{
		options.add(option);
	}

	public ComponentMapping getComponent(String component)
	{
		return components.get(component);
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public void setIconWidth(int width)
	{
		this.width = width;
	}

	public void setIconHeight(int height)
	{
		this.height = height;
	}

	public String getIcon()
	{
		return icon;
	}

	public int getIconWidth()
	{
		return this.width;
	}

	public int getIconHeight()
	{
		return this.height;
	}

	public List<BoardOption> getOptions()
	{
		return options;
	}

	public String getFamily()
	{
		return family;
	}

	public void setFamily(String family)
	{
		this.family = family;
	}
}
