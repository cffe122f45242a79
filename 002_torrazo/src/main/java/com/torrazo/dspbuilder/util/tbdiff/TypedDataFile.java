package com.torrazo.dspbuilder.util.tbdiff;

import com.torrazo.dspbuilder.common.DSPBuilderType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A data file whose first line names its data type; every following line
 * holds one value.
 */
public class TypedDataFile {

    private BufferedReader in;
    private DSPBuilderType type;
    private String name;

    /**
     * The first line is read here and the reader stays open for the values, so close must be
     * called. The type name must match a DSPBuilderType constant exactly, or an IOException is
     * thrown.
     */
    public TypedDataFile(String name, File file) throws IOException {
        this.name = name;

        in = new BufferedReader(new FileReader(file));

        String typeString = in.readLine();

        if (typeString != null) {
            try {
                type = DSPBuilderType.valueOf(typeString);
            } catch (IllegalArgumentException iae) {
                close();
                throw new IOException("Invalid data type '" + typeString + "' in file " + file.getName());
            }
        } else {
            close();
            throw new IOException("Missing data type in file " + file.getName());
        }
    }

    public DSPBuilderType getType() {
        return this.type;
    }

    /**
     * Each call consumes the next value, so a second diff on the same objects resumes where the
     * first stopped.
     */
    protected String readLine() throws IOException {
        return in.readLine();
    }

    /**
     * Compare one TypedDataFile with another DataFile.
     *
     * @param against the file to compare with
     * @param maxDiffs provides a value such that if maxDiffs are found
     * difference will stop.
     * @return a list of differences (if any) or any other errors which mean
     * the file(s) cannot be compared.
     * @throws IOException
     */
    public List<Difference> diff(TypedDataFile against, int maxDiffs) throws IOException {
        List<Difference> differences = new ArrayList<Difference>();

        if (getType() == null) {
            differences.add(new TypeDifference(this, against));
        }

        if (!getType().equals(against.getType())) {
            differences.add(new TypeDifference(this, against));
        }


        int line = 0;
        String expectedValue, actualValue;

        int unknowns = 0;

        // line counts values from 1 and is the position reported in mismatches.
        while ((expectedValue = readLine()) != null) {
            line++;
            actualValue = against.readLine();

            if (actualValue != null) {
                // A value containing "X" on either side is counted as unknown and not compared;
                // such positions are only reported as a total.
                if (expectedValue.contains("X") || actualValue.contains("X")) {
                    unknowns++;
                } else {
                    if (!expectedValue.equals(actualValue)) {
                        differences.add(new MismatchDifference(line, this, expectedValue, against, actualValue));
                    }
                }
            } else {
                // the other file ended first; count what is left in this one
                int sizeWhenError = line - 1;

                // Draining the rest makes line this file's total, e.g. against holds 5 values and
                // this file 8: size 5, total 8, 3 remaining.
                while (readLine() != null) {
                    line++;
                }
                differences.add(new EOFDifference(against, this, sizeWhenError, line));
                break;
            }
            // The count includes type differences. Hitting the limit adds one more entry and
            // returns before the unknown summary and the trailing-EOF check, so the list holds
            // maxDiffs+1 items.
            if (differences.size() >= maxDiffs) {
                differences.add(new TooManyMismatchDifference(maxDiffs));
                return differences;
            }
        }
        
        if (unknowns > 0) {
            differences.add(new ModelSimUnknownMisMatchDifference(unknowns));
        }

        // This read consumes the other file's first extra value, hence line++ before the loop; 5
        // values here and 7 there give size 5, total 7.
        if (against.readLine() != null) {
            int sizeWhenError = line;

            line++;

            // this file ended first; count what is left in the other one
            while (against.readLine() != null) {
                line++;
            }

            differences.add(new EOFDifference(this, against, sizeWhenError, line));
        }

        return differences;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * An IOException on close is ignored.
     */
    public void close() {
        try {
            in.close();
        } catch (IOException ioe) {
        }
    }
}
