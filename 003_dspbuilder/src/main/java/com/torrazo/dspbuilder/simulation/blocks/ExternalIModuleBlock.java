package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.templates.AbstractPortDescriptionTemplate;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Abstract class that represents blocks that are referenced through
 * an IModule stub, i.e. it appears that a block is available within
 * the librarian.
 */

public abstract class ExternalIModuleBlock extends Block {

    public ExternalIModuleBlock(BlockTemplate template, String name) {
        super(template, name);
    }


    /**
     * The checksum is a digest of this string, so two parameter sets yielding the same string get
     * the same checksum.
     */
    abstract String getParamString(DSPBSymbolTable params);

    /**
     * Returns the MD5 digest as lowercase hex, 32 characters for its 16 bytes. Returns "" if MD5
     * is unavailable.
     */
    public String generateChecksum() {
        // Extract parameters from block
        DSPBSymbolTable params = getParamMap();
        String paramString = getParamString(params);

        // Configure digest
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";  // Fail gracefully
        }
        // getBytes uses the platform default charset.
        byte[] digest = md.digest(paramString.getBytes());

        // Convert byte array to string and return
        String checksum = "";
        for (byte b : digest)
            checksum += String.format("%02x", b);
        return checksum;
    }

    public abstract List<? extends AbstractPortDescriptionTemplate> getPortsAndConfigureParameters() throws DSPBuilderException;

    public abstract boolean isValid();
}
