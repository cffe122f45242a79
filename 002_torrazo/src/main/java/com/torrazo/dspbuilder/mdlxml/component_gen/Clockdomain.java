package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Clockdomain: a clock domain of a system. */
public class Clockdomain extends ClockDomainType implements java.io.Serializable {
}
