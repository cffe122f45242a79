package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalEntity;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a module's connection points from registered interfaces and interface groups. Conditions,
 * counts, widths and property values are evaluated by the entity evaluator made in init, so init
 * must run before getConnectionPoints.
 */
public class InterfaceManager implements IConnectionPointManager {

	private IMutableModule module;

	private List<Interface> interfaces;
	private List<InterfaceGroup> groupInterfaces;
	private MiniEvalEntity minieval = null;
	private ConnectionPointHolder pointHolder = new ConnectionPointHolder();

	public InterfaceManager() {
		// Registration order is kept, and it sets the order of the raw point map.
		interfaces = new LinkedList<Interface>();
		groupInterfaces = new ArrayList<InterfaceGroup>();
	}

	public void init(IMutableModule mutableInstance) {
		this.module = mutableInstance;
		minieval = MiniEval2Factory.createEntityEval(module);
	}

	@Override
	public List<IConnectionPoint> getConnectionPoints() {
		// this is surprisingly complicated because we need to 
		// * create the connectionpoints
		// * detect the associations between connection points and tag
		//    the associations in those connection points
		// * merge points that are stable with previous versions of the entity
		
		// This is done in 3 steps:
		// first we find the set of connection points as if they were stable.
		Pair<LinkedHashMap<String, IMutableConnectionPoint>, Map<String, Set<String>>> pointsAndAssociations = createConnectionPoints();
		LinkedHashMap<String, IMutableConnectionPoint> rawCps = pointsAndAssociations.getFirst();
		Map<String, Set<String>> associations = pointsAndAssociations.getSecond();

		// Now we can use the pointHolder to do the merge as requested.
		List<IConnectionPoint> instantaed = pointHolder.getStableConnectionPoints(rawCps, associations);

		// and we get an actual set.  Fix up some of the links that
		// could not be effected because some of the cps
		// were entirely new.
		for (IConnectionPoint cp: instantaed) {
			// This runs on the merged points because only they are the returned instances. Each
			// avalon point writes itself into its associated interrupt points, so they refer to
			// the final object.
			rebindAssociatedAddressable(cp);
		}
		
		return instantaed;
	}

	private void rebindAssociatedAddressable(IConnectionPoint cp) {
		if (!cp.getType().equals("avalon")) {
			return;
		}
		IConnectionPointAssociations pc = cp.getExtension(IConnectionPointAssociations.class);
		if (pc == null) {
			return;
		}
		Collection<IConnectionPoint> interruptPoints = pc.getAssociatedConnectionPoint("interrupt");
		if (interruptPoints == null) {
			return;
		}
		for (IConnectionPoint other: interruptPoints) {
			try {
				other.setValue("associatedAddressablePoint", cp);
			}
			catch(Exception ex) {
				// ignore points that reject the property
			}
		}
	}

	/**
	 * Two passes. All points are created first, and associations are resolved afterwards, so an
	 * interface can name one listed after it. Points are keyed by interface name, so a later
	 * interface with the same name replaces the earlier point.
	 */
	private Pair<LinkedHashMap<String, IMutableConnectionPoint>, Map<String, Set<String>>> createConnectionPoints() {
		List<Interface> processed = new LinkedList<Interface>();
		processed.addAll(interfaces);

		// build implicit interfaces from all the group instances
		processed.addAll(expandGroupInterfaces());

		// Now build all the connection points, but do not set the
		// associated connection point data.
		
		LinkedHashMap<String, IMutableConnectionPoint> map = new LinkedHashMap<String, IMutableConnectionPoint>();
		for (Interface i : processed) {
			MiniEvalExpression conditon = i.getCondition();			
			try {
				if (evalutateCondition(conditon)) {
					IMutableConnectionPoint p = createConnectionPoint(i);
					map.put(i.getName(), p);
				}
			} catch (MiniEvalException e) {
				// A condition that cannot be evaluated drops only this interface; the rest are
				// still built.
				e.printStackTrace();
			}
		}

		// and *then* go through all the interfaces to record the associated connection point 
		// when it got created.
		Map<String, Set<String>> associations = new HashMap<String, Set<String>>();
		for (Interface i : processed) {
			String name = i.getName();
			for (String other : i.getAssocatedInterfaces()) {
				// Only associations to interfaces whose point was created are kept. The key is the
				// associating interface's name even if its own condition failed.
				if (map.containsKey(other)) {
					if (!associations.containsKey(name)) {
						associations.put(name, new HashSet<String>());
					}
					associations.get(name).add(other);
				}
			}
		}
		return new Pair<LinkedHashMap<String, IMutableConnectionPoint>, Map<String, Set<String>>>(map, associations);
	}

