/*
 * Stand-in for the simulation collector of the host's jvgen.jar, run like CollectorMain with the
 * installation's Java: the simulation models of the stand-in are the generated HDL, so it collects
 * them as CollectorMain does.
 */
package com.torrazo.entity.gen.simulation;

import com.torrazo.entity.gen.collector.CollectorMain;

import java.io.IOException;

public class SimulationCollectorMain {

	public static void main(String[] args) throws IOException {
		CollectorMain.main(args);
	}
}
