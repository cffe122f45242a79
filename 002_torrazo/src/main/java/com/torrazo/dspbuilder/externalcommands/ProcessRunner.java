/*
 * Copies a started process's standard output and error into one output stream while polling for
 * the process to exit, and records its exit code. It is meant to run on its own thread. cancel
 * destroys the process, and the polling loop then sees it end.
 */
package com.torrazo.dspbuilder.externalcommands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessRunner implements Runnable {

  private final static int SLEEPTIME = 25;
  private Process p;
  private OutputStream printstream;
  /**
   * Stays -1 until the process has been seen to exit.
   */
  private int exitcode = -1;

  public ProcessRunner(final Process p, final OutputStream printstream) {
    this.p = p;
    this.printstream = printstream;
  }

  @Override
  public void run() {
    boolean running = true;
    try (InputStream si = p.getInputStream();
        InputStream se = p.getErrorStream();
        OutputStream so = p.getOutputStream()) {
      while (running) {
        try {
          exitcode = p.exitValue();
          running = false;
        } catch (java.lang.IllegalThreadStateException itse) {
          running = true;
        } finally {
          while (si.available() > 0) {
            byte[] b = new byte[si.available()];
            int n = si.read(b);
            printstream.write(b, 0, n);
          }
          while (se.available() > 0) {
            byte[] b = new byte[se.available()];
            int n = se.read(b);
            printstream.write(b, 0, n);
          }
        }
        try {
          Thread.sleep(SLEEPTIME);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  public int exitValue() {
    return exitcode;
  }

  public void cancel() {
    p.destroy();
  }
}
