package com.torrazo.dspbuilder.systemc;

/**
 * Overflow handling modes, named after the SystemC fixed-point overflow mode constants.
 */
public enum OverflowMode
{
	SC_SAT, 		//>	  	saturation 
	SC_SAT_ZERO, 	//>	  	saturation to zero 
	SC_SAT_SYM, 	//>	  	symmetrical saturation 
	SC_WRAP, 		//>	  	wrap-around 
	SC_WRAP_SM;		//>	  	sign magnitude wrap-around 
}
