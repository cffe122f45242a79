/*
 * Block subclass that handles only the "hex_file_path" dynamic parameter, storing an empty string
 * for it and returning false for any other name.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;

/**
 * class used to instantiate the SimgenC custom block
 */
public class SimgenCBlock extends Block {

    public SimgenCBlock(AbstractBlockTemplate t, String i) {
        super(t, i);
    }

    @Override
    public boolean requestDynamicParam(String param) {
        if (param.equals("hex_file_path")) {
            storeDynamicParam(param, "");
            return true;
        }
        return false;
    }

}
