package com.torrazo.dspbuilder.graph.system;

import com.torrazo.entityinterfaces.IModule;

/**
 * Element-class extension of a blockset system that can be given a test bench, whose HDL is
 * then written with the system's.
 */
public interface ITestBench {
	void setTestbenchModule(IModule testbench);
}
