/*
 * Describes a repeated interface: a base interface, a count expression and a label style.
 * createInterface clones the base interface and each of its ports, then appends an index suffix to
 * every name. The suffix is either the decimal number or a letter sequence.
 */
package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.etc.genericentity.xml.EntityInterfaceParser;
import com.torrazo.etc.minieval2.MiniEvalExpression;

import java.util.ArrayList;
import java.util.List;

public class InterfaceGroup
{
	private Interface baseinterface;
	private MiniEvalExpression countExpr;
	private EntityInterfaceParser.COUNT_LABEL_TYPE count_label;

	public InterfaceGroup(Interface iface, String countExpr, EntityInterfaceParser.COUNT_LABEL_TYPE count_label)
	{
		this.baseinterface = iface;
		this.count_label = count_label;
		// The count text is parsed once here; this class never evaluates it and only hands it out
		// through getCountExpression.
		this.countExpr = MiniEvalExpression.create(countExpr);
	}

	public MiniEvalExpression getCountExpression()
	{
		return countExpr;
	}

	public Interface getBaseInterface()
	{
		return baseinterface;
	}

	public Interface createInterface(int count)
	{
		// The port list is rebuilt below from cloned ports, so renaming them leaves the base
		// interface's ports unchanged.
		Interface iface = (Interface) (baseinterface.clone());

		iface.setName(createName(baseinterface.getName(), count));

		List<InterfacePort> list = new ArrayList<InterfacePort>();
		for (InterfacePort ipt: baseinterface.getPorts())
		{
			InterfacePort newpt = (InterfacePort) ipt.clone();
			newpt.setName(createName(ipt.getName(), count));
			list.add(newpt);
		}
		iface.setPorts(list);

		return iface;
	}

	public String getSuffix(int count)
	{
		return createName("", count);
	}

	private String createName(String name, int count)
	{
		if (count_label == EntityInterfaceParser.COUNT_LABEL_TYPE.ALPHA)
		{
			return name + letterSequence(count);
		}
		return name + count;
	}

	/**
	 * Letters counting from zero: 0 gives a and 25 gives z. For 26, the remainder 0 gives a last
	 * letter a, and 26/26-1 = 0 gives a prefix a, so the result is aa. Likewise 27 gives ab and
	 * 701 gives zz.
	 */
	public static String letterSequence(int number)
	{
		// Convert to a character in the range
		char currentLevelChar = (char) (number % 26 + (int) 'a');

		// Simply return the character when number is less than 26.
		// Otherwise, recursively call this function to get the previous
		// letters in the sequence
		return (number < 26) ? "" + currentLevelChar : letterSequence(number / 26 - 1) + currentLevelChar;
	}
}
