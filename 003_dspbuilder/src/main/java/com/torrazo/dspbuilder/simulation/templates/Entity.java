/*
 * Pairs an entity name, a port mapping and a map of generic expressions to produce serialisation
 * data for one Block. getGenerics evaluates each generic against the block, and getPortMapping
 * turns one block port into a SimulinkPort through its EntityPortMapping. The static createPort
 * builds the ConcreteSimulinkPort used both here and for the implicit ports made by BlockTemplate.
 * The maps are held by reference, so later changes to the template's maps show through.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ConcreteSimulinkPort;
import com.torrazo.dspbuilder.serialisation.LibraryBlock;
import com.torrazo.dspbuilder.serialisation.SimulinkPort;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.HashMap;
import java.util.Map;

class Entity {
    private String name;
    private Map< String, EntityPortMapping> portMapping;
    private Map<String, String> generics;

    public Entity(String name, Map<String, EntityPortMapping> portMapping,
            Map<String, String> generics) {
        this.name = name;
        this.portMapping = portMapping;
        this.generics =generics;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a fresh map of generic name to evaluated value. The first MiniEvalException is
     * wrapped in a DSPBuilderException that names the generic and the block, and stops the loop.
     */
    public Map<String, String> getGenerics(Block b)
            throws DSPBuilderException {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String generic : generics.keySet()) {
            try {
                map.put(generic, b.evaluate(generics.get(generic)));
            } catch (MiniEvalException ex) {
                throw new DSPBuilderException("Error creating generic '" + generic + "' for block '" + b.getName() + "' (" + ex.getMessage()+")",ex);
            }
        }
        return map;
    }

    public Map<String, EntityPortMapping> getPortMapping()
    {
        return portMapping;
    }

    /**
     * Get mapping information for the port named portName
     * @param portName
     * @return the mapping of the port
     * @throws DSPBuilderException
     */
    private EntityPortMapping getPortMapping(String portName)
            throws DSPBuilderException {
        // A missing port name throws rather than returning null.
        if (!portMapping.containsKey(portName)) {
            throw new DSPBuilderException("No entity port mapping exists for port '" + portName + "'");
        }
        return portMapping.get(portName);
    }
    
    public static ConcreteSimulinkPort createPort(AbstractBlock block, String name, int portNumber, String clock, IPort.Direction direction, DSPBuilderType type, String implicit) {
       
	  // Every port is created with the kind "wire".
	  ConcreteSimulinkPort port = new ConcreteSimulinkPort(block, name, portNumber, clock, direction, type, "wire");
	  // The implicit name is upper-cased and looked up as an ISimulinkPort.IMPLICIT constant, so a
	  // name with no matching constant throws IllegalArgumentException; null leaves the setting
	  // unset.
	  if (implicit != null) {
	      port.setImplicit(ISimulinkPort.IMPLICIT.valueOf(implicit.toUpperCase()));
	  }
       
	  return port;
    }
    
    /**
     * Build a portSpecification object for this block given listing of
     * library etc.
     * @param block Simulink Library Block
     * @param internalBlock Block that stores port behaviour etc.
     * @param port data for the "internal" port to convert
     * @param portNumber number of the port on the internal block
     * @return Simulink Port
     */
    public SimulinkPort getPortMapping(
            LibraryBlock block,
            Block internalBlock,
            AbstractPortDescription port,
            int portNumber) throws DSPBuilderException {
        String portName = port.getName();
        if (!portMapping.containsKey(portName)) {
            throw new DSPBuilderException("No entity port mapping exists for port '" + portName + "'");
        }
        EntityPortMapping mapping = getPortMapping(port.getName());

        // The entity port name is chosen by the port's instance number, so one mapping can serve
        // several instances of a port. Clock and type come from the block's port, direction from
        // the mapping, and no implicit setting is given.
        return createPort(block, mapping.getEntityName(port.getInstanceNumber()), portNumber, port.getClock(), mapping.getDirection(), port.getType(), null);
    }
}
