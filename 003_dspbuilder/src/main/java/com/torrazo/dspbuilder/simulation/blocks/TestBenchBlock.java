/*
 * Testbench block that registers itself under the ITestBench extension. When the model's testbench
 * flag is on, it writes a simulation configuration file whose simulation time and time resolution
 * come from the model's fastest clock. When the block is removed, the model's testbench flag is
 * reset from the enable parameter of the first remaining testbench-extension block, or set to
 * false if none remain.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.extensions.ITestBench;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.VhdlTime;
import com.torrazo.etc.minieval.MiniEvalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * class used to instantiate the Simgen Testbench custom block implementing
 * ITestBench
 */
public class TestBenchBlock extends Block implements ITestBench {
	public TestBenchBlock(BlockTemplate t, String i) {
		super(t,i);
		// Registering under ITestBench is what lets the remove() of another testbench block find
		// this one through getAllBlocksWithExtension.
		addExtension(ITestBench.class, this);
	}

	@Override
	public void outputSimData(double startTime, double endTime)
			throws DSPBuilderException {
		if (getModel().isTestBenchEnabled()) {

			IClock fastestClock = getModel().getFastestClock();

			try {

				// make the testbench directory (if it doesn't exist)
				if (!new File(getModel().getAbsoluteTestbenchPath())
						.isDirectory()) {

					// If the directory cannot be created, an error is printed and no configuration
					// file is written.
					if (!new File(getModel().getAbsoluteTestbenchPath())
							.mkdir()) {
						System.err
								.println("Failed to create salt data directory : "
										+ getModel().getAbsoluteTestbenchPath());

						return;
					}

				}

				File simDataFile = MdlXml.getSIMDATAFile(new File(getModel()
						.getFilename()));

				PrintStream printStream = new PrintStream(
						new FileOutputStream(simDataFile));

				int latency = fastestClock.getResetLatency();

				// number of sample periods of the fastest clock
				int timeSteps = (int) ((endTime - startTime) / fastestClock
						.getSampleTime());

				// Reset latency is added to the truncated step count. For example, start 0, end
				// 1.0 and sample time 0.01 give 100 steps, and a latency of 3 makes 103 periods.
				String simTime = fastestClock
						.calculateSimTime(latency + timeSteps);

				VhdlTime simTimeRes = fastestClock
						.calculateSimTimeResolution();

				printStream
						.println("# Simulation Configuration File auto-generated from Simulink");

				printStream.println("set SimulationTime {" + simTime + "}");

				printStream.println("set SimulationTimeResolution {"
						+ simTimeRes + "}");

				printStream.close();

			} catch (Exception e) {
				// Any failure here, including opening the file, is printed and swallowed, so
				// callers never see an exception from this method.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void remove() {
		super.remove();

		List<Block> list = getModel().getAllBlocksWithExtension(
				ITestBench.class);

		// Stays false when no testbench block remains or when reading the remaining block's enable
		// parameter throws.
		boolean new_value = false;

		if (list.isEmpty() == false)
			try {
				new_value = list.get(0).getExtension(ITestBench.class)
						.isEnabled();
			} catch (MiniEvalException e) {

				e.printStackTrace();
			}
		getModel().setTestBenchEnabled(new_value);
	}

	/**
	 * Only an Integer equal to 1 counts as enabled; any other type or value, including null, gives
	 * false.
	 */
	public boolean isEnabled() throws MiniEvalException {
		Object enabledObj = getParamMap().getValue("enable");
		
		if (enabledObj instanceof Integer){
			
			return (Integer) enabledObj == 1;
		}
		
		return false;

	}
}
