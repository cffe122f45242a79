package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;

/** Abstract factory class for instantiating blocks. */
public abstract class Factory
{
  /** Instantiate a new block with the given type.
   *
   * @param templateType The type of the template
   * @param block The name of the block
   * @return the created block
   * @throws DSPBuilderException on creation error.
   */
  public Block createBlock(String templateType, String block) throws DSPBuilderException
  {
     // The subclass supplies the template and the template builds the block; failures from either
     // step surface as DSPBuilderException.
     return getBlockTemplate(templateType).createBlock(block);
  }

  /**
   * Get a template from the factory.
   * @param templateType the class name of the template to load.
   * @return the abstract block template.
   * @throws DSPBuilderException on creation error.
   */
  public abstract AbstractBlockTemplate getBlockTemplate(String templateType) throws DSPBuilderException;

}
