/*
 * Describes a block inside a system: its ports as a list or by name, String-to-String parameter
 * and annotation maps, a version, a SimulinkBlockType with a free-form subtype, a full name, a
 * comment and a synthesizable flag.
 */
package com.torrazo.dspbuilder.simulink.xml;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.List;
import java.util.Map;

public interface ISimulinkBlock extends ISimulinkCommon<ISimulinkSystem>
{
    public List<ISimulinkPort> getPorts();
    public ISimulinkPort getPort(final String name);
    public Map<String, String> getParameters();
    public IVersion getVersion();

    public SimulinkBlockType getBlockType();
    public String getBlockSubType();
    public String getFullName();
    public Map<String, String> getAnnotations();
    public boolean isSynthesizable();
    public String getComment();
}
