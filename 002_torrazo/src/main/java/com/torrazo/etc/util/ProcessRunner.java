package com.torrazo.etc.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * This class encapsulates an instance of an external process
 * started using a <code>java.lang.ProcessBuilder</code> object and provides a
 * convenience method of redirecting output from the process to an
 * <code>Outputstream</code>.
 *
 */
public class ProcessRunner implements Runnable
{
    private static final int SLEEPTIME = 25;
    private Process        process;
    private OutputStream   outstream;
    private int            exitcode = -1;

    /**
     * Method to execute a command as described in <code>command</code>,
     * locating all relative file references to <code>execdir</code>,
     * routing all process output to the <code>PrintStream</code> 
     * <code>ps</code>. 
     * 
     * @param command list of strings that make up command components
     * @param execdir location to execute the commands (relative files will be 
     *            relative to this location)
     * @param ps printstream for process output
     * @return integer return code, a <code>0</code> indicating a normal return
     * @throws java.io.IOException              if the command fails to start
     * @throws java.lang.InterruptedException   declared; an interruption while waiting
     *                                          cancels the process instead
     */
    public static final int executeCommand(List<String> command, File execdir, PrintStream ps)
                throws IOException, 
                       InterruptedException
    {
        ProcessBuilder pb = new ProcessBuilder(command);
        // A null execdir runs the command in this JVM's current working directory.
        pb.directory(execdir);
        Process         process = pb.start();
        ProcessRunner   rn      = new ProcessRunner(process, ps);
        Thread          rnthrd  = new Thread(rn);
        rnthrd.start();
        
        // Wait for process to end.
        while (rnthrd.isAlive())
        {
            try
            {
                // Polls every 25 ms until the reader thread ends, which happens once it has seen
                // the process exit or reading has failed.
                Thread.sleep(SLEEPTIME);
            }
            catch (InterruptedException iex)
            {
                // An interrupt destroys the process, but the loop keeps waiting for the reader.
                // The interrupt is consumed here and never rethrown.
                rn.cancel();
            }
        }

        // All done.
        return rn.exitValue();
    }


    private ProcessRunner(Process prcs, OutputStream os)
    {
        process   = prcs;
        outstream = os;
    }


    public void run()
    {
        // Establish streams on input for reading error and standard output.
        InputStream instream = process.getInputStream();
        InputStream errstrm  = process.getErrorStream();

        // Read output and error to streams until process exits.
        boolean keepgoing = true;
        try
        {
            while (keepgoing == true)
            {
                try
                {
                    // exitValue throws IllegalThreadStateException while the process still runs,
                    // which keeps the loop going.
                    exitcode = process.exitValue();
                    keepgoing = false;
                }
                catch (IllegalThreadStateException isex)
                {
                    keepgoing = true;
                }
                finally
                {
                    // Send process output to the designated output stream.
                    while (instream.available() > 0)
                    {
                        // Draining runs after every probe, including the one that saw the exit. It
                        // reads only what available reports, so neither pipe blocks this thread
                        // while the other fills.
                        byte[] bytes = new byte[instream.available()];
                        int n = instream.read(bytes);
                        if (n > 0)
                            outstream.write(bytes, 0, n);
                    }
                    // Standard error goes to the same stream after standard out each round, so
                    // their relative order is kept only per poll.
                    while (errstrm.available() > 0)
                    {
                        byte[] bytes = new byte[errstrm.available()];
                        int n = errstrm.read(bytes);
                        if (n > 0)
                            outstream.write(bytes, 0, n);
                    }
                }
            
                // Let the thread nap for a short bit.  Let the process run.
                try {
                    Thread.sleep(SLEEPTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (IOException ioex)
        {
            // An I/O failure ends the reader, and exitcode stays -1 unless the exit was already
            // seen.
            ioex.printStackTrace();
        }
        finally
        {
            closeQuietly(instream);
            closeQuietly(errstrm);
            try { process.getOutputStream().close(); } catch (IOException e) { }
        }
        
    }


    private static void closeQuietly(InputStream s)
    {
        try { s.close(); } catch (IOException e) { }
    }


    public int exitValue()
    {
        // The value is -1 until run sees the exit. executeCommand reads it only after isAlive
        // turns false, which makes the runner thread's write visible.
        return exitcode;
    }


    public void cancel()
    {
        process.destroy();
    }
}