	private Collection<Interface> expandGroupInterfaces() {
		
		List<Interface> igps = new LinkedList<Interface>();
		for (InterfaceGroup group : groupInterfaces) {
			Integer count;
			try {
				// The count is evaluated against the module. Zero or a negative count yields no
				// copies, and an evaluation failure skips the whole group.
				count = evaluate(group.getCountExpression()).getIntValue().intValue();
				for (int i = 0; i < count; i++) {
					igps.add(group.createInterface(i));
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (MiniEvalException e) {
				e.printStackTrace();
			}
		}
		return igps;
	}

	/**
	 * create an actual connection point based on the interface description
	 * <p>
	 * The connection point is obtained from the librarian of the module's
	 * element class, and gets the evaluated properties and the ports whose
	 * conditions hold.
	 * </p>
	 * 
	 * @param i the Interface description of an interface need by the natural elaboration
	 * @return a connection point of the requested type
	 */
	private  IMutableConnectionPoint createConnectionPoint(Interface i) {
		String bt = i.getBustype();
		// create the basic object correcty
		IMutableConnectionPoint cp = ConnectionPointHelper.getConnectionPointFromLibrarian(
													module.getMutableElementClass().getLibrarian(), bt, i.isStart());
		cp.setModule(module);
		cp.setName(i.getName());
		
		// assign the properties (like roles, are they an avalon master/slave, or are they stream etc)
		Map<String, String> props = i.getProperties();
		Set<Map.Entry<String, String>> entrySet = props.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String propName = entry.getKey();
			String expression = entry.getValue();
			String value;
			try {
				value = evaluate(expression);
			} catch (NumberFormatException e) {
				// A property whose expression fails still gets set, with the value "0".
				value = "0";
			} catch (MiniEvalException e) {
				value = "0";
			}
			cp.setValueString(propName, value);
		}
		
		// add ports to the connection point that the connection point needs
		List<InterfacePort> ports = i.getPorts();
		for (InterfacePort externalPort : ports) {
			String conditon = externalPort.getConditon();
			try {
				if (evalutateCondition(conditon)) {
					IMutablePort iip = new PortImpl();
		
					iip.setRole(externalPort.getRole());
					iip.setName(externalPort.getName());
					iip.setDirection(externalPort.getDirection());
					iip.setVhdlType(externalPort.getType());
					iip.setLowerBound(externalPort.getLowerbound());
					iip.setConnectionPoint(cp);
					try {
						iip.setWidth(evaluate(externalPort.getWidth()).getIntValue().intValue());
					} catch (NumberFormatException e) {
						// A width that cannot be evaluated becomes 0 instead of dropping the port.
						iip.setWidth(0);
					} catch (MiniEvalException e) {
						iip.setWidth(0);
					}
					cp.addPort(iip);
				}
			} catch (MiniEvalException e) {
				// A port condition that fails to evaluate drops only that port.
				e.printStackTrace();
			}
		}
		return cp;
	}
	
	/**
	 * A non-empty clock name creates or reuses an implicit clock interface and links it by name.
	 * rstImp must then be non-null, because createImplicitClock calls equals on it.
	 */
	public void registerInterface(Interface i, String clkImp, String rstImp) {
		if ((clkImp != null) && (!clkImp.equals(""))) {
			Interface iClkImp = createImplicitClock(clkImp, rstImp);
			String clkRst = iClkImp.getName();
			i.addAssociatedInterface(clkRst);
		}
		interfaces.add(i);
	}
	public void registerGroupInterface(InterfaceGroup iGroup, String clkImp, String rstImp) {
		if ((clkImp != null) && (!clkImp.equals(""))) {
			Interface iClkImp = createImplicitClock(clkImp, rstImp);
			Interface baseIntf = iGroup.getBaseInterface();
			String clkRst = iClkImp.getName();
			baseIntf.addAssociatedInterface(clkRst);
		}
		groupInterfaces.add(iGroup);
	}

	/**
	 * The name is the clock alone, or clock and reset joined by "_"; for example "clk" and "rst_n"
	 * give "clk_rst_n". Lookup is case-insensitive and covers only plain registered interfaces, so
	 * repeated uses share one interface.
	 */
	private Interface createImplicitClock(String clkImp, String rstImp) {
		if (clkImp.equals("")) {
			return null;
		}
		String name;
		if (rstImp.equals("")) {
			name = clkImp;
		} else {
			name = String.format("%s_%s", clkImp, rstImp);
		}
		Interface iface = null;
		for (Interface ii : interfaces) {
			String iiName = ii.getName();
			if (iiName.equalsIgnoreCase(name)) {
				iface = ii;
				break;
			}
		}
		if ( iface == null ) {
			String busType = "clock";
			boolean isStart = false;
			Map<String, String> properties = Collections.emptyMap();
			List<InterfacePort> ports = new ArrayList<InterfacePort>();
			
			InterfacePort clp = new InterfacePort();
			IPort.Direction direction = IPort.Direction.Input;
			clp.setDirection(direction);
			clp.setLowerbound(0);
			clp.setWidth("1");
			clp.setType(IPort.VhdlType.STD_LOGIC);
			
			clp.setRole("clk");
			clp.setName(clkImp);
			clp.setCondtion("1");
			ports.add(clp);
			
			if (!rstImp.equals("")) {
				// Cloning keeps input direction, width "1", STD_LOGIC, lower bound 0 and condition
				// "1"; only the role and name change.
				InterfacePort co2 = (InterfacePort) clp.clone();
				co2.setRole("reset");
				co2.setName(rstImp);
				ports.add(co2);
			}
			iface = new Interface(name,	busType, isStart, ports, properties, null);
	    // Registered with a null clock, so it does not ask for another implicit clock.
	    registerInterface(iface, null, null);
		}
		return iface;
	}

	private String evaluate(String expression) throws MiniEvalException {
		MiniEvalValue eval = evaluate(MiniEvalExpression.create(expression));
		return eval.getStringValue();
	}

	private boolean evalutateCondition(String condition) throws MiniEvalException {
		if (condition == null) {
			// No condition means the item is always present.
			return true;
		}
		return evalutateCondition(MiniEvalExpression.create(condition));
	}

	private MiniEvalValue evaluate(MiniEvalExpression expression) throws MiniEvalException {
		return minieval.eval(expression);
	}

	private boolean evalutateCondition(MiniEvalExpression condition) throws MiniEvalException {
		MiniEvalValue result = evaluate(condition);
		return result.getBoolean();
	}
}
