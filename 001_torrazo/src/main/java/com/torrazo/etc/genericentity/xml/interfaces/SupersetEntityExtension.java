package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.ParameterStaticsImpl;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.minieval2.visitors.ContainsOps;
import com.torrazo.etc.minieval2.visitors.ContainsVariables;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Gathers the union of ports that any configuration of the element class could have. Once portMap
 * becomes null it stays null, and whyNoSuperset holds the reason.
 */
public class SupersetEntityExtension implements IModuleClassSuperset {

   private IMutableElementClass<IModule> elementClass;
   
   /**
    * Because the superset can be long we are careful not to bother
    * computing it if we can.
    * 
    * However, for some entities we "blow-out" the superset calculation
    * and signal "too difficult" by making portMap null.  
    */
   private Map<String, IPort> portMap = new TreeMap<String, IPort>(new PortNameComparator());
   private String whyNoSuperset = null;
   private Collection<IPort> superset = null;

	/**
	 * The same instance is registered under both keys, so a lookup by either class finds it.
	 */
	public static SupersetEntityExtension getExtension(IMutableElementClass<IModule> fromImec) {
		SupersetEntityExtension result =  fromImec.getExtension(SupersetEntityExtension.class);
   	if (result == null) {
				result = new SupersetEntityExtension(fromImec);
	   		fromImec.addExtension(IModuleClassSuperset.class, result);
	   		fromImec.addExtension(SupersetEntityExtension.class, result);
	   }
		return result;
	}
	
	public SupersetEntityExtension(IMutableElementClass<IModule> fromImec) {
	   elementClass = fromImec;
	}

	/**
	 * An interface group is only used to help the user create a common
	 * set of identical intefaces.  This addInterfaceGroup adds all 
	 * the expanded ports to the superset.
	 * 
	 * @param group -- the iface group to add.
	 */
	public void addInterfaceGroup(InterfaceGroup group) {
		// if the port map is null then bail
	   if (portMap == null) {
	      return;
	   }		
	   
	   if (group == null) {
	      return;
	   }
	   
	   // we are just going to use the iface adder, but we have to attempt to guess the number of instances
	   int upperLimit = calcUpperLimit(group);
	   
	   // -1 means the count could not be bounded. More than 200 copies also abandons the superset.
	   if (upperLimit < 0 || upperLimit > 200) {
	      portMap = null;
	      whyNoSuperset = "Too many copies of " + group.getBaseInterface().getName();
	      return;
	   }
	   
   	for (int i = 0; i < upperLimit; i++) {
   		String suffix = group.getSuffix(i);
			Interface intf = group.getBaseInterface();
			addInterfacePorts(intf, suffix);
   	}
	}

   private int calcUpperLimit(InterfaceGroup group) {
   	int upperLimit = -1;
      MiniEvalExpression expr = group.getCountExpression();
      
   	try {
    	 Set<String> vars;
    	 vars = ContainsVariables.getVariables(expr);    	 
    	 Set<OPERATOR> ops = ContainsOps.getOperators(expr);
    	 
    	 // A count that uses variables or a call is bounded through its single parameter's legal
    	 // ranges. With two or more variables it stays -1. A count without either is evaluated
    	 // directly.
    	 if (!(vars.isEmpty() && !ops.contains(OPERATOR.CALL))) {
    	    if (vars.size() == 1) {
    	                   
    	       String varName = vars.iterator().next();
    	       IParameterStatics statics = null;
    	       for (IParameterStatics st : (Collection<IParameterStatics>) (Collection) elementClass.getParameterStatics()) {
    	          if (st.getName().equals(varName)) {
    	             statics = st;
    	             break;
    	          }
    	       }
    	       
    	       // A parameter that is not found, or is not a ParameterStaticsImpl, leaves the limit
    	       // at -1.
    	       if (statics instanceof ParameterStaticsImpl) {
    	          ParameterStaticsImpl stats = (ParameterStaticsImpl)statics;
                // try to get the maximum value upper bound so that if the user enters
                // n-1 by accident, we will get it.
    	          List ranges = stats.getLegalRanges();
    	          if (ranges == null) {
    	             return -1;
    	          }
                // The highest integer upper end wins; for ranges 1..4 and 8..16 the limit is 16. A
                // non-integer end returns MAX_VALUE, which the caller rejects as over 200.
                for (IParameterDescriptor.Range r : (List<IParameterDescriptor.Range>) ranges) {
                   if (r.getHigh() instanceof Integer ) {
                      int pv = (Integer) r.getHigh();
                      if (upperLimit < pv) {
                         upperLimit = pv;
                      }
                   }
                   else {
                      return Integer.MAX_VALUE;
                   }
                }
    	       }
    	    }
    	 } else {
    	    // a constant count can be evaluated directly
    	    return MiniEval2Factory.createMiniEval().evaluate(expr, null).getIntValue().intValue();
    	 }
      } catch (MiniEvalException e) {
      	// A failed evaluation leaves the limit at -1, which abandons the superset.
      	e.fillInStackTrace();
      }
      
   	return upperLimit;
   }

