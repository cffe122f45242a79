/*
 * Exposes a block's assignment name and value parameters as a one-entry map through the
 * IGlobalAssignments extension. The constructor registers that extension on the block itself, so
 * callers that look it up reach getAssignments.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.extensions.IGlobalAssignments;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Global.Assignment DSPBuilder Block
 */
public class GlobalAssignmentBlock extends Block implements IGlobalAssignments {
    
    /**
     * Parameter keys read from the block's symbol table on each call.
     */
    private static final String ASSIGNMENT_NAME = "QuartusIIAssignmentName";
    private static final String ASSIGNMENT_VALUE = "QuartusIIAssignmentValue";
    
    public GlobalAssignmentBlock(BlockTemplate template, String name) {
        super(template, name);
        // Registered during construction, so the extension exists as soon as the block does.
        addExtension(IGlobalAssignments.class, this);
    }
    
    public Map<String, String> getAssignments() throws DSPBuilderException {
        DSPBSymbolTable params = getParamMap();
        String name = params.get(ASSIGNMENT_NAME);
        String value = params.get(ASSIGNMENT_VALUE);
        
        // A fresh map is built on every call, so later edits to the block parameters show up in
        // the result.
        Map<String, String> assignments = new HashMap<String, String>();
        assignments.put(name, value);
        return assignments;
    }
}
