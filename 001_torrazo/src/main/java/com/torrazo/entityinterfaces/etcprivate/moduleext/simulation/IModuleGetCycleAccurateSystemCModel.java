package com.torrazo.entityinterfaces.etcprivate.moduleext.simulation;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Module extension that writes a cycle-accurate SystemC model of the module.
 */
public interface IModuleGetCycleAccurateSystemCModel {
	void generateSystemC(OutputStream out, IMessageLogger logger) throws IOException;
}
