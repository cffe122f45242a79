/*
 * Library block adding a bus type, a start flag and getIOFile, which maps a file name to a string.
 */
package com.torrazo.dspbuilder.simulink.xml;

public interface IInterfaceBlock extends ILibraryBlock
{
	public String getIOFile(final String filename);
	public String getBusType();
	public boolean isStart();
}
