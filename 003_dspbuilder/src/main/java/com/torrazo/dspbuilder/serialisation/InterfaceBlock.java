/*
 * Serialises an interface block, which is a library block that also carries an isStart flag and a
 * map from port name to file name. Roles are recorded per direction in the order they are added.
 * Renaming sets the block name, then rebuilds each port name as the new block name followed by
 * that port's role, and moves any file entry to the new port name. The useGloballyUniqueName flag
 * decides whether chooseGlobalNames or chooseLocalNames performs the rename; the other one does
 * nothing.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.IoFile;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceBlock extends LibraryBlock
{
    /**
     * Set once in the constructor; it selects which of the two naming passes renames this block.
     */
    private boolean useGloballyUniqueName;
    /**
     * Keyed by port name, with the file name as value. Entries are re-keyed whenever
     * renameBlockAndPorts changes a port name.
     */
    private Map<String, String> ioFileMap = new HashMap<String, String>();


    private boolean isStart;

    /**
     * Roles are consumed in order by renameBlockAndPorts, the i-th role going to the i-th port of
     * that direction. There must be at least as many roles as ports, or get throws
     * IndexOutOfBoundsException.
     */
    private List<String> inputRoles = new ArrayList<String>();


    private List<String> outputRoles = new ArrayList<String>();

    public InterfaceBlock(SimulinkPath path, boolean isStart, boolean useGloballyUniqueName)
    {
        super(path);
        this.isStart = isStart;
        this.useGloballyUniqueName = useGloballyUniqueName;
    }

    public void addRole(IPort.Direction input, String role)
    {
        // Any direction other than Input is stored as an output role.
        if (input == IPort.Direction.Input) {
            inputRoles.add(role);
        }
        else {
            outputRoles.add(role);
        }
    }


    @Override
    public Block serialise()
    {
        com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock serialisedLibraryBlock = new com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock();

        setupCommon(serialisedLibraryBlock);

        serialisedLibraryBlock.setEntityName(getEntityName());
        serialisedLibraryBlock.setSynthesizable(isSynthesizable());
        serialisedLibraryBlock.setType(ComponentSpecializationType.INTERFACEBLOCK);

        serialisedLibraryBlock.setIsStart(isStart);

        // The keys come from a HashMap, so the order of the IoFile entries is not fixed.
        Set<String> keySet = ioFileMap.keySet();

        for (String string : keySet) {
            IoFile ioFile = new IoFile();
            ioFile.setPortname(string);
            ioFile.setFilename(ioFileMap.get(string));
            serialisedLibraryBlock.addIoFile(ioFile);
        }

        Block serialisedBlock = new Block();
        serialisedBlock.setInterfaceBlock(serialisedLibraryBlock);
        return serialisedBlock;
    }

    public void addIOFile(String portname, String fileName)
    {
        ioFileMap.put(portname, fileName);
    }

    @Override
    public void chooseGlobalNames(HDLIdentifiers globalNamesSoFar, HDLIdentifiers localNamesSoFar) throws DSPBuilderException
    {
        // The new name is drawn from the global set and reserved in the local set so that the
        // local pass cannot reuse it. The warning wording depends on whether the original name was
        // a valid VHDL identifier.
        if (useGloballyUniqueName) {
            SimulinkPath path = getSimulinkPath();
            String originalSimpleName = path.getName();
            String newSimpleName = globalNamesSoFar.getSimpleName(originalSimpleName);
            localNamesSoFar.reserve(newSimpleName);
            if (!originalSimpleName.equals(newSimpleName)) {
                if (HDLIdentifiers.isValidVHDLIdentifier(originalSimpleName)) {
                    System.out.println("Warning: " + path + " has been renamed to avoid conflict: " +
                        originalSimpleName + " has been renamed to " + newSimpleName);
                }
                else {
                    System.out.println("Warning: for block " + path + ": " +
                        originalSimpleName + " is not a valid VHDL identifier, and has been renamed to " + newSimpleName);
                }
            }
            renameBlockAndPorts(newSimpleName);
        }
    }

    @Override
    public void chooseLocalNames(HDLIdentifiers localNamesSoFar) {
        if (!useGloballyUniqueName) {
            renameBlockAndPorts(localNamesSoFar.getSimpleName(getSimulinkPath().getName()));
        }
    }

    /**
     * For example, with the new name "src" and an input role "_data", the port becomes "src_data".
     * A file mapped under the port's old name is then moved to "src_data".
     */
    private void renameBlockAndPorts(String newSimpleName) {
        setName(newSimpleName);

        int inputFileCounter = 0;
        int outputFileCounter = 0;
        for (SimulinkPort simulinkPort : getSimulinkPorts()) {
            String role;
            if (simulinkPort.getDirection() == IPort.Direction.Input) {
                role = inputRoles.get(inputFileCounter++);
            }
            else {
                role = outputRoles.get(outputFileCounter++);

            }
            String oldName = simulinkPort.getName();
            String newName = newSimpleName + role;
    
            // Ports whose names are already right skip the map update.
            if (!oldName.equals(newName)) {
                simulinkPort.setName(newName);
                if (ioFileMap.containsKey(oldName)) {
                    String fileName = ioFileMap.get(oldName);
                    ioFileMap.remove(oldName);
                    ioFileMap.put(newName, fileName);
                }
            }
        }
    }}
