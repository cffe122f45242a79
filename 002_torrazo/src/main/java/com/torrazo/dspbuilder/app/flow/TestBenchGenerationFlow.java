/*
 * When the test bench parameters have "enable" set to ON, this flow builds a testbench module
 * around the top-level module produced by the previous flow and attaches it to that module's
 * element class. The previous result is passed on unchanged. createTestBench walks the top-level
 * connection points: non-start wire points become stimulus inputs, start wire points become output
 * captures, and each is tied to a clock domain. It then adds one clock source per entry in the
 * clock map produced by ClockResolutionFlow, so that flow must have annotated the top level first.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;
import com.torrazo.dspbuilder.graph.system.ITestBench;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.testbench.ClockSource;
import com.torrazo.dspbuilder.util.testbench.InputGenerator;
import com.torrazo.dspbuilder.util.testbench.OutputCapture;
import com.torrazo.dspbuilder.util.testbench.TestBench;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;

import java.io.File;
import java.util.Map;

class TestBenchGenerationFlow extends AbstractFlow<IModule, IModule> {
	private static final String ENABLE = "enable";
	private static final int DEFAULT_RESET_LATENCY = 0;
	/**
	 * Per-point file name read from each wire connection point; output captures use it with
	 * ".msim" appended.
	 */
	public static final IAnnotation<String> TB_IOFILE = new Annotation<>(String.class);
	public static final IAnnotation<DSPBuilderType> PORT_TYPE = new Annotation<>(DSPBuilderType.class);

	/**
	 * Set only when the flow is enabled; it stays null otherwise.
	 */
	private IModule testbench = null;

	public TestBenchGenerationFlow() {
		super();
	}

	@Override
	public IModule getFlowResult() {
		// The input module is returned as is; the testbench reaches it only through the ITestBench
		// extension set in runFlow.
		return getPreviousFlowResult();
	}

	@Override
	public void runFlow() throws FlowInterruptedException {

		FactoryResourceHolder resource = getResourceHolder();
		Map<String, String> testBenchParameters = resource.getTestBenchParameters();

		String testbenchEnable = testBenchParameters.get(ENABLE);
		if (testbenchEnable == null)
			return; // no testbench labelled.

		// The check ignores case, so "on" also enables it; any other value, such as "off", leaves
		// the flow doing nothing.
		if (testbenchEnable.toUpperCase().equals("ON")) {
			// create testbench
			IModule toplevel = getPreviousFlowResult();
			testbench = createTestBench(toplevel, testBenchParameters);

			IElementClass<IModule> topleveleclass = toplevel.getElementClass();
			// Without the ITestBench extension, the generated module is not attached and only a
			// warning is logged.
			if (topleveleclass.hasExtension(ITestBench.class)) {
				ITestBench tb = topleveleclass.getExtension(ITestBench.class);
				tb.setTestbenchModule(testbench);
			} else {
				IMessage warning = MdlFactoryErrorMessages.warningCantSetTestbench(toplevel);
				getLogger().receiveMessage(warning);
			}
		}
	}

	private IModule createTestBench(IModule toplevel, Map<String, String> testBenchParameters) throws FlowInterruptedException {
		TestBench testbenchGenerator = new TestBench();
		File mdlfile = getResourceHolder().getMdlFile();
		testbenchGenerator.setDut(toplevel);
		testbenchGenerator.setLibrarian(getLibrarian());
		testbenchGenerator.setLogger(getLogger());
		testbenchGenerator.setMdlFile(mdlfile);

		File testBenchDir = MdlXml.getTestBenchDir(mdlfile);
		testbenchGenerator.setTestbenchDirectory(testBenchDir);
		ClockMap clockMap = AnnotationManager.getAnnotationMap(toplevel).getAnnotation(ClockResolutionFlow.CLOCKDOMAINS);

		for (IConnectionPoint p : toplevel.getConnectionPoints()) {
			// Clock points that are not starts are only checked against the clock map; a missing
			// entry is printed and nothing else changes.
			if (p.getType().equalsIgnoreCase("clock") && !p.isStart()) {
				String clockdomain = p.getName();

				ClockInfo clkInfo = clockMap.getClockInfo(clockdomain);
				if (clkInfo == null) {
					System.err.println("No clock info for " + clockdomain);

				}
			} else if (p.getType().equalsIgnoreCase("wire")) {
				// The clock name comes from the associated clock/reset point, or else from the
				// POINTCLOCKDOMAIN annotation; with neither, the point is skipped.
				IConnectionPoint clk = p.getAssociatedClockReset();
				String clkName;
				if (clk == null) {
					IAnnotatable pointAnnotations = AnnotationManager.getAnnotationMap(p);
					clkName = pointAnnotations.getAnnotation(ClockResolutionFlow.POINTCLOCKDOMAIN);
					if (clkName == null) {
						System.err.println("No clock for input " + p.getName());
						continue;
					}
				} else {
					clkName = clk.getName();
				}
				// -1 marks "not found"; the first port with role "wire" supplies the width, and if
				// there is none, -1 is passed on after the message.
				int width = -1;
				for (IPort port : p.getPorts()) {
					if (port.getRole().equalsIgnoreCase("wire")) {
						width = port.getWidth();
						break;
					}
				}
				if (width == -1) {
					System.out.println("No wire port found on " + p.getName());
				}
				String iofile = AnnotationManager.getAnnotationMap(p).getAnnotation(TB_IOFILE);
				DSPBuilderType type = AnnotationManager.getAnnotationMap(p).getAnnotation(PORT_TYPE);

				// Falls back to 0 when the point's clock domain has no ClockInfo.
				int resetLatency = DEFAULT_RESET_LATENCY;
				ClockInfo myClockInfo = clockMap.getClockInfo(clkName);
				if (myClockInfo != null) {
					resetLatency = myClockInfo.getResetLatency();
				}

				// Non-start points are driven as inputs; start points are captured, so an iofile
				// of "out" yields the capture file "out.msim".
				if (!p.isStart()) {
					InputGenerator input = new InputGenerator(p.getName(), clkName, iofile, width, type, resetLatency);
					testbenchGenerator.addInput(input);
				} else {

					String capturefile = iofile.concat(".msim");
					OutputCapture output = new OutputCapture(p.getName(), clkName, capturefile, width, type, resetLatency);
					testbenchGenerator.addCapture(output);
				}
			}

		}

		// add clock sources
		for (ClockInfo clkInfo : clockMap.getAllClockInfos()) {
			// One source for every ClockInfo in the map, copying its timing and reset settings,
			// whether or not a matching clock point was seen above.
			ClockSource clk = new ClockSource(clkInfo.getClockDomain());
			clk.setPeriod(clkInfo.getPeriod());
			clk.setInitialClock(clkInfo.getInitialClock());
			clk.setPhaseDelay(clkInfo.getPhaseDelay());
			clk.setResetLatency(clkInfo.getResetLatency());
			clk.setResetRegisterCascadeDepth(clkInfo.getResetRegisterCascadeDepth());
			clk.setSimulationStartCycle(clkInfo.getSimulationStartCycle());
			testbenchGenerator.addClock(clk);

		}

		// Builds the module from the DUT, inputs, captures and clocks collected above.
		return testbenchGenerator.generateTestBench();

	}

}
