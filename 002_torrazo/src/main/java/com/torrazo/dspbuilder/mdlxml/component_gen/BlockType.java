/*
 * Holds the content of a block as one of four kinds: Simulink block, library block, interface
 * block or subsystem. Each setter sets only its own field and leaves the others as they are, so
 * readers find the kind by checking which getter returns non-null.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class BlockType: one of a Simulink block, a library block, an interface block or a subsystem. */
public class BlockType implements java.io.Serializable {

	private SimulinkBlock _simulinkBlock;
	private LibraryBlock _libraryBlock;
	private InterfaceBlock _interfaceBlock;
	/**
	 * System is this package's class, and inside this file it shadows java.lang.System.
	 */
	private System _system;

	public InterfaceBlock getInterfaceBlock() {
		return this._interfaceBlock;
	}

	public LibraryBlock getLibraryBlock() {
		return this._libraryBlock;
	}

	public SimulinkBlock getSimulinkBlock() {
		return this._simulinkBlock;
	}

	public System getSystem() {
		return this._system;
	}

	public void setInterfaceBlock(final InterfaceBlock interfaceBlock) {
		this._interfaceBlock = interfaceBlock;
	}

	public void setLibraryBlock(final LibraryBlock libraryBlock) {
		this._libraryBlock = libraryBlock;
	}

	public void setSimulinkBlock(final SimulinkBlock simulinkBlock) {
		this._simulinkBlock = simulinkBlock;
	}

	public void setSystem(final System system) {
		this._system = system;
	}
}
