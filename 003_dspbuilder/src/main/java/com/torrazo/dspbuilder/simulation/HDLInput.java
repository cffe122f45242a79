package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

/** The simulated implementation of the HDLInput Simulink external blockset block. */
public class HDLInput extends Block implements BlackBoxInPort, IIOFileWriter
{

  /** The constructor.
   *
   * @param template The template used to create this block.
   * @param name The name of the block.
   */
  public HDLInput(BlockTemplate template, String name)
  {
    super(template, name);
    // Registered under both interfaces so extension lookups by either type return this block.
    addExtension(BlackBoxInPort.class, this);
    addExtension(IIOFileWriter.class, this);
  }

  public boolean prepareIOBlock()
  {
    // Never marked for write.
    return false;
  }

  public AbstractPortDescription getPort()
  {
    // Assumes at least one input port; with none, get(0) throws IndexOutOfBoundsException.
    return getInPorts().get(0);
  }

}
