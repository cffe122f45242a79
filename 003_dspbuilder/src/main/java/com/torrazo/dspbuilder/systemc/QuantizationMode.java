package com.torrazo.dspbuilder.systemc;

/**
 * Quantization modes, named after the SystemC fixed-point quantization mode constants.
 */
public enum QuantizationMode
{
	SC_RND, 		// rounding to plus infinity 
	SC_RND_ZERO, 	// >	rounding to zero 
	SC_RND_MIN_INF, // >	rounding to minus infinity 
	SC_RND_INF, 	// >	rounding to infinity 
	SC_RND_CONV, 	// >	convergent rounding 
	SC_TRN, 		// >	truncation 
	SC_TRN_ZERO; 	// >	truncation to zero 

}
