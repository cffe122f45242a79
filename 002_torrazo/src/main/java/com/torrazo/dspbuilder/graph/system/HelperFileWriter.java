package com.torrazo.dspbuilder.graph.system;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the files that go with a system's HDL.
 */
public final class HelperFileWriter {
	private HelperFileWriter() {
	}

	/**
	 * Writes the port properties of the system, <name>_portproperties.txt among the reports: one
	 * line for each port, "port direction width vhdl-type point type".
	 */
	public static void writeHelperFiles(IModule system, IGenerateCallbacks callbacks) throws IOException {
		PrintWriter out = new PrintWriter(callbacks.getOutputStream(system.getName() + "_portproperties.txt", null,
				IGenerateCallbacks.FileCategory.REPORT));
		for (IConnectionPoint cp : system.getConnectionPoints()) {
			for (IPort p : cp.getPorts()) {
				out.println(p.getName() + " " + p.getDirection() + " " + p.getWidth() + " " + p.getVhdlType() + " "
						+ cp.getName() + " " + cp.getType());
			}
		}
		out.close();
		if (out.checkError()) {
			throw new IOException("Error writing the port properties of " + system.getName());
		}
	}
}
