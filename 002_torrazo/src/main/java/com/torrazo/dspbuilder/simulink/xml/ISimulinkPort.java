/*
 * A port whose parent is its block, with a direction, clock name, index, data type, role and an
 * IMPLICIT value of GND, VCC or NONE.
 */
package com.torrazo.dspbuilder.simulink.xml;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.IPort;

public interface ISimulinkPort extends ISimulinkCommon<ISimulinkBlock>
{
    public enum IMPLICIT
    {
        GND,
        VCC,
        NONE    
    }

    public IPort.Direction getDirection();
    public String getClock();
    public int getIndex();
    public DSPBuilderType getSimulinkType();
    public IMPLICIT getImplicit();
    public String getRole();
}
