/*
 * Builds a message saying which file ran out of values first, and how many values the other file
 * still holds beyond the shared count. For example, size 5 and nonEOFFileSize 8 report 3 remaining
 * values.
 */
package com.torrazo.dspbuilder.util.tbdiff;

class EOFDifference extends GeneralDifference {

    public EOFDifference(TypedDataFile eofFile, TypedDataFile nonEOFFile, int size, int nonEOFFileSize) {
        String msg = String.format(
                "Unexpected end of file %s after %d values,  %s still contains %d values.",
                eofFile.getDisplayName(), size, nonEOFFile.getDisplayName(), nonEOFFileSize - size);
        setMessage(msg);
    }
}
