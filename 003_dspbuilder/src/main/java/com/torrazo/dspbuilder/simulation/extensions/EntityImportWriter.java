/*
 * Formats the XML-like strings that describe an imported entity. A header from
 * createInterfaceHeader and the footer bracket the port lines from createPortDescription.
 */
package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.common.DSPBuilderType;

public final class EntityImportWriter {

    private EntityImportWriter() {
    }
    private static final String PORT_TEMPLATE = "<port name='%s' width='%d' role='%s' direction='%s' vhdl-type='%s'/>";
    private static final String INTERFACE_TEMPLATE_HEAD = "<interface name='%s' bustype='%s' direction='%s' %s>";
    private static final String CLOCK_RESET_TEMPLATE = "clock='%s' reset='%s'";
    private static final String INTERFACE_TEMPLATE_FOOT = "</interface>";

    public static String createPortDescription(String name, String role, DSPBuilderType type, boolean input) {
        // Width and VHDL type both come from the DSPBuilderType; direction is "Input" or "Output".
        return String.format(PORT_TEMPLATE, name, type.getWidth(), role, input ? "Input" : "Output", type.getVHDLType());
    }

    public static String createInterfaceHeader(String name, String bustype, boolean start, String clock, String reset) {
        // Clock and reset attributes are added only when both are non-null, otherwise nothing. The
        // direction attribute is "start" or "end".
        return String.format(INTERFACE_TEMPLATE_HEAD, name, bustype, start ? "start" : "end", (clock != null & reset != null) ? String.format(CLOCK_RESET_TEMPLATE, clock, reset) : "");
    }

    public static String createInterfaceFooter() {
        return INTERFACE_TEMPLATE_FOOT;
    }
}
