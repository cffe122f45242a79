package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.generators.vtools.VHDLTool;
import com.torrazo.etc.util.ReservedWords;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Writes the structural VHDL of a module system into <name>.vhd: its entity, one component for
 * each child HDL name, a signal for each net between children, and each child as an instance with
 * generic and port maps (or as its inline HDL).
 */
public final class EntityHDLWriter {

	private EntityHDLWriter() {
	}

	/**
	 * @param name the entity name, also the file name without ".vhd"
	 * @param module the system module, whose connection points are the entity's ports
	 * @param system the system extension of the module: children, connections and border points
	 * @param callbacks name the children (triggerChildInstantiation) and open the output
	 * @param comments comments written above the instances, or null for the module's own
	 * @throws IOException when the file cannot be written or the purpose is not VHDL
	 */
	public static void writeHDL(String name, IModule module, IModuleSystem2 system, EntityHdlOptions options,
			IGenerateCallbacks callbacks, IMessageLogger logger, IModuleSystemComment comments) throws IOException {
		if (options.getPurpose() != EFilesetPurpose.SYNTH_VHDL) {
			throw new IOException("Only VHDL is written, not " + options.getPurpose());
		}
		if (comments == null) {
			comments = module.getExtension(IModuleSystemComment.class);
		}
		VHDLTool vhdl = new VHDLTool();
		Set<String> used = new HashSet<String>();
		used.add(name.toLowerCase());
		// The net of each child port, keyed by child module and port name; entity ports first.
		Map<IModule, Map<String, String>> nets = new IdentityHashMap<IModule, Map<String, String>>();
		Map<String, IPort> netPorts = new HashMap<String, IPort>();
		for (Map.Entry<IConnectionPoint, IConnectionPoint> e : system.getBorderConnectionPointMap().entrySet()) {
			List<IPort> inside = e.getKey().getPorts();
			List<IPort> outside = e.getValue().getPorts();
			for (int i = 0; i < inside.size() && i < outside.size(); i++) {
				setNet(nets, e.getKey().getModule(), inside.get(i).getName(), outside.get(i).getName());
				netPorts.put(outside.get(i).getName(), outside.get(i));
				used.add(outside.get(i).getName().toLowerCase());
			}
		}
		// One component for each HDL name the callbacks give; inline children have none.
		Map<IModule, IGenerateCallbacks.IInstantiationInfo> components = new HashMap<IModule, IGenerateCallbacks.IInstantiationInfo>();
		for (IModule m : system.getModules()) {
			if (!m.hasExtension(IModuleGenerateInline.class)) {
				components.put(m, callbacks.triggerChildInstantiation(m, FileType.VHDL));
				used.add(components.get(m).getChildModuleName().toLowerCase());
			}
		}
		Map<IModule, String> instances = new LinkedHashMap<IModule, String>();
		for (IModule m : system.getModules()) {
			instances.put(m, unique(used, m.getName() != null ? m.getName() : m.getElementClass().getName()));
		}
		// A signal for each net that is not an entity port, named after the port that drives it.
		Map<String, IPort> signals = new LinkedHashMap<String, IPort>();
		for (IConnection c : system.getConnections()) {
			List<IPort> starts = c.getStart().getPorts();
			List<IPort> ends = c.getEnd().getPorts();
			IModule ms = c.getStart().getModule();
			IModule me = c.getEnd().getModule();
			for (IPort a : starts) {
				IPort b = partner(a, starts, ends);
				if (b == null) {
					continue;
				}
				String net = getNet(nets, ms, a.getName());
				if (net == null) {
					net = getNet(nets, me, b.getName());
				}
				if (net == null) {
					boolean bDrives = b.getDirection() == IPort.Direction.Output;
					IPort driver = bDrives ? b : a;
					net = unique(used, instances.get(bDrives ? me : ms) + "_" + driver.getName());
					signals.put(net, driver);
					netPorts.put(net, driver);
				}
				setNet(nets, ms, a.getName(), net);
				setNet(nets, me, b.getName(), net);
			}
		}

		PrintWriter out = new PrintWriter(callbacks.getOutputStream(name + ".vhd", FileType.VHDL,
				IGenerateCallbacks.FileCategory.FILESET));
		out.println("-- " + name + ": system " + module.getName());
		out.println("library ieee;");
		out.println("use ieee.std_logic_1164.all;");
		out.println();
		out.println("entity " + name + " is" + header(vhdl, module));
		out.println("end entity " + name + ";");
		out.println();
		out.println("architecture rtl of " + name + " is");
		// Each component is declared from its first instance.
		Set<String> declared = new HashSet<String>();
		for (IModule m : instances.keySet()) {
			String component = components.containsKey(m) ? components.get(m).getChildModuleName() : null;
			if (component != null && declared.add(component.toLowerCase())) {
				out.println("\tcomponent " + component + " is" + header(vhdl, m));
				out.println("\tend component;");
			}
		}
		for (Map.Entry<String, IPort> s : signals.entrySet()) {
			out.println("\tsignal " + s.getKey() + " : " + VHDLTool.getPortType(s.getValue()) + ";");
		}
		out.println("begin");
		for (Map.Entry<IModule, String> inst : instances.entrySet()) {
			final IModule m = inst.getKey();
			final Map<String, String> portNets = nets.containsKey(m) ? nets.get(m) : new HashMap<String, String>();
			String comment = comments == null ? null : comments.getComment(m);
			if (comment != null) {
				out.println("\t-- " + comment.replace("\n", "\n\t-- "));
			}
			IModuleGenerateInline inline = m.getExtension(IModuleGenerateInline.class);
			if (inline != null) {
				boolean written = inline.writeInlineHDL(out, FileType.VHDL, new IModuleGenerateInline.WriterHelper() {
					@Override
					public IModuleGenerateInline.ISignal getSignalForPort(IPort port) {
						final String net = port == null ? null : portNets.get(port.getName());
						return net == null ? null : signal(net, netPorts.get(net).getVhdlType());
					}
				});
				if (!written) {
					out.println("\t-- " + inst.getValue() + ": not connected, no HDL");
				}
				continue;
			}
			out.println("\t" + inst.getValue() + " : " + components.get(m).getChildModuleName());
			String generics = genericMap(components.get(m));
			if (generics.length() > 0) {
				out.println("\t\tgeneric map(" + generics + ")");
			}
			String ports = portMap(m, portNets, netPorts);
			out.println(ports.length() > 0 ? "\t\tport map(" + ports + ");" : "\t\t;");
		}
		out.println("end architecture rtl;");
		out.close();
		if (out.checkError()) {
			throw new IOException("Error writing " + name + ".vhd");
		}
	}

