package com.torrazo.dspbuilder.entityxml.gatecontrol;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"BinaryTo7Segment",
		"BitwiseLogicalBus",
		"CaseStatement",
		"Decoder",
		"Demultiplexer",
		"FlipFlop",
		"IfStatement",
		"LFSRSequence",
		"LogicalBitOp",
		"LogicalBusOp",
		"LogicalReduceOp",
		"Multiplexer",
		"Pattern",
		"SinglePulse"
		})
public class Index {
	// All annotations go here, and no members.
}
