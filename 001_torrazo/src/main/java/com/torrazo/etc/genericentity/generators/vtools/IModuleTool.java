/*
 * Looks up a module's ports across all its connection points, either by direction or by name.
 */
package com.torrazo.etc.genericentity.generators.vtools;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class IModuleTool
{
    /**
     * Null connection points are skipped. A name seen before is dropped, so only the first port
     * with each name is kept, in connection-point order; for example, a clock listed on two
     * connection points appears once.
     */
    private static Collection<IPort> getPorts(IModule module, IPort.Direction portDirection) {
        ArrayList<IPort> ret = new ArrayList<IPort>();
        Set<String> portNames = new HashSet<String>();

        for (IConnectionPoint _cp : module.getConnectionPoints()) {
            if (_cp != null) {
                for (IPort _p : _cp.getPorts()) {
                    if (_p.getDirection().equals(portDirection) && !portNames.contains(_p.getName())) {
                        portNames.add(_p.getName());
                        ret.add(_p);
                    }
                }
            }
        }
        return ret;
    }

    public static Collection<IPort> getOutputPorts(IModule module) {
        return getPorts(module, IPort.Direction.Output);
    }

    public static Collection<IPort> getInputPorts(IModule module) {
        return getPorts(module, IPort.Direction.Input);
    }


    /**
     * Returns the first port whose name matches exactly, or null when none does. A null module
     * raises a RuntimeException instead.
     */
    public static IPort getPortByName(IModule module, String portName){
        if (module == null) {
            throw new RuntimeException("No IModule specified for testbench");
        }
        for (IConnectionPoint cp : module.getConnectionPoints()) {
           if (cp == null)
               continue;
           for(IPort prt : cp.getPorts()){
               if (prt.getName().equals(portName))
                 return prt;
           }
        }
        return null;    
    }
}
