package com.torrazo.dspbuilder.util.tbdiff;

/**
 * A difference that is described by its message alone.
 */
public class GeneralDifference extends Difference {

    private String message;

    protected GeneralDifference() {
    }

    public GeneralDifference(String message) {
        this.message = message;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
