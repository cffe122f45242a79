package com.torrazo.etc.minieval2.symboltable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.Collection;

/**
 * This class creates a symbol table mapping parameters to their values in an IElement.
 * 
 * Boolean parameters are read with getValue(); all others are fetched as strings
 * with getValueString(paramName).
 */
public class ElementSymbolTable implements IMiniEval2SymbolTable
{

	private IElement elmt;

	public ElementSymbolTable(IElement elmt)
	{
		this.elmt = elmt;
	}

	@Override
	public boolean contains(String str) {
		Collection<IParameterDescriptor> descs = this.elmt.getParameterDescriptors();
		for (IParameterDescriptor desc : descs)
		{
			// Names match ignoring case, but the value is then fetched with the caller's spelling,
			// not desc.getName().
			if (desc.getName().equalsIgnoreCase(str))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public MiniEvalValue get(String str) {
		Collection<IParameterDescriptor> descs = this.elmt.getParameterDescriptors();
		for (IParameterDescriptor desc : descs)
		{
			if (desc.getName().equalsIgnoreCase(str))
			{
				if (desc.getType().equals(Boolean.class))
				{
					Boolean boolVal = this.elmt.getValue(str, Boolean.class);
					// On a null Boolean the scan continues. If no other descriptor matches, get
					// returns null, so a CompositeSymbolTable moves on to its next table.
					if (boolVal != null)
					{
						return MiniEvalValue.createBoolean(boolVal.booleanValue());
					}
				}
				else
				{
					return MiniEvalValue.createValue(this.elmt.getValueString(str));
				}
			}
		}
		return null;
	}

}
