/*
 * Adapts one component of the model's XML (library block, interface block, subsystem or plain
 * block) to the ISimulinkBlock view used by the system build. The constructor wraps each XML
 * connection point in an inner Port once, so every port query reads that fixed list. Each Port
 * reads its XML point on every call and maps its direction, clock domain, data type, implicit kind
 * and role to the Simulink port types. Parameters and annotations are rebuilt as new maps on each
 * call.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Annotation;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.PortTypeBridge;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A block of the model's XML seen as a Simulink block. The XML keeps no link to the enclosing
 * system, so getParent gives null.
 */
class XmlSimulinkBlock implements ISimulinkBlock {
	private final ComponentType block;
	private final List<ISimulinkPort> ports = new ArrayList<ISimulinkPort>();

	/**
	 * Ports keep the XML's order of connection points; getPorts hands out this same list rather
	 * than a copy.
	 */
	XmlSimulinkBlock(ComponentType block) {
		this.block = block;
		for (ConnectionPoint cp : block.getConnectionPoint()) {
			ports.add(new Port(cp));
		}
	}

	public String getName() {
		return block.getName();
	}

	public ISimulinkSystem getParent() {
		return null;
	}

	public List<ISimulinkPort> getPorts() {
		return ports;
	}

	/**
	 * Linear, case-sensitive search that returns the first port with an equal name, or null when
	 * none matches.
	 */
	public ISimulinkPort getPort(String name) {
		for (ISimulinkPort p : ports) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * A LinkedHashMap keeps the generics in XML order; if a name repeats, the later value wins but
	 * keeps the first one's position.
	 */
	public Map<String, String> getParameters() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (Generic g : block.getGeneric()) {
			parameters.put(g.getName(), g.getValue());
		}
		return parameters;
	}

	public IVersion getVersion() {
		return null;
	}

	/**
	 * Any other specialization, null included, is treated as a plain Simulink block.
	 */
	public SimulinkBlockType getBlockType() {
		ComponentSpecializationType type = block.getType();
		if (type == ComponentSpecializationType.LIBRARYBLOCK) {
			return SimulinkBlockType.LibraryBlock;
		} else if (type == ComponentSpecializationType.INTERFACEBLOCK) {
			return SimulinkBlockType.InterfaceBlock;
		} else if (type == ComponentSpecializationType.SUBSYSTEM) {
			return SimulinkBlockType.SubSystem;
		}
		return SimulinkBlockType.SimulinkBlock;
	}

	public String getBlockSubType() {
		return block.getSubtype();
	}

	public String getFullName() {
		return block.getFullName();
	}

	public Map<String, String> getAnnotations() {
		Map<String, String> annotations = new LinkedHashMap<String, String>();
		// Annotation names become keys through toString, so two annotations with the same name
		// leave only the later value.
		for (Annotation a : block.getAnnotation()) {
			annotations.put(a.getName().toString(), a.getValue());
		}
		return annotations;
	}

	public boolean isSynthesizable() {
		return block.getSynthesizable();
	}

	public String getComment() {
		return block.getDescription();
	}

	private class Port implements ISimulinkPort {
		private final ConnectionPoint point;

		Port(ConnectionPoint point) {
			this.point = point;
		}

		public String getName() {
			return point.getName();
		}

		public ISimulinkBlock getParent() {
			return XmlSimulinkBlock.this;
		}

		/**
		 * Anything that is neither INPUT nor OUTPUT, null included, maps to Bidir.
		 */
		public IPort.Direction getDirection() {
			PortDirection d = point.getDirection();
			return d == PortDirection.INPUT ? IPort.Direction.Input
					: d == PortDirection.OUTPUT ? IPort.Direction.Output : IPort.Direction.Bidir;
		}

		public String getClock() {
			return point.getClockdomain();
		}

		public int getIndex() {
			return point.getIndex();
		}

		/**
		 * No data type means no type at all; otherwise the bwl and bwr widths go into the
		 * DSPBuilderType as they stand.
		 */
		public DSPBuilderType getSimulinkType() {
			return point.getDataType() == null ? null
					: new DSPBuilderType(point.getBwl(), point.getBwr(), PortTypeBridge.getSimulinkPortType(point.getDataType()));
		}

		public IMPLICIT getImplicit() {
			// The XML value's name is upper-cased to match an IMPLICIT constant; valueOf throws
			// IllegalArgumentException if none matches.
			return point.getImplicit() == null ? null : IMPLICIT.valueOf(point.getImplicit().toString().toUpperCase());
		}

		/**
		 * The role is the point's type attribute; SystemBuildFlow leaves out interface-block ports
		 * whose role is "simulink".
		 */
		public String getRole() {
			return point.getType();
		}
	}
}
