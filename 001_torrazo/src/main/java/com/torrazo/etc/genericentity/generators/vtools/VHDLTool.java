/*
 * Writes the VHDL text for a module's port list, component port map and generic list, and gives
 * the type and direction of a single port. Each writer walks the module's ports or parameters and
 * puts a separator before every entry except the first, so no trailing separator is left. The
 * fixed-port list, the port map and the generic list come back as an empty string when nothing
 * qualifies.
 */
package com.torrazo.etc.genericentity.generators.vtools;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VHDLTool {

    public VHDLTool() {
    }

    public String writePortmap(IModule module) {
        // A class with a superset extension that lists ports uses that list instead of the
        // module's own connection points.
        IModuleClassSuperset superset = module.getElementClass().getExtension(IModuleClassSuperset.class);
        Collection<IPort> supersetPorts = superset != null ? superset.getSupersetPorts() : null;
        Map<String, IPort> ports = new HashMap<String, IPort>();
        StringBuilder sb = new StringBuilder();
        boolean bFirst = true;

        if (supersetPorts == null) {
            // This module has a fixed set of ports.  Go get them.
            for (IConnectionPoint icp : module.getConnectionPoints()) {
                for (IPort iP : icp.getPorts()) {
                    String portName = iP.getName();
                    // A port reached through several connection points is written once, at its
                    // first occurrence.
                    if (ports.containsKey(portName)) {
                        continue;
                    }

                    String direction = getPortDir(iP);
                    String type = getPortType(iP);


                    if (bFirst) {
                        bFirst = false;
                    }
                    else {
                        sb.append(";");
                    }
                    // Each entry has the form "name : dir type". Two ports give port(clk : in
                    // std_logic; q : out std_logic_vector(7 downto 0)); with each entry on its own
                    // tab-indented line.
                    sb.append(String.format("\n\t\t%s : %s %s", portName, direction, type));
                    ports.put(portName, iP);
                }
            }

            if (ports.isEmpty()) {
                return "";
            }
        }
        else {
            // The module has a superset of ports to be used
            for (IPort iP : supersetPorts) {
                if (bFirst) {
                    bFirst = false;
                }
                else {
                    sb.append(";");
                }
                // Superset ports take their vector bound from the port's VHDL width expression
                // rather than from the numeric width.
                sb.append(String.format("\n\t\t%s : %s %s", iP.getName(),
                        getPortDir(iP),
                        getPortType(iP, iP.getVhdlWidthExpression())));
            }
        }

        return String.format("\n\tport(%s);", sb.toString());
    }

    /**
     * Connects each port to a signal of the same name, for example "clk => clk". Entries are
     * joined by commas, and the result has no closing semicolon.
     */
    public String writeComponentPortMap(IModule module) {
        Map<String, IPort> ports = new HashMap<String, IPort>();
        StringBuilder sb = new StringBuilder();
        boolean bFirst = true;

        for (IConnectionPoint icp : module.getConnectionPoints()) {
            for (IPort iP : icp.getPorts()) {
                String portName = iP.getName();
                String modifiedPortName = iP.getName();
                if (ports.containsKey(portName)) {
                    continue;
                }

                if (bFirst) {
                    bFirst = false;
                }
                else {
                    sb.append(",");
                }
                sb.append(String.format("\n\t\t%s => %s ", portName, modifiedPortName));
                ports.put(portName, iP);
            }
        }

        if (ports.isEmpty()) {
            return "";
        }

        return String.format("\n\tport map(%s)", sb.toString());
    }

    public String writeGeneric(IModule module) {
        StringBuilder sb = new StringBuilder();
        boolean bFirst = true;

        for (IParameterDescriptor pd : module.getParameterDescriptors()) {
            boolean bExists = false;
            // Only parameters marked as existing on the child HDL are written; a parameter without
            // the presence extension is left out.
            if (pd.hasExtension(IParameterHDLPresence.class)) {
                IParameterHDLPresence presence = pd.getExtension(IParameterHDLPresence.class);
                bExists = presence.isExistsOnChildHdl();
            }
            if (!bExists) {
                continue;
            }

            if (bFirst) {
                bFirst = false;
            }
            else {
                sb.append(";\n");
            }

            // Without an HDL type extension the generic is typed as STRING. The type name is
            // written in lower case, and quoted types have their value wrapped in double quotes.
            IParameterHDLType.VHDLGenericType vType = IParameterHDLType.VHDLGenericType.STRING;
            if (pd.hasExtension(IParameterHDLType.class)) {
                IParameterHDLType type = pd.getExtension(IParameterHDLType.class);
                vType = type.getParameterHDLType();
            }

            String formatStr = vType.isQuotedType() ? "\t\t\t%s : %s := \"%s\"" : "\t\t\t%s : %s := %s";
            sb.append(String.format(formatStr, pd.getName(), vType.toString().toLowerCase(), module.getValueString(pd.getName())));
        }

        // The whole list is wrapped in "generic ( ... );" after a tab, or an empty string is
        // returned when no parameter qualified.
        return sb.length() == 0 ? "" : "\tgeneric\t\t( "+sb.toString ()+");";
    }

    public static String getPortType(IPort port) {
        return getPortType(port, null);
    }

    /**
     * Width 8 gives "std_logic_vector(7 downto 0)". An expression such as "N+1" gives
     * "std_logic_vector((N+1)-1 downto 0)", where the parentheses make the subtraction apply to
     * the whole expression. Types other than these two give "UNKNOWN".
     */
    private static String getPortType(IPort port, String vhdlWidthExpression) {
        switch (port.getVhdlType()) {
            case STD_LOGIC_VECTOR:
                if(vhdlWidthExpression != null)
                    return String.format("std_logic_vector((%s)-1 downto %d)", vhdlWidthExpression, 0);
                else
                    return String.format("std_logic_vector(%d downto %d)", port.getWidth()-1, 0);
            case STD_LOGIC:
                return "std_logic";
            default:
                break;
        }
        return "UNKNOWN";
    }

    /**
     * Maps Input, Output and Bidir to in, out and inout; any other direction gives "UNKNOWN".
     */
    public static String getPortDir(IPort port) {
        switch (port.getDirection()) {
            case Input:
                return "in";
            case Output:
                return "out";
            case Bidir:
                return "inout";
            default:
                break;
        }

        return "UNKNOWN";
    }

}
