/*
 * A block that also reports an entity name.
 */
package com.torrazo.dspbuilder.simulink.xml;

public interface ILibraryBlock extends ISimulinkBlock
{
    public String getEntityName();
}
