/*
 * Writes a VHDL wrapper entity that instantiates the child module as component childName. The
 * wrapper's ports are the child's connection-point ports. Inside the wrapper, the child is
 * declared with generics from its element class's parameter statics, and with the class's superset
 * ports when it has them. It is then instantiated with a generic map of actual values and a port
 * map that wires each wrapper port to the child port of the same name. In legacy mode, writing the
 * wrapper's entity ports records its one-bit vectors in vectorPorts, and the later port map relies
 * on that set.
 */
package com.torrazo.etc.instancegenerator;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.etc.logging.MessageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the creation of an instance module that instances an existing module
 * (the 'child') as part of a SOPC Builder generate process.
 */
public class InstanceGenerator {

    private IModule child;
    private String childName;
    /**
     * When true, the wrapper entity declares one-bit vectors as std_logic and the port map widens
     * them back to vectors.
     */
    private boolean legacySopc;

    /** When running in old SOPC we use std_logic instead of std_logic_vector for vectors of one
     * but once we start to connect up these with the real Altera megafunction but is defined
     * as std_logic_vector we need to convert to std_logic_vector(0 downto 0) which is done in
     * the port list.
     */
    private Set<String> vectorPorts = new HashSet<String>();
    private static final String STD_LOGIC = "std_logic";

    /**
     * Creates an InstanceGenerator for a specified child module.
     *
     */
    public InstanceGenerator(IModule child, String childName) {
        // Defaults to non-legacy output, so vectorPorts stays empty and every vector keeps its
        // vector type.
        this(child, childName, false);
    }

    public InstanceGenerator(IModule child, String childName, boolean inSOPC) {
        this.child = child;
        this.childName = childName;
        this.legacySopc = inSOPC;
    }

