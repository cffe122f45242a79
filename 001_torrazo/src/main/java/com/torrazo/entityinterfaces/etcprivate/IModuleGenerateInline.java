package com.torrazo.entityinterfaces.etcprivate;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;

import java.io.PrintWriter;

/**
 * Module extension that writes the module as inline HDL statements in its parent instead of as an
 * instance.
 */
public interface IModuleGenerateInline {

	/**
	 * A signal of the parent HDL.
	 */
	interface ISignal {
		String getName();

		IPort.VhdlType getVHDLType();
	}

	/**
	 * Gives the parent's signal joined to each port of the module.
	 */
	interface WriterHelper {
		/**
		 * @return the signal, or null when the port has none
		 */
		ISignal getSignalForPort(IPort port);
	}

	/**
	 * @return false when nothing was written
	 */
	boolean writeInlineHDL(PrintWriter out, FileType type, WriterHelper helper);
}