	/**
	 * The generic and port clauses of an entity or component, each on lines of its own.
	 */
	private static String header(VHDLTool vhdl, IModule m) {
		String generics = vhdl.writeGeneric(m);
		return (generics.isEmpty() ? "" : "\n" + generics) + vhdl.writePortmap(m);
	}

	/**
	 * The port of the end point joined to a start port: the only one when both points have one
	 * port, otherwise the one with the same role.
	 */
	private static IPort partner(IPort a, List<IPort> starts, List<IPort> ends) {
		if (starts.size() == 1 && ends.size() == 1) {
			return ends.get(0);
		}
		for (IPort b : ends) {
			if (Objects.equals(a.getRole(), b.getRole())) {
				return b;
			}
		}
		return null;
	}

	private static String getNet(Map<IModule, Map<String, String>> nets, IModule m, String port) {
		Map<String, String> portNets = nets.get(m);
		return portNets == null ? null : portNets.get(port);
	}

	private static void setNet(Map<IModule, Map<String, String>> nets, IModule m, String port, String net) {
		nets.computeIfAbsent(m, k -> new HashMap<String, String>()).put(port, net);
	}

	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(ReservedWords.vhdlReservedWords));

	/**
	 * A legal VHDL identifier from the name, not yet used in the architecture (VHDL ignores case):
	 * "my filter" gives "my_filter", then "my_filter_1".
	 */
	private static String unique(Set<String> used, String name) {
		String base = name.replaceAll("[^A-Za-z0-9_]", "_").replaceAll("_+", "_").replaceAll("^_|_$", "");
		if (base.isEmpty() || !Character.isLetter(base.charAt(0))) {
			base = "u_" + base;
		}
		String result = base;
		for (int i = 1; RESERVED.contains(result.toLowerCase()) || !used.add(result.toLowerCase()); i++) {
			result = base + "_" + i;
		}
		return result;
	}

	/**
	 * The child's HDL parameters as its instantiation info gives them, values already quoted.
	 */
	private static String genericMap(IGenerateCallbacks.IInstantiationInfo child) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> generic : child.getChildHdlParameters().entrySet()) {
			sb.append(sb.length() == 0 ? "\n\t\t\t" : ",\n\t\t\t").append(generic.getKey()).append(" => ")
					.append(generic.getValue());
		}
		return sb.toString();
	}

	/**
	 * Each port once, joined to its net; an input without a net is tied to '0', any other port
	 * left open. A std_logic port and a std_logic_vector net, or the other way round, are joined
	 * by bit 0 of the vector.
	 */
	private static String portMap(IModule m, Map<String, String> portNets, Map<String, IPort> netPorts) {
		StringBuilder sb = new StringBuilder();
		Set<String> seen = new HashSet<String>();
		for (IConnectionPoint cp : m.getConnectionPoints()) {
			for (IPort p : cp.getPorts()) {
				if (!seen.add(p.getName())) {
					continue;
				}
				String net = portNets.get(p.getName());
				String formal = p.getName();
				if (net == null) {
					net = p.getDirection() != IPort.Direction.Input ? "open"
							: p.getVhdlType() == IPort.VhdlType.STD_LOGIC ? "'0'" : "(others => '0')";
				} else if (netPorts.get(net).getVhdlType() != p.getVhdlType()) {
					if (p.getVhdlType() == IPort.VhdlType.STD_LOGIC) {
						net = net + "(0)";
					} else {
						formal = formal + "(0)";
					}
				}
				sb.append(sb.length() == 0 ? "\n\t\t\t" : ",\n\t\t\t").append(formal).append(" => ").append(net);
			}
		}
		return sb.toString();
	}

	private static IModuleGenerateInline.ISignal signal(final String name, final IPort.VhdlType type) {
		return new IModuleGenerateInline.ISignal() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public IPort.VhdlType getVHDLType() {
				return type;
			}
		};
	}
}
