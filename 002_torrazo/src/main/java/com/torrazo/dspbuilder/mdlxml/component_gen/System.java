package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class System: a subsystem of the model. */
public class System extends SystemType implements java.io.Serializable {
}
