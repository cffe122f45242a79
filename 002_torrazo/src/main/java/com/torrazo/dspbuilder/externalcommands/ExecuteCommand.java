package com.torrazo.dspbuilder.externalcommands;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * Execute an external command and capture the output to a PrintStream.
 * 
 * This class forks a thread to execute the external command, and destroys the process if the invoking thread is interrupted.
 */
public final class ExecuteCommand {
  private static final int SLEEPTIME_NS = 10;

  private ExecuteCommand() {
  }

  /**
   * Blocks until the runner thread ends and returns the process exit code, or -1 if none was read.
   * An interrupt of the caller destroys the process; it does not end the wait.
   */
  public static final int executeCommand(final List<String> command, final File directory, final PrintStream printstream) throws IOException,
      InterruptedException {
    ProcessBuilder processBuilder = new ProcessBuilder(command);
    processBuilder.directory(directory);
    Process p = processBuilder.start();

    ProcessRunner pr = new ProcessRunner(p, printstream);
    Thread t = new Thread(pr);
    t.start();
    boolean interrupted = false;
    // Short sleeps keep this thread responsive to interrupts while the runner copies the output.
    while (t.isAlive()) {
      try {
        Thread.sleep(SLEEPTIME_NS);
      } catch (InterruptedException ie) {
        pr.cancel();
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    return pr.exitValue();
  }
}
