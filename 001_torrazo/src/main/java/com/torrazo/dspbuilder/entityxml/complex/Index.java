package com.torrazo.dspbuilder.entityxml.complex;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"Butterfly",
		"ComplexAddSub",
		"ComplexToRealImag",
		"Conjugate",
		"ConstantComplex",
		"DelayComplex",
		"MultiplexerComplex",
		"ProductComplex",
		"RealImagToComplex"})
public class Index {
	// All annotations go here, and no members.
}
