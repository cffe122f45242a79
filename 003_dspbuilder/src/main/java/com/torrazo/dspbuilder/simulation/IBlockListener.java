package com.torrazo.dspbuilder.simulation;

import java.util.EventListener;

/**
 * The AbstractBlock listener interface.
 * Used to notify changes to the AbstractBlock specification.
 * @see AbstractBlock
 */
public interface IBlockListener extends EventListener
{
   void blockRemoved(AbstractBlock block);

   /**
    * Only the block is passed; listeners needing the old name must keep it themselves.
    */
   void blockRenamed(AbstractBlock block);
}
