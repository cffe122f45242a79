package com.torrazo.dspbuilder.simulation;

/**
 * IO file writer interface.
 */
public interface IIOFileWriter
{
    /**
     * Prepare the block for writing.
     * @return true if the block operation is marked for write.
     */
    boolean prepareIOBlock();
}
