package com.torrazo.dspbuilder.simulation;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

/**
 * The constraint interface.
 * Used by the simulated blocks to specify constraints on
 * block properties and parameters.
 */
public interface IConstraint
{

  /**
   * Check the constraint using the associated mini-evaluator.
   * @param miniEval the mini eval reference.
   * @param symbolTable the symbol table.
   * @throws MaskInitialisationException on block access error.
   * @throws MiniEvalException on mini eval error.
   */
  void check(IMiniEval miniEval,IMiniEvalSymbolTable symbolTable)
        throws MaskInitialisationException,MiniEvalException;
}