	public void addInterface(Interface interface1) {
		// if the port map is null then bail
	   if (portMap == null) {
	      return;
	   }
	   if (interface1 == null) {
	      return;
	   }
		addInterfacePorts(interface1, "");				
	}

	public void addClockReset(String clkrst) {
		// if the port map is null then bail
		if (portMap == null || clkrst == null || clkrst.length() <= 0) {
			return;
		}
		addRawPort(clkrst, IPort.Direction.Input, "clk", 0, "1", IPort.VhdlType.STD_LOGIC);
	}
	
	/**
	 * 
	 * Add in the ports from this interface to the internal data structure explicitly
	 * mapping to it all the ports that will be created.
	 * 
	 * @param interface1
	 * @param suffix  -- a short string to use as a suffix for tailing
	 */
	private void addInterfacePorts(Interface interface1, String suffix) {
		List<InterfacePort> listOfPorts = interface1.getPorts();
		for (InterfacePort p: listOfPorts) {
			String portName = p.getName() + suffix;
			IPort.Direction direction = p.getDirection();
			String role = p.getRole();
			int lowerBound = p.getLowerbound();
			MiniEvalExpression widthExpression = p.getWidth();
			IPort.VhdlType type = p.getType();
			Set<OPERATOR> widthOperators;
			try {
				// If the port expression has too complex a expression then we will fail to
				// construct a superset.
				widthOperators = ContainsOps.getOperators(widthExpression);
				// Only these arithmetic and lookup operators are accepted; any other operator
				// makes the width unpredictable.
				EnumSet<OPERATOR> legalOps = EnumSet.of(OPERATOR.ADD, OPERATOR.MINUS, OPERATOR.MULTIPLY, OPERATOR.DIVIDE, OPERATOR.LOOKUP);
				if (!legalOps.containsAll(widthOperators)) {
					// the expression width is just too complex
					// to assert that things are okay.
					portMap = null;
					whyNoSuperset = "Width expression for port " + portName + " is too complex";
				}
			} catch (MiniEvalParseException mpe) {
				// the width expression isn't even parsable
					portMap = null;
				whyNoSuperset = "Width expression for port " + portName + " can't be parsed";
			}

			// The first bad port stops the walk, and the remaining ports are not added.
			if (portMap == null) {
				return;
			}
			addRawPort(portName, direction, role, lowerBound, widthExpression.getExpressionString(), type);
		}
	}
	
	/**
	 * add a port to the port map based on the values that
	 * are needed to create the a correct KEY
	 * <p>
	 * note that if the port already exists, then the types must match exactly
	 * otherwise we must *not* populate the data structure.
	 * </p>
	 * 
	 * @param name -- name of the port
	 * @param direction
	 * @param role
	 * @param lowerBound -- lower bound (for vectors)
	 * @param widthExpression
	 * @param type
	 */
	private void addRawPort(String name,
	                        IPort.Direction direction,
	                        String role,
	                        int lowerBound,
	                        String widthExpression,
	                        IPort.VhdlType type) {
   	PortImpl p = new PortImpl();
   	p.setName(name);
   	p.setDirection(direction);
   	p.setRole(role);
   	p.setLowerBound(lowerBound);
   	p.setVhdlWidthExpression(widthExpression);
   	p.setVhdlType(type);
   	
   	// The map uses PortNameComparator, so names differing only in case or leading zeros share a
   	// key. portEquals then compares names exactly, so such a pair abandons the superset. An
   	// identical duplicate is kept once.
   	if (portMap.containsKey(name)) {
   		// make sure the two identically named things
   		// have the same basic type
   		if (!portEquals(p, portMap.get(name))) {
      		portMap = null;
      		whyNoSuperset = "Two different configurations of port " + name;
   		}
   	}
   	else {
   		portMap.put(name, p);
   	}
   }
	
	
	private boolean portEquals(IPort p, IPort q) {
		if (!p.getName().equals(q.getName())) {
			return false;
		}
		if (p.getDirection() != q.getDirection()) {
			return false;
		}
		if (!p.getRole().equals(q.getRole())) {
			return false;
		}
		if (p.getLowerBound() != q.getLowerBound()) {
			return false;
		}
		if (!p.getVhdlWidthExpression().equals(q.getVhdlWidthExpression())) {
			return false;
		}
		if (p.getVhdlType() != q.getVhdlType()) {
			return false;
		}		
		return true;
	}

	@Override
   public Collection<IPort> getSupersetPorts() {
	   if (portMap == null) {
	      // Returns null once the superset has been abandoned.
	      superset = null;
	   } else if (superset == null) {
	      superset = Collections.unmodifiableCollection(portMap.values());
	   }
		return superset;
   }
}
