/*
 * Runs the Quartus pll_cmd tool for one device family and type on one file, and reports whether
 * its output signals success. The command's output goes through a pipe: executeCommand writes into
 * a PrintStream on the pipe's output end, while a collector thread drains the input end into a
 * shared buffer. Before the buffer is read, the calling thread closes the writer, raises the
 * shared writerClosed flag and joins the collector, so the text is complete when it is inspected.
 */
package com.torrazo.dspbuilder.externalcommands;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PllCmd {

    /**
     * Milliseconds the collector sleeps when the pipe has nothing ready.
     */
    private static final int SLEEPTIME = 10;
    /**
     * Maximum number of characters taken from the pipe in one read.
     */
    private static final int BUFFER_LENGTH = 20;

    private PllCmd() {
    }

    public static boolean run(String familyName, String platform, File file) throws IOException, InterruptedException, DSPBLocationException {
        DSPBuilderLocationInfo.getQuartusRootDir();
        File quartus_binaries_dir = DSPBuilderLocationInfo.getQuartusBinDir();
        File plldir = new File(quartus_binaries_dir, "pll_cmd");

        List<String> args = new ArrayList<>();
        args.add(plldir.getAbsolutePath());
        args.add("-use_pll_manager");
        args.add("-family");
        args.add(familyName);
        args.add("-type");
        args.add(platform);
        args.add(file.getAbsolutePath());
        // The reader runs on its own thread because a piped stream's buffer is bounded: a writer
        // on the same thread as its reader would block once the buffer filled.
        PipedOutputStream fromread = new PipedOutputStream();
        final PipedInputStream toread = new PipedInputStream(fromread);
        PrintStream out = new PrintStream(fromread);

        final InputStreamReader reader = new InputStreamReader(new BufferedInputStream(toread));
        final StringBuffer resultBuf = new StringBuffer();
        final AtomicBoolean writerClosed = new AtomicBoolean(false);
        // Collect the command output until the writer is closed and the pipe is drained
        Thread collector = new Thread() {

            @Override
            public void run() {
                // Polls ready() and sleeps SLEEPTIME ms when nothing is available, reading at most
                // BUFFER_LENGTH chars at a time. The loop ends once the writer is closed and no
                // output is left, or through an exception.
                char[] buff = new char[BUFFER_LENGTH];
                try {
                    while (true) {
                        // The flag is read before ready(), so the loop breaks only when the writer
                        // had already closed before the pipe was seen empty, and no output written
                        // before closing is lost.
                        boolean closed = writerClosed.get();
                        if (reader.ready()) {
                            int chars = reader.read(buff, 0, BUFFER_LENGTH);
                            resultBuf.append(buff, 0, chars);
                        } else if (closed) {
                            break;
                        } else {
                            sleep(SLEEPTIME);
                        }
                    }
                } catch (IOException ex) {
                    ex.toString();
                } catch (InterruptedException ex) {
                    ex.toString();
                }
            }
        };
        collector.start();
        try {
            ExecuteCommand.executeCommand(args, quartus_binaries_dir, out);
        } finally {
            // Closing the writer and raising the flag before join is what lets the collector leave
            // its loop; joining first would wait forever.
            out.close();
            writerClosed.set(true);
            collector.join();
            reader.close();
            toread.close();
            fromread.close();
        }
        String result = resultBuf.toString();
        boolean status = false;
        // Success is judged from the text alone, and the command's exit code is not used; output
        // that contains both "SUCCESS" and "FAILED" gives false.
        if (result.contains("SUCCESS") && !result.contains("FAILED")) {
            status = true;
        }
        return status;
    }
}