    /**
     * Creates the instance VHD file in the given directory. The directory is
     * created if necessary. Any logged messages are written to
     * <code>logger</code>.
     */
    public void generateHDL(final File dir, final String entityName,
            IMessageLogger logger) {
        // The file is named entityName.vhd inside dir. A failure to open or close it is reported
        // to the logger rather than thrown.
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, entityName + ".vhd"));
            generateHDL(out, entityName, logger);
            out.close();
        } catch (IOException ioe) {
            logger.receiveMessage(MessageFactory.createErrorMessage("Unable to write " + entityName + ".vhd: " + ioe.getMessage(), ""));
        }
    }

    /**
     * Writes the instance VHDL to the specified OutputStream. Any logged
     * messages are written to <code>logger</code>.
     */
    public void generateHDL(OutputStream out, final String entityName,
            IMessageLogger logger) {
        PrintWriter pw = new PrintWriter(out);

        pw.println("-- This file was written as part of the SOPC builder generate operation");
        pw.println("-- if you regenerate then any changes to this file will be lost");

        pw.println();
        pw.println("library IEEE;");
        pw.println("use IEEE.std_logic_1164.all;");
        pw.println("use IEEE.NUMERIC_STD.all;");
        pw.println();
        pw.println("entity " + entityName + " is");
        // The port collection is computed once and reused for the entity, for the component when
        // there is no superset, and for the port map.
        Collection<IPort> ports = getInstancePortList();
        // This is the only call that passes std as legacySopc, so it is where vectorPorts gets
        // filled. It must run before the port map below reads that set.
        writeOutEntityPorts(pw, ports, false, legacySopc);
        pw.println("end entity " + entityName + ";");
        pw.println();
        pw.println("architecture rtl of " + entityName + " is");
        pw.println();
        pw.println("component " + childName + " is");

        // A null result means the child has no parameter statics, and no generic map is written.
        Map<String, String> formalParameters = writeOutChildGenerics(pw);

        Collection<IPort> supersetPorts = getSupersetPortList();
        // Without a superset, the component repeats the entity's ports with std false, so one-bit
        // ports stay std_logic_vector on the child side.
        if (supersetPorts == null) {
            writeOutEntityPorts(pw, ports, false, false);
        } else {
            // Superset ports are written with their width expressions, so the component can
            // declare widths that depend on generics.
            writeOutEntityPorts(pw, supersetPorts, true, false);
        }
        pw.println("end component " + childName + ";");
        pw.println();
        pw.println("begin");
        pw.println();
        pw.println("\tinstance : " + childName);

        if (formalParameters != null) {
            StringBuffer genericMapping = new StringBuffer();
            genericMapping.append("\t\tgeneric map(");

            Set<Map.Entry<String, String>> mappings = formalParameters.entrySet();
            for (Map.Entry<String, String> mapping : mappings) {
                String formal = mapping.getKey();
                String actual = mapping.getValue();
                genericMapping.append(formal).append(" => ").append(actual).append(", ");
            }
            // Drops the trailing ", " after the last mapping. This is safe because a non-null map
            // holds at least one entry.
            genericMapping.setLength(genericMapping.length() - 2);
            genericMapping.append(")");
            pw.println(genericMapping.toString());
        }

        // A child with no ports gets no port map clause at all.
        if (ports != null && !ports.isEmpty()) {
            pw.println("\t\tport map(");

            int size = ports.size();
            for (IPort port : ports) {
                StringBuffer line = new StringBuffer();
                line.append("\t\t\t");

                String name = port.getName();
                line.append(name).append(" => ");

                if (legacySopc && vectorPorts.contains(name)) {
                    // In legacy mode the wrapper port is std_logic while the child port is
                    // std_logic_vector(0 downto 0), so the aggregate "(others => name)" builds the
                    // one-element vector.
                    line.append("(others => ").append(name).append(")");
                } else {
                    line.append(name);
                }
                // Pre-decrementing the remaining count leaves out the comma only after the last
                // port.
                if (--size > 0) {
                    line.append(",");
                }
                pw.println(line.toString());
            }
            pw.println("\t\t);");
        }

        pw.println();
        pw.println("end architecture rtl;");

        pw.close();
    }

    /**
     * Returns a set of ports that are to be used in an instance of the child
     * module.
     *
     */
    private Collection<IPort> getInstancePortList() {
        // LinkedHashSet keeps first-seen order and lists a port that belongs to several connection
        // points only once. Null connection-point or port lists are skipped, so the result is
        // never null.
        Set<IPort> result = new LinkedHashSet<IPort>();
        List<IConnectionPoint> connectionPoints = child.getConnectionPoints();
        if (connectionPoints != null) {
            for (IConnectionPoint connectionPoint : connectionPoints) {
                List<IPort> ports = connectionPoint.getPorts();
                if (ports != null) {
                    result.addAll(ports);
                }
            }
        }
        return result;
    }

    /**
     * Returns a set of ports that are defined in the ModuleClassSuperset.
     */
    private Collection<IPort> getSupersetPortList() {
        IElementClass ec = child.getElementClass();
        Collection<IParameterStatics> statics = ec.getParameterStatics();
        // Returns null when there are no statics or no superset extension, which makes generateHDL
        // fall back to the instance port list.
        if (statics.isEmpty()) {
            return null;
        }

        IModuleClassSuperset elementSuperset = ec.getExtension(IModuleClassSuperset.class);
        if (elementSuperset == null) {
            return null;
        }

        return elementSuperset.getSupersetPorts();
    }

    /**
     * Write out the generics for the child to the given PrintWriter. This
     * method returns a Map with keys being formal parameter names and values
     * being actual parameter values.
     */
    Map<String, String> writeOutChildGenerics(PrintWriter pw) {
        // Returning null here, rather than an empty map, is what generateHDL tests to skip the
        // generic map.
        Collection<IParameterStatics> ecStatics = child.getElementClass().getParameterStatics();
        if (ecStatics == null || ecStatics.isEmpty()) {
            return null;
        }

        // Insertion order matches the order generics are printed below, so the generic map lists
        // them in the same order as the component declaration.
        Map<String, String> formalParameters = new LinkedHashMap<String, String>();
        boolean first = true;

        Map<String, IParameterStatics> cwParameters = new HashMap<String, IParameterStatics>();
        // Names are upper-cased before keying. Names differing only in case therefore collapse
        // into one generic, with the later one winning. Printing order follows the HashMap, not
        // the declaration order.
        for (IParameterStatics parameter : ecStatics) {
            cwParameters.put(parameter.getName().toUpperCase(), parameter);
        }

        pw.print("\tgeneric (");
        Set<Map.Entry<String, IParameterStatics>> params = cwParameters.entrySet();
        for (Map.Entry<String, IParameterStatics> e : params) {
            String parameter = e.getKey();

            IParameterStatics parameterStatics = e.getValue();
            // A separator is printed before every entry after the first, so "generic (" ends its
            // line and the last entry gets no semicolon.
            pw.println(first ? "" : ";");
            first = false;

            // Parameters without an HDL type extension are declared as string.
            IParameterHDLType.VHDLGenericType hdlType = IParameterHDLType.VHDLGenericType.STRING;
            IParameterHDLType hdlTypeInfo = parameterStatics.getExtension(IParameterHDLType.class);
            if (hdlTypeInfo != null) {
                hdlType = hdlTypeInfo.getParameterHDLType();
            }

            String name = parameter;
            String val = parameterStatics.getDefaultValueString();
            // The actual value is looked up under the upper-cased name.
            String actualVal = child.getValueString(name);

            // For quoted types, both the default and the actual value are wrapped in double
            // quotes, so abc becomes "abc".
            if (hdlType.isQuotedType()) {
                val = "\"" + val + "\"";
                actualVal = "\"" + actualVal + "\"";
            }

            pw.print(String.format("\t\t%s : %s := %s", name, hdlType.toString().toLowerCase(), val));
            formalParameters.put(name, actualVal);
        }
        pw.println();
        pw.println("\t);");

        return formalParameters;
    }


    /**
     * Write out the entity ports for the child to the given PrintWriter
     *
     */
    private void writeOutEntityPorts(PrintWriter pw, Collection<IPort> ports, boolean supersettable, boolean std) {
        // An empty collection writes no port clause at all, not an empty one.
        if (ports.isEmpty()) {
            return;
        }
        boolean first = true;
        pw.print("\tport (");
        for (IPort port : ports) {
            // Same separator scheme as the generics: a semicolon goes before every port after the
            // first, and there is none after the last.
            pw.println(first ? "" : ";");
            first = false;
            String direction;
            switch (port.getDirection()) {
                case Input:
                    direction = "in";
                    break;
                case Output:
                    direction = "out";
                    break;
                // Any direction other than Output is written as in.
                default:
                    direction = "in";
            }
            String type = null;
            switch (port.getVhdlType()) {
                case STD_LOGIC:
                    type = "std_logic";
                    break;
                case STD_LOGIC_VECTOR:
                    int lowerBound = port.getLowerBound();
                    StringBuffer typeBuf = new StringBuffer();

                    typeBuf.append("std_logic_vector(");
                    // offset that turns a width into the upper bound index
                    int offset = lowerBound - 1;
                    if (supersettable) {
                        String expr = port.getVhdlWidthExpression();
                        try {
                            // A numeric expression is folded: "8" with lower bound 2 gives 9.
                            int evaluated = Integer.parseInt(expr);
                            typeBuf.append(evaluated + offset);
                        } catch (NumberFormatException nfe) {
                            // A symbolic width keeps the offset as text. W with lower bound 0
                            // gives "W-1", with lower bound 2 gives "W+1", and with lower bound 1
                            // just "W".
                            typeBuf.append(expr);
                            if (offset > 0) {
                                typeBuf.append("+").append(offset);
                            } else if (offset < 0) {
                                typeBuf.append("-").append(-offset);
                            }
                        }
                    } else {
                        typeBuf.append(port.getWidth() + offset);
                    }
                    // Matches only when the upper bound text is exactly 0, for example width 1
                    // with lower bound 0. Such a port then becomes std_logic and its name is
                    // recorded for the port map.
                    if (std && typeBuf.toString().equals("std_logic_vector(0")) {
                        // std_logic_vector of length one is mapped to std_logic
                        this.vectorPorts.add(port.getName());
                        type = "std_logic";
                    } else {
                        typeBuf.append(" downto ").append(lowerBound).append(")");
                        type = typeBuf.toString();
                    }
                    break;
            }
            pw.print(String.format("\t\t%s : %s %s", port.getName(), direction, type));
        }
        pw.println();
        pw.println("\t);");
    }
}
