/*
 * Describes a popup (drop-down) mask parameter whose allowed values are an ordered list of
 * strings. The list is either copied from a named preset table or built one option at a time. The
 * same list drives the mask style string, the readable list of valid values, and the checks and
 * conversions applied to parameter values. Numeric values are read as 1-based positions into the
 * list and turned into the option text.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.simulation.MaskInitialisationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PopupParameterDescription extends ParameterDescription {
	/**
	 * Null until one of the options methods runs; getMaskStyle, checkValid and
	 * getValidValuesDescription each treat null as having no options.
	 */
	private List<String> popupOptions ;
	
	public PopupParameterDescription(String name,String variableName,String description,boolean visibleFlag)
	{
		super(name, variableName, description, ParameterType.POPUP,false,visibleFlag);
	}

	/**
	 * Joins the options with bars inside "popup(...)", so options A and B give "popup(A|B)"; with
	 * no options only "popup" is returned.
	 */
	public String getMaskStyle() {
		String style = "popup";
		if (popupOptions != null && !popupOptions.isEmpty())
		{
			String tmp = style + "("+popupOptions.get(0);
			for (int i=1; i < popupOptions.size(); i++) {
				tmp += "|" + popupOptions.get(i);
			}
			tmp += ")";
			style = tmp;
		}
		return style;
	}
	
	private static HashMap<String, List<String>> optionsMap = new HashMap<String, List<String>>();
	
	static {
		// Named option lists. Each list comes from Arrays.asList, so it is fixed-size; a
		// description given one of these names takes its own copy of the list.
		optionsMap.put("bustype_with_inferred",Arrays.asList("Inferred","Signed Integer", "Unsigned Integer", "Signed Fractional", "Unsigned Fractional"));
		optionsMap.put("bustype",Arrays.asList("Signed Integer", "Unsigned Integer", "Signed Fractional", "Unsigned Fractional"));
		optionsMap.put("bustype_extended_with_inferred",Arrays.asList("Inferred","Signed Integer", "Unsigned Integer", "Signed Fractional", "Unsigned Fractional", "Single Bit"));
		optionsMap.put("bustype_extended",Arrays.asList("Signed Integer", "Unsigned Integer", "Signed Fractional", "Unsigned Fractional", "Single Bit"));
		optionsMap.put("memory_type", Arrays.asList("AUTO", "M9K", "M10K", "M20K", "MLAB", "M144K"));
		optionsMap.put("fifo_memory_type", Arrays.asList("AUTO", "M9K", "M10K", "M20K", "MLAB", "M144K"));
		optionsMap.put("rom_memory_type", Arrays.asList("AUTO", "M9K", "M10K", "M20K", "MLAB", "M144K"));
		optionsMap.put("truedualram_memory_type", Arrays.asList("AUTO", "M9K", "M10K", "M20K", "M144K"));		
	}
	
	public void addPopupOptions(String optionsName) throws BlockTemplateException
	{
		if (optionsMap.containsKey(optionsName)) 
		{
			// Copying keeps later addPopupOption calls from touching the shared preset, which,
			// being fixed-size, would also refuse them.
			popupOptions = new ArrayList<String>(optionsMap.get(optionsName));
			return;
		}
		throw new BlockTemplateException ("Special option list name '"+optionsName+"' not recognized");
	}

	/**
	 * Stores the caller's list itself, not a copy, so later addPopupOption calls append to that
	 * same list and need it to accept additions.
	 */
	public void addPopupOptions(List<String> popupOptions) {
		this.popupOptions = popupOptions;
	}
	
	/**
	 * A Number is a 1-based position: with options A, B, C the value 2 yields "B", while 0 or 4
	 * raise MaskInitialisationException; any other value passes through unchanged.
	 */
	public Object convert(Object value) throws MaskInitialisationException 
	{
		if (value instanceof Number)
		{
			try 
			{
				return popupOptions.get(((Number)value).intValue()-1);
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new MaskInitialisationException("Parameter "+getVariableName()+" has invalid value",e);
			}
		}
		else
		{
			return value;
		}
	}

	public void addPopupOption(String option) {
		if (popupOptions == null)
		{
			popupOptions = new ArrayList<String>();
		}
		popupOptions.add(option);
	}

	public boolean checkValid(Object value) 
	{
		// A popup without options accepts no value.
		if (popupOptions == null)
			return false;
		// Matched by its string form, so the value must already be option text, not a position.
		String text = value.toString();
		for (String o: popupOptions)
		{
			if (text.equals(o))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the options separated by commas, e.g. "A, B, C", or an empty string when there are
	 * none.
	 */
	public String getValidValuesDescription() {
		String description="";
		if (popupOptions == null || popupOptions.isEmpty())
		{
			return description;
		}
		// i is declared outside the loop so the last option can be appended after it without a
		// trailing comma.
		int i;
		for (i = 0; i < popupOptions.size()-1; i++)
		{
			description = description + popupOptions.get(i) +", ";			
		}
		description = description+ popupOptions.get(i);
		return description;
	}
}
