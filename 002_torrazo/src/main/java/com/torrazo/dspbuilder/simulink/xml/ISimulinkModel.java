/*
 * A system that also reports a file location and a long checksum.
 */
package com.torrazo.dspbuilder.simulink.xml;

import java.io.File;

public interface ISimulinkModel extends ISimulinkSystem
{
	public File getModelLocation();
	public long getMdlChecksum();
}
