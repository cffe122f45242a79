/*
 * Static helpers that read a block's numeric id and pick an id not used by any other block in the
 * model that carries the IUniqueIdBlock extension.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.simulation.extensions.IUniqueIdBlock;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public final class UniqueIdBlockAdapter {

    private UniqueIdBlockAdapter() {
        // hidden constructor
    }
    
    /**
     * Reads the "id" parameter as decimal text; a non-numeric value throws NumberFormatException.
     */
    public static int getId(Block block) throws MiniEvalException {
        return Integer.parseInt(block.getParamMap().getValue("id").toString());
    }
    
    /**
     * Collects the ids of every other such block, skipping the one whose extension is this block's
     * own, and returns one above the largest. For example, used ids {0, 1, 5} give 6, and with no
     * ids in use the result is 0.
     */
    public static int getNewUniqueId(Block blk) throws MiniEvalException {
        int id; // id for the new block
        IUniqueIdBlock blkExt;
        
        // Find the new Id
        blkExt = blk.getExtension(IUniqueIdBlock.class);
        List<Block> blocks = blk.getModel().getAllBlocksWithExtension(IUniqueIdBlock.class);        
        SortedSet<Integer> usedIds = new TreeSet<Integer>();
        for (Block bbb : blocks) {
        	IUniqueIdBlock subExt = bbb.getExtension(IUniqueIdBlock.class);
        	if (subExt != blkExt) {
        		usedIds.add(subExt.getId());
        	}
        }
        if (usedIds.size() > 0) {
        	int maxUsed = usedIds.last();
        	id = maxUsed + 1;
        	// Past Integer.MAX_VALUE the sum turns negative, so the lowest unused id from 0 upward
        	// is searched for instead.
        	if (id < 0) {
        		// Integer wrapped round
        		// Find the first gap in the ids
        		for (int i = 0 ; i < maxUsed ; ++i) {
        			if (!usedIds.contains(i)) {
        				return i;
        			}
        		}
        	}
        } else {
        	// No ids in use
        	id = 0;
        }
        return id;
    }
}
