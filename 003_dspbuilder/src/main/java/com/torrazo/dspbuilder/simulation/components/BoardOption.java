/*
 * A named board option with a label and an ordered list of values. BoardConfigBlockTemplate turns
 * it into a popup whose default is the first added value.
 */
package com.torrazo.dspbuilder.simulation.components;

import java.util.ArrayList;
import java.util.List;

public class BoardOption
{
	private String name;
	private String label;
	private List<String> values = new ArrayList<String>();

	public BoardOption(String name)
	{
		this.name = name;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void addValue(String value)
	{
		values.add(value);
	}

	public String getLabel()
	{
		return label;
	}

	public List<String> getValues()
	{
		return values;
	}

	public String getName()
	{
		return name;
	}
}
