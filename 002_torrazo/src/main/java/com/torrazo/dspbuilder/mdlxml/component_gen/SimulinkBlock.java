package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SimulinkBlock: a plain Simulink block. */
public class SimulinkBlock extends ComponentType implements java.io.Serializable {
}
