package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;
import com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain;
import com.torrazo.dspbuilder.mdlxml.component_gen.PllPort;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves the clock domains of the system: the model's domains go onto the top level
 * (CLOCKDOMAINS), and the clock inputs of the children left unconnected are fed, domain by domain,
 * from one clock input of the system named after the domain, or from the output of the system's
 * PLL that drives the domain (the domain's PllPort). A child's domain is the one of its
 * wire points (POINTCLOCKDOMAIN), else the model's first domain.
 */
public class ClockResolutionFlow extends AbstractFlow<IModule, IModule> {
	public static final IAnnotation<ClockMap> CLOCKDOMAINS = new Annotation<ClockMap>(ClockMap.class);
	public static final IAnnotation<String> POINTCLOCKDOMAIN = new Annotation<String>(String.class);
	/** The blockset's entity that passes a clock and its reset through. */
	static final String CLOCK_SOURCE = "alt_dspbuilder_clock_bypass";

	@Override
	public IModule getFlowResult() {
		return getPreviousFlowResult();
	}

	@Override
	public void runFlow() throws FlowInterruptedException {
		IModule top = getPreviousFlowResult();
		ClockMap clocks = new ClockMap();
		for (Clockdomain d : getResourceHolder().getModel().getClockdomain()) {
			clocks.addClockInfo(new ClockInfo(d));
		}
		AnnotationManager.getAnnotationMap(top).setAnnotation(CLOCKDOMAINS, clocks);
		if (clocks.getAllClockInfos().isEmpty()) {
			return;
		}
		IMutableModuleSystem system = (IMutableModuleSystem) top;
		Set<IConnectionPoint> connected = new HashSet<IConnectionPoint>();
		for (IConnection c : system.getConnections()) {
			connected.add(c.getStart());
			connected.add(c.getEnd());
		}
		Map<String, List<IConnectionPoint>> domains = new LinkedHashMap<String, List<IConnectionPoint>>();
		for (IModule m : system.getModules()) {
			for (IConnectionPoint cp : m.getConnectionPoints()) {
				if ("clock".equals(cp.getType()) && !cp.isStart() && !connected.contains(cp)) {
					domains.computeIfAbsent(getClockDomain(m, cp, clocks), d -> new ArrayList<IConnectionPoint>()).add(cp);
				}
			}
		}
		for (Map.Entry<String, List<IConnectionPoint>> e : domains.entrySet()) {
			ClockInfo info = clocks.getClockInfo(e.getKey());
			IConnectionPoint pll = pllOutput(system, info);
			if (pll != null) {
				// a domain of a PLL's output clock is fed by that output
				for (IConnectionPoint cp : e.getValue()) {
					system.addConnection(connect(pll, cp));
				}
				continue;
			}
			IModule source = newModule(CLOCK_SOURCE);
			if (source == null) {
				throw new FlowInterruptedException(CLOCK_SOURCE);
			}
			source.setName(e.getKey() + "_source");
			system.addModule(source);
			Map<String, String> names = new HashMap<String, String>();
			names.put("clk", info.getClockName());
			names.put("reset", info.getResetName());
			system.externaliseConnectionPoint(getPoint(source, "input"), e.getKey(), null, names);
			for (IConnectionPoint cp : e.getValue()) {
				system.addConnection(connect(getPoint(source, "output"), cp));
			}
		}
	}

	private static IConnectionPoint pllOutput(IMutableModuleSystem system, ClockInfo info) {
		PllPort pll = info.getPllPort();
		if (pll == null) {
			return null;
		}
		for (IModule m : system.getModules()) {
			if (pll.getPllName().equals(m.getName())) {
				return getPoint(m, pll.getOutputPortName());
			}
		}
		return null;
	}

	private static String getClockDomain(IModule m, IConnectionPoint clock, ClockMap clocks) {
		String found = null;
		for (IConnectionPoint p : m.getConnectionPoints()) {
			String domain = AnnotationManager.getAnnotationMap(p).getAnnotation(POINTCLOCKDOMAIN);
			if (domain != null && clocks.getClockInfo(domain) != null
					&& (found == null || p.getAssociatedClockReset() == clock)) {
				found = domain;
			}
		}
		return found != null ? found : clocks.getAllClockInfos().iterator().next().getClockDomain();
	}
}
