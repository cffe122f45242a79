/*
 * Base frame for block configuration windows. It keeps the simulation block being edited and a
 * MatlabCommandCallback built from this frame and that block. Parameter names and values that
 * arrive as two parallel Object arrays are turned into a string map and passed to the subclass's
 * map-based setSimulinkParameters.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.simulation.Block;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public abstract class AbstractGUI extends JFrame implements IMatlabConfigGUI
{
    private Block block;
    private MatlabCommandCallback matlabCommandCallback;

    public abstract void setSimulinkParameters(Map<String, String> parameters);

    /**
     * Converts an array of objects into a map. Subclasses must implement
     * setSimulinkParameters(Map)
     */
    public void setSimulinkParameters(Object[] setableVars, Object[] setableValues)
    {
        // If either array is null, the call does nothing and the subclass is never called.
        if (setableVars == null || setableValues == null)
            return;

        Map<String, String> parameterMap = new HashMap<String, String>();

        // for each object, convert it to a string k-v pair in a map
        for (int j = 0; j < setableVars.length && j < setableValues.length; j++)
        {
            final Object objectVar = setableVars[j];
            final Object objectVal = setableValues[j];

            // Entries whose name is not a String are skipped. A null value becomes an empty
            // string, and a repeated name keeps the later value.
            if (objectVar instanceof String)
            {
                String strVar = (String) objectVar;
                String strVal;
                if (objectVal == null)
                {
                    strVal = "";
                } else
                {
                    strVal = objectVal.toString();
                }

                parameterMap.put(strVar, strVal);
            }
        }

        setSimulinkParameters(parameterMap);
    }

    public abstract void setDescription(String description);

    public AbstractGUI(String title, Block block)
    {
        super(title);
        this.block = block;
        // The callback is built from the constructor arguments and is fixed for the life of the
        // frame.
        matlabCommandCallback = new MatlabCommandCallback(this, block);
    }

    protected Block getBlock()
    {
        return block;
    }

    @Override
    public MatlabCommandCallback getMatlabCommandCallback()
    {
        return matlabCommandCallback;
    }

}
