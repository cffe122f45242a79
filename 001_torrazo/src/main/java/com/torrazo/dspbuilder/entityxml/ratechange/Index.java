package com.torrazo.dspbuilder.entityxml.ratechange;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = {"PLL"})
public class Index {
	// All annotations go here, and no members.
}
