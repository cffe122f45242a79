package com.torrazo.dspbuilder.simulation;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * The constraint violation exception.
 */
public class ConstraintViolationException extends MiniEvalException {

  /**
   * The constructor.
   * @param message the error message.
   */
  public ConstraintViolationException(String message)
  {
    // As a MiniEvalException, this is also caught by handlers for that type.
    super(message);
  }
}
