package com.torrazo.dspbuilder.entityxml.storage;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"delay",
		"downsampling",
		"DualRam",
		"DualClockFIFO",
		"FIFO",
		"lut",
		"MemDelay",
		"ParallelToSerial",
		"ROM",
		"SerialToParallel",
		"ShiftTaps",
		"SingleRam",		
		"TrueDualRam",		
		"UpSample"})
public class Index {
	// All annotations go here, and no members.
}
