package com.torrazo.dspbuilder.simulation.components;

import java.util.ArrayList;
import java.util.List;

/**
 * A component as a board places it: its name and the pin locations it is wired to, in order.
 */
public class ComponentMapping
{
	private String name;
	private String label;
	private String description;
	private List<String> locations = new ArrayList<String>();

	public ComponentMapping(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void addPin(String location)
	{
		locations.add(location);
	}

	public List<String> getLocations()
	{
		return locations;
	}
}
