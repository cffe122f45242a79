/*
 * Builds the VHDL for a negation block by attaching an inline writer to a module. A module asks
 * the provider for an IModuleGenerateInline extension and gets a NegationInline bound to that
 * module. When the writer runs, it finds the ports named "input" and "output" across the module's
 * connection points. It then asks the helper for the signals wired to them and prints one
 * concurrent assignment of the inverted input. If either signal is missing, it writes nothing and
 * returns false.
 */
package com.torrazo.dspbuilder.entityxml.gatecontrol;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;

/**
 * Adds an IModuleGenerateInline extension to the entity.  This describes how to
 * write VHDL code for negating a value.
 */
public class NegateInlineProvider implements IEntityExtensionProvider {

	@Override
	public <T> T createModuleExtension(Class<T> clazz, IMutableModule module) {
		// Only a request for IModuleGenerateInline, or a subtype of it, gets an object; any other
		// class gets null.
		if (IModuleGenerateInline.class.isAssignableFrom(clazz)) {
			return clazz.cast(new NegationInline(module));
		}
		return null;
	}

	@Override
	public Class[] getAvailableExtensions() {
		return new Class[] { IModuleGenerateInline.class };
	}

	private class NegationInline implements IModuleGenerateInline {

		private IMutableModule module;

		public NegationInline(IMutableModule module) {
			this.module = module;
		}

		@Override
		public boolean writeInlineHDL(PrintWriter out, FileType type, IModuleGenerateInline.WriterHelper helper) {
			ISignal input = helper.getSignalForPort(getPortByName("input"));
			ISignal output = helper.getSignalForPort(getPortByName("output"));

			if (input == null || output == null) {
				return false;
			}

			String source = input.getName();

			// A vector signal is addressed at element 0, so only one bit is inverted. For example,
			// vector input "a" and vector output "b" give "b(0) <= not(a(0));".
			if (input.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR) {
				source = source + "(0)";
			}

			String dest = output.getName();

			if (output.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR) {
				dest = dest + "(0)";
			}

			out.println(dest + " <= not(" + source + ");");
			return true;
		}

		/**
		 * Scans connection points and their ports in order and returns the first exact,
		 * case-sensitive name match, or null when none matches.
		 */
		private IPort getPortByName(String name) {
			for (IConnectionPoint connectionPoint : module.getConnectionPoints()) {
				for (IPort port : connectionPoint.getPorts()) {
					if (port.getName().equals(name)) {
						return port;
					}
				}
			}
			return null;
		}
	}
}
