package com.torrazo.dspbuilder.serialisation;

import com.torrazo.entityinterfaces.IPort;

public interface ISimulinkMutableSystem
{
    /**
     * Adds a block to the specified subsystem
     * 
     * @param block an instance of a simulink block
     * @param combinedSystemPath the name of the subsystem to put the block into
     */
    void addBlock(AbstractBlock block, String combinedSystemPath);

    /**
     * Creates the port maps for a block.
     * @param combinedBlockPath the path to block whose port map is being created
     * @param numberOfInPorts the number of in ports to be added
     * @param numberOfOutPorts the number of out ports to be added
     */
    void createPortMapsForBlock(String combinedBlockPath, int numberOfInPorts, int numberOfOutPorts);

    /**
     * Records simulinkPort as port portNumber, in the given direction, of the block at
     * combinedBlockPath.
     */
    void addPortMapForBlock(String combinedBlockPath, IPort.Direction direction, int portNumber, SimulinkPort simulinkPort);
}
