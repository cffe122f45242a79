/*
 * Turns a module's ordered port list into space-separated strings, one per SIMULINK_PARAMS entry,
 * and writes them to a block's symbol table. parsePortParameters makes one pass over the ports to
 * fill the bus, input and output fields. It then makes a second pass over the module's clock
 * connection points to fill the clock and reset fields. The returned helper holds the finished
 * builders, and setBlackBoxParameters copies each one onto the block. Any error is thrown during
 * parsing, before anything is written.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.librarian.PointPortPair;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDSPBuilderPortTypes;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A utility class that parses a port list obtained
 * from an IModule and compiled into a format suitable for
 * populating an EntityBlock mask.
 */
final class EntityBlockBlackBoxHelper {

    /**
     * This initial map is discarded, because the private constructor always replaces it with the
     * caller's map.
     */
    private EnumMap<SIMULINK_PARAMS, StringBuilder> parameters = new EnumMap<SIMULINK_PARAMS, StringBuilder>(SIMULINK_PARAMS.class);

    private EntityBlockBlackBoxHelper(EnumMap<SIMULINK_PARAMS, StringBuilder> parameter) {
        this.parameters = parameter;
    }

    /**
     * Each value is appended with a trailing space, so the n-th token of every input field refers
     * to the n-th input port. For example, with no port type map, inputs a (8 bits) and b (1-bit
     * STD_LOGIC) give inNames "a b ", inBwls "8 1 ", inBwrs "0 0 " and inTypes "u b ".
     */
    public static EntityBlockBlackBoxHelper parsePortParameters(IModule module, List<PointPortPair> ports) throws DSPBuilderException {
        EnumMap<SIMULINK_PARAMS, StringBuilder> parameters = new EnumMap<SIMULINK_PARAMS, StringBuilder>(SIMULINK_PARAMS.class);
        // Several ports can share one connection point, so the bus fields record each point name
        // only the first time it appears.
        HashSet<String> pointsSeen = new HashSet<String>();
        // Every key gets a builder up front, so later get calls never return null and empty fields
        // are still written as "".
        for (SIMULINK_PARAMS param : SIMULINK_PARAMS.values()) {
            parameters.put(param, new StringBuilder());
        }

        boolean usePortTypeMap = false;
        Map<String, String> portTypeMap = null;
        // If the module carries the port-type extension, each port's width and letter come from
        // that map, keyed by connection point name.
        if (module.hasExtension(IDSPBuilderPortTypes.class)) {
            portTypeMap = module.getExtension(IDSPBuilderPortTypes.class).getPortTypeMap();
            usePortTypeMap = true;
        }

        int nInputPort = 0;
        int nOutputPort = 0;
        for (PointPortPair ppPair : ports) {
            // bus-port entry is simple
            IConnectionPoint point = ppPair.getPoint();
            String busType = point.getType();
            IPort port = ppPair.getPort();
            String busName = point.getName();

            if (!pointsSeen.contains(busName)) {
                pointsSeen.add(busName);

                parameters.get(SIMULINK_PARAMS.busNames).append(busName + " ");
                parameters.get(SIMULINK_PARAMS.busTypes).append(busType + " ");
                // Start points are written as "S" and every other point as "E".
                parameters.get(SIMULINK_PARAMS.busDirections).append((point.isStart() ? "S" : "E") + " ");
            }


            // signal-based configuration
            int bwl = 0;
            int bwr = 0;
            String portRole = port.getRole();
            String letter = null;

            if (usePortTypeMap) {
                // Looked up by bus name rather than port name, so all ports on one connection
                // point share the same bwl, bwr and letter.
                DSPBuilderType pt = DSPBuilderType.valueOf(portTypeMap.get(busName));
                bwl = pt.getBwl();
                bwr = pt.getBwr();
                letter = portTypeLetter(pt);
            } else {
                // Non-dspbuilder ports are configured in a much simpler way
                bwl = port.getWidth();
                letter = simplePortTypeLetter(port);
            }

            // Only Input and Output are handled; any other direction throws and aborts the whole
            // parse.
            switch (port.getDirection()) {
                case Input:
                    nInputPort++;
                    parameters.get(SIMULINK_PARAMS.inNames).append(port.getName() + " ");
                    parameters.get(SIMULINK_PARAMS.inBwls).append(bwl + " ");
                    parameters.get(SIMULINK_PARAMS.inBwrs).append(bwr + " ");
                    // Only inputs carry a delay flag, worked out from the bus type and the port
                    // role.
                    parameters.get(SIMULINK_PARAMS.inDelayed).append((isPortDelayed(busType, portRole) ? "1 " : "0 "));
                    parameters.get(SIMULINK_PARAMS.inTypes).append(letter + " ");
                    // Role tokens have the form "bus.role", for example "s0.data".
                    parameters.get(SIMULINK_PARAMS.busInputRoles).append(busName + "." + portRole + " ");
                    break;
                case Output:
                    nOutputPort++;
                    parameters.get(SIMULINK_PARAMS.outNames).append(port.getName() + " ");
                    parameters.get(SIMULINK_PARAMS.outBwls).append(bwl + " ");
                    parameters.get(SIMULINK_PARAMS.outBwrs).append(bwr + " ");
                    parameters.get(SIMULINK_PARAMS.outTypes).append(letter + " ");
                    parameters.get(SIMULINK_PARAMS.busOutputRoles).append(busName + "." + portRole + " ");
                    break;
                default:
                    throw new DSPBuilderException("Unrecognised direction '" + port.getDirection().toString() + "'");
            }
        }
        // Appended once after the loop, so each count field holds a single number with no trailing
        // space.
        parameters.get(SIMULINK_PARAMS.n_input_port).append(Integer.toString(nInputPort));
        parameters.get(SIMULINK_PARAMS.n_output_port).append(Integer.toString(nOutputPort));

        // Compile clocks and resets
        Set<String> clocksSeen = new TreeSet<String>();
        Set<String> resetsSeen = new TreeSet<String>();
        for (IConnectionPoint clockPort : module.getConnectionPoints()) {
            // All of the module's clock points are scanned, not just the visible ports, so clocks
            // and resets hidden from display are still listed.
            if (clockPort.getType().equals("clock")) {
                for (IPort p : clockPort.getPorts()) {
                    // Clocks and resets are recognised by their role
                    String portRole = p.getRole();
                    String busPortName = p.getName();
                    // A role of "clk" in any case marks a clock. A role beginning with "reset" in
                    // any case, such as "reset_n" or "RESET", marks a reset.
                    if (portRole.equalsIgnoreCase("clk")) {
                        if (clocksSeen.add(busPortName)) {
                            parameters.get(SIMULINK_PARAMS.array_clocks).append(busPortName + " ");
                        }
                    } else if (portRole.toLowerCase().startsWith("reset")) {
                        if (resetsSeen.add(busPortName)) {

                            parameters.get(SIMULINK_PARAMS.resetNames).append(busPortName + " ");
                            // Every reset gets the same length token, 5.
                            parameters.get(SIMULINK_PARAMS.resetLengths).append("5 ");
                            // Only the role "reset_n" gives "L"; any other reset role, for example
                            // "reset", gives "H".
                            if (portRole.equalsIgnoreCase("reset_n")) {
                                parameters.get(SIMULINK_PARAMS.resetTypes).append("L "); //Active-low reset
                            } else {
                                parameters.get(SIMULINK_PARAMS.resetTypes).append("H "); //Active-high reset
                            }

                        }
                    }
                }
            }
        }

        return new EntityBlockBlackBoxHelper(parameters);
    }

