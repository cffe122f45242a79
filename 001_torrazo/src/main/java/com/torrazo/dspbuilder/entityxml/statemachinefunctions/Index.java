package com.torrazo.dspbuilder.entityxml.statemachinefunctions;

import com.torrazo.dspbuilder.blockgen.XMLEntities;

/**
 * Annotation processor hint file that tells the Annotation processor what files
 * to look for XML data in.
 * 
 */
@XMLEntities(files = { "StateMachine" })
public class Index {
	// All annotations go here, and no members.
}
