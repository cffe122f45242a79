package com.torrazo.dspbuilder.entityxml.testbench;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"ClockGenerator",
		"DataCapture",
		"SaltGenerator"})
public class Index {
	// All annotations go here, and no members.
}