    private static boolean isPortDelayed(String busType, String portRole) {
        // On avalon buses every role except "waitrequest" is delayed. On avalon_streaming every
        // role is delayed. Any other bus type is never delayed.
        if (busType.equals("avalon"))
            return !portRole.equals("waitrequest");
        else if (busType.equals("avalon_streaming"))
            return true;
        else
            return false;
    }

    /**
     * Returns a single character representing the type of a port
     * extracted from the IPort graph returned by the librarian.
     * <p/>
     * This is used by the Simulink configuration utility to set
     * various mask parameter settings during evaluation
     *
     * @param pt the port type
     * @return the letter representing the specified port
     */
    private static String portTypeLetter(final DSPBuilderType pt)
            throws DSPBuilderException {
        // The checks run in order. FRAC and UFRAC win first, and BIT gives "b" only when bwl is
        // not -1. A BIT type with bwl -1 therefore falls through to "s", as does any type not
        // matched.
        int bwl = pt.getBwl();
        DSPBuilderType.DSPBuilderPortType pbPType = pt.getType();
        if (pbPType.equals(DSPBuilderType.DSPBuilderPortType.FRAC))
            return "f";
        if (pbPType.equals(DSPBuilderType.DSPBuilderPortType.UFRAC))
            return "q";
        if ((bwl != -1) && (pbPType.equals(DSPBuilderType.DSPBuilderPortType.BIT)))
            return "b";
        if (pbPType.equals((DSPBuilderType.DSPBuilderPortType.UINT)))
            return "u";
        return "s"; // Signed default
    }

    /**
     * Calculates the type letter for ports whose characteristics are not
     * controlled be the DSPBuilder extension library
     *
     * @param port an IPort from the in-memory librarian port graph
     * @return the corresponding type letter
     * @throws DSPBuilderException if the port character can not be calculated
     */
    private static String simplePortTypeLetter(IPort port)
            throws DSPBuilderException {

        IPort.VhdlType vhdlType = port.getVhdlType();
        int width = port.getWidth();
        // A port wider than one bit is treated as a vector whatever its declared type, so it gets
        // "u". A 1-bit port keeps its own VHDL type.
        if (width > 1) {
            vhdlType = IPort.VhdlType.STD_LOGIC_VECTOR;
        }

        switch (vhdlType) {
            case STD_LOGIC:
                return "b";
            case STD_LOGIC_VECTOR:
                return "u";
            default:
                // Only STD_LOGIC and STD_LOGIC_VECTOR map to letters; any other type stops the
                // parse.
                throw new DSPBuilderException("Unknown VHDL type '" + vhdlType.toString() + "'");
        }
    }

    /**
     * Mask parameters set on the Simulink block
     */
    private enum SIMULINK_PARAMS {
        /**
         * setBlackBoxParameters writes each constant's name verbatim as the block parameter name,
         * so renaming a constant renames the mask field.
         */
        inNames,
        outNames,
        inBwls,
        inBwrs,
        outBwls,
        outBwrs,
        inTypes,
        outTypes,
        inDelayed,
        array_clocks,
        resetNames,
        resetTypes,
        resetLengths,
        n_input_port,
        n_output_port,
        busNames,
        busTypes,
        busDirections,
        busInputRoles,
        busOutputRoles
    }

    /**
     * Writes every entry, including empty ones, so stale values from an earlier port set are
     * overwritten.
     */
    public void setBlackBoxParameters(DSPBSymbolTable table) {
        for (SIMULINK_PARAMS p : SIMULINK_PARAMS.values()) {
            table.setOnSimulinkBlock(p.toString(), parameters.get(p).toString());
        }
    }
}
