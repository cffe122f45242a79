/*
 * Block that turns its parameters into the model's base clock. generateClocks builds a fully
 * configured clock for the IClockBlock extension that the constructor registers, while
 * registerBaseClock registers a preliminary clock holding only period and sample time.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.BaseClock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.extensions.IClockBlock;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;

import java.util.Collection;
import java.util.Collections;

/**
 * Base_clock block.
 */

public class BaseClockBlock extends Block implements IClockBlock {

    public BaseClockBlock(AbstractBlockTemplate template, String name) {
        super(template, name);
        addExtension(IClockBlock.class, this);
    }

    @Override
    public Collection<IClock> generateClocks() {
        // Numeric parameters are parsed from their stored text, so a non-numeric value throws
        // NumberFormatException. Export counts as set only when it is exactly "1".
        DSPBSymbolTable paramMap = getParamMap();
        BaseClock bc = createBlankBaseClock();
        bc.setPeriod(Double.parseDouble(paramMap.get("ClockPeriod")), paramMap.get("ClockPeriodUnit"));
        bc.setSampleTime(Double.parseDouble(paramMap.get("SampleTime")));
        bc.setResetName(paramMap.get("Reset"));
        bc.setResetType(ISimulinkClockDomain.ResetType.parseDisplayName(getParamMap().get("ResetType")));
        bc.setResetLatency(Integer.parseInt(paramMap.get("ResetLatency")));
        bc.setSimulationStartCycle(Integer.parseInt(paramMap.get("SimulationStartCycle")));
        bc.setExported(getParamMap().get("Export").equals("1"));
        return Collections.<IClock>singleton(bc);
    }

    public void registerBaseClock(double period, String periodUnit, double sampleTime) {
        BaseClock bc = createBlankBaseClock();
        bc.setPeriod(period, periodUnit);
        bc.setSampleTime(sampleTime);
        getModel().registerPreliminaryClock(bc);
    }

    /**
     * Create a base clock and initialise the name.
     * @return the new base clock.
     */
    private BaseClock createBlankBaseClock() {
        // Keeps the text after the last '/', so "top/sub/Clk" gives "Clk"; a name without '/' is
        // kept whole because lastIndexOf returns -1.
        String name = getName();
        String simpleName = name.substring(name.lastIndexOf('/') + 1);
        return new BaseClock(simpleName,this);
    }
}
