/*
 * Converts between DSPBuilderPortType and the XML PortType purely by name: one direction
 * lowercases the string form and the other uppercases it before calling valueOf.
 */
package com.torrazo.dspbuilder.simulink.xml;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortType;

public final class PortTypeBridge
{
    private PortTypeBridge() {}

    public static PortType getXMLPortType(
            final DSPBuilderType.DSPBuilderPortType simulinkType)
    {
        String xmlName = simulinkType.toString().toLowerCase();

        // Works only when each constant has a counterpart whose name differs only in case; any
        // other name is left to valueOf.
        return PortType.valueOf(xmlName);
    }

    public static DSPBuilderType.DSPBuilderPortType getSimulinkPortType(final PortType xmlType)
    {
        final String simulinkName = xmlType.toString().toUpperCase();
        return DSPBuilderType.DSPBuilderPortType.valueOf(simulinkName);
    }
}
