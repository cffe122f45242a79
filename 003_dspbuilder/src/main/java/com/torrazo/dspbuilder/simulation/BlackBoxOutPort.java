/*
 * Black-box output that records the inputs it depends on and exposes their port descriptions.
 */
package com.torrazo.dspbuilder.simulation;

import java.util.List;

public interface BlackBoxOutPort {
    void setDependsOn(List<BlackBoxInPort> inPorts);

    List<AbstractPortDescription> getInputPorts();

    AbstractPortDescription getPort();
}
