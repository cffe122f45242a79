package com.torrazo.dspbuilder.externalcommands;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Pattern;

/** Custom OutputStream used to detect ModelSim errors on std out.  Used to
 * decide if an error has occurred or not.
 *
 */
class DetectModelSimErrorStream extends OutputStream {

    // Stream that all output is passed on to
    private OutputStream base;

    // Holds the current, incomplete line
    private StringBuilder buffer = new StringBuilder();
    /**
     * Latches to true once any complete line matches and is never reset, so a single error line
     * anywhere marks the whole run as failed.
     */
    private boolean error;

    // messages are of the form "line of text \n"
    private static final String MODEL_SIM_ERROR_PATTERN = "^# \\*\\* Error: "; // initial # is needed
    /**
     * Anchored at the line start, so only lines beginning "# ** Error: " count and an error phrase
     * inside other text does not.
     */
    private static final Pattern MSIM_ERROR = Pattern.compile(MODEL_SIM_ERROR_PATTERN);

    /** Wraps the given output stream, which must not be null */
    DetectModelSimErrorStream(OutputStream base) {
        this.base = base;
        this.error = false;
    }

    /** Process the current output looking for error messages from ModelSim */
    public void write(int b) throws IOException {
        // Each byte becomes one char, which is enough because the pattern is plain ASCII.
        char c = (char) b;
        if (c == '\n') {
            // If currently a whole line then test to see if ModelSim error message
            if (MSIM_ERROR.matcher(buffer.toString()).find()) {
                this.error = true;
            }
            // Clearing after each newline keeps the ^ anchor on the start of each line. Text after
            // the last newline is passed on but never tested.
            buffer.setLength(0);
        } else {
            buffer.append(c);
        }
        // output stream has to be non-null
        base.write(b);

    }

    public boolean isError() {
        return error;
    }
}
