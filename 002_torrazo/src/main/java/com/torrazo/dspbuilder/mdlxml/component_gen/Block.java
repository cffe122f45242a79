package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Block: a block of a system. */
public class Block extends BlockType implements java.io.Serializable {
}
