package com.torrazo.dspbuilder.entityxml.arithmetic;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"BarrelShifter",
		"BitSumProducts",
		"Comparator",
		"Counter",
		"Differentiator",
		"Divider",
		"Gain",
		"IncDec",
		"Integrator",
		"Magnitude",
		"Multiplier",
		"MultiplyAccumulate",
		"MultiplyAdd",
		"MultiplyAddStratixIII",
		"VariablePrecisionDSPBlock",
		"ParallelAdder",
		"PipelineAdder",
		"Product",
		"SOPTAP",
		"SquareRoot",
		"SumOfProducts"})
public class Index {
	// All annotations go here, and no members.
}
