/*
 * Reports that the two files declare different data types. A file whose type is null is shown as
 * "UnknownType" rather than causing a failure when the message is built.
 */
package com.torrazo.dspbuilder.util.tbdiff;

class TypeDifference extends Difference {

    private TypedDataFile expected, actual;

    public TypeDifference(TypedDataFile expected, TypedDataFile actual) {
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public String getMessage() {
        String exp, act;

        // Each side is checked for null separately, so one missing type does not hide the other.
        if (expected.getType() != null) {
            exp = expected.getType().toString();
        } else {
            exp = "UnknownType";
        }

        if (actual.getType() != null) {
            act = actual.getType().toString();
        } else {
            act = "UnknownType";
        }
        return String.format("Data types do not match.  Expected %s but found %s.", exp, act);
    }
}
