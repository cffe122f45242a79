package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

import java.util.ArrayList;
import java.util.List;

/** The simulated implementation of the HDLOutput Simulink external blockset block. */
public class HDLOutput extends Block implements BlackBoxOutPort, IIOFileWriter
{

  /**
   * Dependent ports.
   */
  private List<AbstractPortDescription> dependencies;

  /** The constructor.
   *
   * @param template The template used to create this block.
   * @param name The name of the block.
   */
  public HDLOutput(BlockTemplate template, String name)
  {
    super(template, name);
    addExtension(BlackBoxOutPort.class, this);
    addExtension(IIOFileWriter.class, this);
  }

  /**
   * Each input port gets both this block's output and its input registered as clock-dependent
   * ports. Each call replaces the previous dependency list, and an empty input list gives an empty
   * one.
   */
  public void setDependsOn(List<BlackBoxInPort> inputPorts)
  {
    // The Simulink external blockset blocks do not have a depends on port.
    // All the blocks are constrained by their combinatorial path so
    // we need to link the input of this block to the dependency list of the input
    // blocks.
    dependencies = new ArrayList<AbstractPortDescription>();
    for (BlackBoxInPort inputPort : inputPorts)
    {
      inputPort.getPort().registerClockDependentPort(this.getPort());
      inputPort.getPort().registerClockDependentPort(getInPorts().get(0));
      dependencies.add(inputPort.getPort());
    }
  }

  /**
   * The AbstractPortDescription that represents the single output port.
   * This is a specialisation of the getOutPorts().get(0).
   * @return The AbstractPortDescription created for the output port.
   */
  public AbstractPortDescription getPort()
  {
    // Assumes at least one output port; with none, get(0) throws IndexOutOfBoundsException.
    return getOutPorts().get(0);
  }

  public boolean prepareIOBlock()
  {
    return false;
  }

  /**
   * Returns the input ports this output depends on.
   */
  public List<AbstractPortDescription> getInputPorts()
  {
    // Null until setDependsOn has been called; afterwards it reflects only the latest call.
    return dependencies;
  }


}
