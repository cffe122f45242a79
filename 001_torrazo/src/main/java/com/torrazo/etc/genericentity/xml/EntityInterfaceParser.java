/*
 * Builds an interface description from an XML interface element. parse reads the interface
 * attributes and collects properties, ports (through parsePort) and associated interface names
 * from descendant elements, then creates one Interface. If a count attribute is present, the
 * interface goes into an InterfaceGroup along with the count and a label type. Otherwise the
 * single interface is used. Clock and reset names pass unchanged into the InterfaceEntityExtension
 * that is returned.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.xml.interfaces.Interface;
import com.torrazo.etc.genericentity.xml.interfaces.InterfaceEntityExtension;
import com.torrazo.etc.genericentity.xml.interfaces.InterfaceGroup;
import com.torrazo.etc.genericentity.xml.interfaces.InterfacePort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EntityInterfaceParser implements IEntityParser {

	public static final String ELEMENT = "interface";
	public static final String BUSTYPE_ATTR = "bustype";
	public static final String CLOCK_ATTR = "clock";
	public static final String RESET_ATTR = "reset";
	public static final String NAME_ATTR = "name";
	public static final String DIRECTION_ATTR = "direction";
	public static final String DIRECTION_ATTR_START = "start";
	public static final String DIRECTION_ATTR_END = "end";
	public static final String CONDITION = "condition";
	public static final String COUNT = "count";
	public static final String COUNTLABELTYPE ="count_label";

	// properties
	public static final String PROPERTY_ELEMENT = "property";
	public static final String PROPERTY_NAME_ATTR = "name";
	public static final String PROPERTY_VALUE_ATTR = "value";
	
	// associations
	public static final String ASSOCIATED_ELEMENT = "associate";
	public static final String ASSOCIATED_NAME_ATTR = "name";
	
	// port
	public static final String PORT_ELEMENT = "port";
	public static final String PORT_ROLE_ATTR = "role";
	public static final String PORT_WIDTH_ATTR = "width";
	public static final String PORT_LOWER_BOUND = "lower-bound";
	public static final String PORT_DIRECTION_ATTR = "direction";
	public static final String PORT_CONDITION = "condition";
	public static final String PORT_VHDLTYPE_ATTR = "vhdl-type";
	
	/**
	 * The label style stored with an interface group. NUMERIC is used when no count_label
	 * attribute is given.
	 */
	public enum COUNT_LABEL_TYPE{NUMERIC,ALPHA}

	public IEntityExtension parse(Element element) 
	{
		Map<String, String> properties = new HashMap<String, String>();

		String busType = element.getAttribute(BUSTYPE_ATTR);
		String associatedClock = element.getAttribute(CLOCK_ATTR);
		String associatedReset = element.getAttribute(RESET_ATTR);
		String enableCondition = element.getAttribute(CONDITION);
		String count = element.getAttribute(COUNT);
		String name = element.getAttribute(NAME_ATTR);
		// Only the exact value "start" sets start; "end", an absent attribute or any other text
		// gives false.
		boolean start = (element.getAttribute(DIRECTION_ATTR).equals(DIRECTION_ATTR_START)) ? true
				: false;
		
		COUNT_LABEL_TYPE countType; 
		
		if(element.hasAttribute(COUNTLABELTYPE))
		{
			// The enum lookup is case-sensitive: "ALPHA" matches, while "alpha" throws
			// IllegalArgumentException out of parse.
			countType=COUNT_LABEL_TYPE.valueOf(element.getAttribute(COUNTLABELTYPE));
		}
		else
		{
			countType=COUNT_LABEL_TYPE.NUMERIC;
		}

		// grab the properties
		NodeList propertyList = element.getElementsByTagName(PROPERTY_ELEMENT);
		if (propertyList != null && propertyList.getLength() > 0) {
			for (int propertyInd = 0; propertyInd < propertyList.getLength(); ++propertyInd) {
				Element propertyElement = (Element)propertyList.item(propertyInd);
				String propertyName = propertyElement.getAttribute(PROPERTY_NAME_ATTR);
				String propertyValue = propertyElement.getAttribute(PROPERTY_VALUE_ATTR);

				// If a property name repeats, the later element's value replaces the earlier one
				// in the map.
				properties.put(propertyName, propertyValue);
			}
		}

		// grab the ports
		List<InterfacePort> ports = new ArrayList<InterfacePort>();
		
		NodeList portList = element.getElementsByTagName(PORT_ELEMENT);
		if (portList != null && portList.getLength() > 0) {
			for (int portInd = 0; portInd < portList.getLength(); ++portInd) {
				Element portElement = (Element)portList.item(portInd);
				// Ports keep document order. A malformed port (bad direction, lower bound or VHDL
				// type) throws out of parse, and no extension is built.
				ports.add(parsePort(portElement));
			}
		}

		// grab the associations
		Set<String> associatedInterfaces = new HashSet<String>();
		NodeList associatedList = element
				.getElementsByTagName(ASSOCIATED_ELEMENT);
		if (associatedList != null && associatedList.getLength() > 0) {
			for (int associationInd = 0; associationInd < associatedList
					.getLength(); ++associationInd) {
				Element associatedElement = (Element)associatedList.item(associationInd);
				String associatedName = associatedElement.getAttribute(ASSOCIATED_NAME_ATTR);

				associatedInterfaces.add(associatedName);
			}
		}

		Interface iface = new Interface(name, busType, start, ports,
				properties, enableCondition);

		// associations
		for (String nameStr : associatedInterfaces) {
			iface.addAssociatedInterface(nameStr);
		}

		// if a count isn't specified, then we just return the single interface
		if (count.equals("")) {
			return new InterfaceEntityExtension(iface, associatedClock, associatedReset);
		}

		// generate the interface group
		InterfaceGroup ifaceGroup = new InterfaceGroup(iface, count,countType);
		return new InterfaceEntityExtension(ifaceGroup, associatedClock, associatedReset);

	}

    @SuppressWarnings({"EmptyCatchBlock", "ThrowableInitCauseNotSet"})
    public boolean validate(Element element)
    {
        return true;
    }

	/**
	 * Builds one InterfacePort from a port element. It is public and static, so it can be used
	 * without a parser instance.
	 */
	public static InterfacePort parsePort(Element portElement) {
		String portName = portElement.getAttribute(NAME_ATTR);
		String portRole = portElement.getAttribute(PORT_ROLE_ATTR);
		String portWidth = portElement.getAttribute(PORT_WIDTH_ATTR);
		// Direction must exactly match an IPort.Direction constant. An absent attribute gives "",
		// which makes valueOf throw IllegalArgumentException.
		IPort.Direction portDirection = IPort.Direction.valueOf(portElement.getAttribute(PORT_DIRECTION_ATTR));
		String portCondition = portElement.getAttribute(PORT_CONDITION);
		String portLBound = portElement.getAttribute(PORT_LOWER_BOUND);

		// The lower bound defaults to 0 when the attribute is missing or empty. Non-numeric text
		// throws NumberFormatException.
		int portLowerBound = 0;
		if (portLBound != null && portLBound.length() > 0) {
			portLowerBound = Integer.parseInt(portLBound);
		}
		
		String portType = portElement.getAttribute(PORT_VHDLTYPE_ATTR);
		IPort.VhdlType vhdlType = null;
		// Without an explicit vhdl-type, the width decides the type. A width of "1" (surrounding
		// spaces trimmed) gives STD_LOGIC; any other width, such as "8" or a symbolic "N", gives
		// STD_LOGIC_VECTOR.
		if (portType.equals(""))
		{
			if (portWidth.trim().equals("1")) vhdlType = IPort.VhdlType.STD_LOGIC;
			else vhdlType = IPort.VhdlType.STD_LOGIC_VECTOR;
		} else {
			vhdlType = IPort.VhdlType.valueOf(portType);
		}
		InterfacePort port = new InterfacePort();
		port.setDirection(portDirection);
		port.setLowerbound(portLowerBound);
		port.setName(portName);
		port.setRole(portRole);
		port.setType(vhdlType);
		port.setWidth(portWidth);
		port.setCondtion(portCondition);

		return port;
	}
}
