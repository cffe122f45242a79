/*
 * Returns the interface specification text for a given name, or throws DSPBuilderException.
 */
package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.common.DSPBuilderException;

public interface IConnectionPointInterface {

    public String getInterfaceSpecification(String name) throws DSPBuilderException;
}
