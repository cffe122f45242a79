/*
 * Reports one pair of unequal values at the same position. Both binary strings are converted to
 * decimal only when the message is built.
 */
package com.torrazo.dspbuilder.util.tbdiff;

class MismatchDifference extends Difference {

    /**
     * Position of the value among the data lines, counted from 1 after the type line by
     * TypedDataFile.diff.
     */
    private int line;
    private TypedDataFile expected, actual;
    private String expBinaryValue, actBinaryValue;

    public MismatchDifference(int line, TypedDataFile expected, String expBinaryValue, TypedDataFile actual, String actBinaryValue) {
        this.line = line;
        this.expected = expected;
        this.expBinaryValue = expBinaryValue;
        this.actual = actual;
        this.actBinaryValue = actBinaryValue;
    }

    @Override
    public String getMessage() {
        String expDecimal, actDecimal;

        try {
            // Each conversion uses that file's own type. A NumberFormatException yields "Unknown"
            // for that side only, and the binary text is still shown.
            expDecimal = expected.getType().binaryToDecimal(expBinaryValue);
        } catch (NumberFormatException nfe) {
            expDecimal = "Unknown";
        }

        try {
            actDecimal = actual.getType().binaryToDecimal(actBinaryValue);
        } catch (NumberFormatException nfe) {
            actDecimal = "Unknown";
        }
        
        String exp = expected.getDisplayName();
        String act = actual.getDisplayName();
        return String.format("Mismatch position %d: %s %s (%s), %s %s (%s).", line, exp, expDecimal, expBinaryValue, act, actDecimal, actBinaryValue);
    }
}
