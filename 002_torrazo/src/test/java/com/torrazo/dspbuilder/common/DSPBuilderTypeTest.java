/*
 * Checks that DSPBuilderType parses, prints and quantises a FRAC [2, 2] type, and that valueOf
 * refuses an unknown kind name with IllegalArgumentException.
 */
package com.torrazo.dspbuilder.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torrazo.dspbuilder.common.DSPBuilderType.DSPBuilderPortType;

public class DSPBuilderTypeTest {

    @Test
    public void parsesPrintsAndQuantises() {
        // valueOf trims the surrounding spaces, since toString prints the text back without them.
        DSPBuilderType frac = DSPBuilderType.valueOf(" FRAC [2, 2] ");
        assertEquals(DSPBuilderPortType.FRAC, frac.getType());
        assertEquals("FRAC [2, 2]", frac.toString());
        assertEquals("SBF_2_2", frac.toMatLabDisplayString());
        // The expected values fit a step of 0.25, so 0.3 falls to 0.25.
        assertEquals("0.25", frac.quantize("0.3"));
        assertEquals("-0.5", frac.binaryToDecimal("1110"));
        // An INT type built with 3 as its second number compares equal to one parsed with 0.
        assertEquals(DSPBuilderType.valueOf("INT [8, 0]"), new DSPBuilderType(8, 3, DSPBuilderPortType.INT));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownKind() {
        DSPBuilderType.valueOf("SBF [8, 0]");
    }
}
