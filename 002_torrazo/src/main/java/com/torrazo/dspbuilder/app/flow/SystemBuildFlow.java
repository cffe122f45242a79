package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.graph.system.SystemGraphElementClass;
import com.torrazo.dspbuilder.legacy.entityinterfaces.SimulinkXMLModuleClass;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.IoFile;
import com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.mdlxml.component_gen.Signal;
import com.torrazo.dspbuilder.mdlxml.component_gen.System;
import com.torrazo.dspbuilder.mdlxml.component_gen.SystemType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.ModuleSystemPrototypeImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the model's XML into the prototype of a module system: each library block becomes an
 * instance of its entity with the block's generics, each port of an interface block becomes a
 * port of the system (through the blockset's port entity) carrying its I/O file, each other block
 * joined to the design becomes a non-synthesisable module, each subsystem a nested system, and each
 * signal a wire connection.
 * Signals on the Simulink side of the interface blocks stay out of the design.
 */
public class SystemBuildFlow extends AbstractFlow<Model, IModule> {
	/** The blockset's entity that passes a wire through. */
	static final String PORT_ENTITY = "alt_dspbuilder_port";
	private static final String SIMULINK_ROLE = "simulink";

	private IModule system;
	private Map<String, IConnectionPoint> points;

	@Override
	public IModule getFlowResult() {
		return system;
	}

	@Override
	public void runFlow() throws FlowInterruptedException {
		FactoryResourceHolder r = getResourceHolder();
		system = build(getPreviousFlowResult(), r.getSystemName(), r.getMdlFile());
	}

	/**
	 * The prototype of one system of the XML; a subsystem becomes an instance of its own system
	 * class, whose border points are the inner port blocks named after the subsystem's ports.
	 */
	private ModuleSystemPrototypeImpl build(SystemType model, String name, File source) throws FlowInterruptedException {
		Map<String, IConnectionPoint> outer = points;
		points = new HashMap<String, IConnectionPoint>();
		SystemGraphElementClass ec = new SystemGraphElementClass(name, source, getLibrarian(), getLogger());
		ModuleSystemPrototypeImpl proto = new ModuleSystemPrototypeImpl(ec);
		proto.setName(name);

		Map<String, ConnectionPoint> xmlPorts = new HashMap<String, ConnectionPoint>();
		for (Block b : model.getBlock()) {
			ComponentType c = getComponent(b);
			for (ConnectionPoint cp : c.getConnectionPoint()) {
				xmlPorts.put(key(c.getName(), cp.getName()), cp);
			}
		}
		boolean ok = true;
		List<Signal> signals = new ArrayList<Signal>();
		Set<String> joined = new HashSet<String>();
		for (Signal s : model.getSignal()) {
			ConnectionPoint src = xmlPorts.get(key(s.getSrc().getBlock(), s.getSrc().getPort()));
			ConnectionPoint dst = xmlPorts.get(key(s.getDst().getBlock(), s.getDst().getPort()));
			if (src == null || dst == null) {
				getLogger().receiveMessage(src == null ? MdlFactoryErrorMessages.errorSimulinkPortNotFound(s.getSrc().getBlock(), s.getSrc().getPort())
						: MdlFactoryErrorMessages.errorSimulinkPortNotFound(s.getDst().getBlock(), s.getDst().getPort()));
				ok = false;
			} else if (!SIMULINK_ROLE.equals(src.getType()) && !SIMULINK_ROLE.equals(dst.getType())) {
				signals.add(s);
				joined.add(s.getSrc().getBlock());
				joined.add(s.getDst().getBlock());
			}
		}
		for (Block b : model.getBlock()) {
			if (b.getInterfaceBlock() != null) {
				ok &= addPorts(proto, b.getInterfaceBlock());
			} else if (b.getLibraryBlock() != null) {
				ok &= addLibraryBlock(proto, b.getLibraryBlock());
			} else if (b.getSystem() != null) {
				IModule m = (IModule) build(b.getSystem(), b.getSystem().getName(), source).getElementClass().newInstance();
				m.setName(b.getSystem().getName());
				proto.addModule(m);
				ok &= addPoints(m, new XmlSimulinkBlock(b.getSystem()));
			} else if (joined.contains(b.getSimulinkBlock().getName())) {
				XmlSimulinkBlock xb = new XmlSimulinkBlock(b.getSimulinkBlock());
				IModule m = new SimulinkXMLModuleClass(xb).newInstance();
				m.setName(xb.getName());
				proto.addModule(m);
				ok &= addPoints(m, xb);
			}
		}
		if (!ok) {
			throw new FlowInterruptedException(name);
		}
		for (Signal s : signals) {
			proto.addConnection(connect(points.get(key(s.getSrc().getBlock(), s.getSrc().getPort())),
					points.get(key(s.getDst().getBlock(), s.getDst().getPort()))));
		}
		if (model instanceof System) {
			// a subsystem's port is the port block of its name: its outer point shows under that name
			for (ConnectionPoint cp : model.getConnectionPoint()) {
				externalise(proto, points.get(key(cp.getName(), cp.getDirection() == PortDirection.INPUT ? "input" : "output")), cp.getName());
			}
			// its children's clocks come in through one clock point a domain, fed by the parent
			ClockResolutionFlow clocks = new ClockResolutionFlow();
			clocks.init(getResourceHolder(), proto);
			clocks.runFlow();
		}
		points = outer;
		return proto;
	}

	private static ComponentType getComponent(Block b) {
		if (b.getInterfaceBlock() != null) {
			return b.getInterfaceBlock();
		} else if (b.getLibraryBlock() != null) {
			return b.getLibraryBlock();
		} else if (b.getSystem() != null) {
			return b.getSystem();
		}
		return b.getSimulinkBlock();
	}

	private static String key(String block, String port) {
		return block + "\n" + port;
	}

	/**
	 * Shows the inner point outside the system under that name, each of its ports too.
	 */
	private static IConnectionPoint externalise(ModuleSystemPrototypeImpl proto, IConnectionPoint border, String name) {
		Map<String, String> names = new HashMap<String, String>();
		for (IPort bp : border.getPorts()) {
			names.put(bp.getRole(), name);
		}
		return proto.externaliseConnectionPoint(border, name, null, names);
	}

	private boolean addLibraryBlock(ModuleSystemPrototypeImpl proto, LibraryBlock lb) {
		IModule m = newModule(lb.getEntityName());
		if (m == null) {
			return false;
		}
		m.setName(lb.getName());
		XmlSimulinkBlock xb = new XmlSimulinkBlock(lb);
		Set<String> parameters = new HashSet<String>();
		for (IParameterDescriptor pd : m.getParameterDescriptors()) {
			parameters.add(pd.getName().toUpperCase());
		}
		for (Generic g : lb.getGeneric()) {
			if (parameters.contains(g.getName().toUpperCase())) {
				m.setValueString(g.getName(), g.getValue());
			} else {
				getLogger().receiveMessage(MdlFactoryErrorMessages.errorSimulinkGenericMismatch(g.getName(), xb, m));
			}
		}
		proto.addModule(m);
		return addPoints(m, xb);
	}

	/**
	 * Records the module's point for each port of the block, with the port's clock domain.
	 */
	private boolean addPoints(IModule m, XmlSimulinkBlock xb) {
		boolean ok = true;
		for (ISimulinkPort p : xb.getPorts()) {
			IConnectionPoint cp = getPoint(m, p.getName());
			if (cp == null) {
				getLogger().receiveMessage(MdlFactoryErrorMessages.errorSimulinkPortMismatch(p, xb, m));
				ok = false;
			} else {
				points.put(key(xb.getName(), p.getName()), cp);
				if (p.getClock() != null) {
					AnnotationManager.getAnnotationMap(cp).setAnnotation(ClockResolutionFlow.POINTCLOCKDOMAIN, p.getClock());
				}
			}
		}
		return ok;
	}

	/**
	 * One system port for each design-side port of the interface block: a port entity whose
	 * outer point the system shows under the port's name, annotated with its I/O file, type and
	 * clock domain for the test bench.
	 */
	private boolean addPorts(ModuleSystemPrototypeImpl proto, InterfaceBlock ib) {
		Map<String, String> ioFiles = new HashMap<String, String>();
		for (IoFile f : ib.getIoFile()) {
			ioFiles.put(f.getPortname(), f.getFilename());
		}
		XmlSimulinkBlock xb = new XmlSimulinkBlock(ib);
		for (ISimulinkPort p : xb.getPorts()) {
			if (SIMULINK_ROLE.equals(p.getRole())) {
				continue;
			}
			IModule port = newModule(PORT_ENTITY);
			if (port == null) {
				return false;
			}
			port.setName(p.getName());
			DSPBuilderType type = p.getSimulinkType();
			if (type != null && type.getWidth() > 0) {
				port.setValueString("width", Integer.toString(type.getWidth()));
			}
			if (type != null) {
				// a single bit is std_logic, as in the test bench
				port.setValueString("HDLTYPE", type.getVHDLType());
			}
			proto.addModule(port);
			// a port that drives the design is an input of the system
			boolean input = p.getDirection() == IPort.Direction.Output;
			IConnectionPoint outside = externalise(proto, getPoint(port, input ? "input" : "output"), p.getName());
			IAnnotatable annotations = AnnotationManager.getAnnotationMap(outside);
			annotations.setAnnotation(TestBenchGenerationFlow.TB_IOFILE, ioFiles.get(p.getName()));
			annotations.setAnnotation(TestBenchGenerationFlow.PORT_TYPE, type);
			IConnectionPoint inside = getPoint(port, input ? "output" : "input");
			points.put(key(ib.getName(), p.getName()), inside);
			if (p.getClock() != null) {
				annotations.setAnnotation(ClockResolutionFlow.POINTCLOCKDOMAIN, p.getClock());
				AnnotationManager.getAnnotationMap(inside).setAnnotation(ClockResolutionFlow.POINTCLOCKDOMAIN, p.getClock());
			}
		}
		return true;
	}
}
