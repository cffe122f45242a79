package com.torrazo.dspbuilder.gui;

/**
 * GUI that can run MATLAB commands.
 */
public interface IMatlabConfigGUI {
	/**
	 * Return the callback to execute MATLAB commands on behalf of the GUI
	 */
	MatlabCommandCallback getMatlabCommandCallback();

}
