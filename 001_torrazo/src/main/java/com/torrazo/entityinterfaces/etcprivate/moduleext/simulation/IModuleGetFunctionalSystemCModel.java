package com.torrazo.entityinterfaces.etcprivate.moduleext.simulation;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Module extension that writes a functional (bit-accurate) SystemC model of the module.
 */
public interface IModuleGetFunctionalSystemCModel {
	boolean hasFunctionalSystemCModel();

	void generateSystemC(OutputStream out, IMessageLogger logger) throws IOException;
}
