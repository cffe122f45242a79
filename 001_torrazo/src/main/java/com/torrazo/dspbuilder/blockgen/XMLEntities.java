/*
 * Runtime-readable list of entity file names, read by BlockProvider per package.
 */
package com.torrazo.dspbuilder.blockgen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XMLEntities {
	String [] files();
}
