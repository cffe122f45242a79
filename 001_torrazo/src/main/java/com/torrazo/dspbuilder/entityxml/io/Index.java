package com.torrazo.dspbuilder.entityxml.io;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"AltBus",
		"BusBuild",
		"BusConcat",
		"BusSplitter",
		"Bypass",
		"ClockBypass",
		"Constant",
		"ExtractBit",
		"GlobalReset",
		"GND",
		"Port",
		"Round",
		"Saturate",
		"VCC"})
public class Index {
	// All annotations go here, and no members.
}
