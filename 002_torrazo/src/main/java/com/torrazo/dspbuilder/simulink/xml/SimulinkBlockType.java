package com.torrazo.dspbuilder.simulink.xml;

/**
 * Returned by getBlockType to classify each block.
 */
public enum SimulinkBlockType
{
    /**
     *  A block in the library.
     */
    LibraryBlock,
    /**
     *  A Simulink block like a Constant.
     */
    SimulinkBlock,
    /**
     *  A subsystem block.
     */
    SubSystem,
    /**
     *  A DSP Builder Interface block for an IO bus that goes outside the model.
     */
    InterfaceBlock;
}
