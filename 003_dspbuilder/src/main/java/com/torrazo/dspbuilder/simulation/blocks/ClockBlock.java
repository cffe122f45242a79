/*
 * Block that turns its parameters into a derived clock expressed as a numerator and denominator,
 * and registers itself as an IClockBlock. registerDerivedClock instead registers a preliminary
 * clock holding only that ratio.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.simulation.BaseClock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Clock;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.extensions.IClockBlock;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;

import java.util.Collection;
import java.util.Collections;

/**
 * Clock block.
 */

public class ClockBlock extends Block implements IClockBlock {

    public ClockBlock(AbstractBlockTemplate template, String name) {
        super(template, name);
        addExtension(IClockBlock.class, this);
    }

    @Override
    public Collection<IClock> generateClocks() {
        // Numerator, denominator and reset latency are parsed from text, so a non-numeric value
        // throws NumberFormatException. Export counts as set only when it is exactly "1".
        Clock clockBlock = createBlankClock();
        clockBlock.setNumerator(Integer.parseInt(getParamMap().get("ClockNumerator")));
        clockBlock.setDenominator(Integer.parseInt(getParamMap().get("ClockDenominator")));
        clockBlock.setResetName(getParamMap().get("Reset"));
        clockBlock.setResetType(ISimulinkClockDomain.ResetType.parseDisplayName(getParamMap().get("ResetType")));
        clockBlock.setResetLatency(Integer.parseInt(getParamMap().get("ResetLatency")));
        // The start cycle comes from a newly built BaseClock's default, not from this model's base
        // clock or from a block parameter.
        clockBlock.setSimulationStartCycle(new BaseClock().getSimulationStartCycle());
        clockBlock.setExported(getParamMap().get("Export").equals("1"));
        return Collections.<IClock>singleton(clockBlock);
    }

    public void registerDerivedClock(int numerator, int denominator) {
        Clock clock = createBlankClock();
        clock.setNumerator(numerator);
        clock.setDenominator(denominator);
        getModel().registerPreliminaryClock(clock);
    }

    private Clock createBlankClock() {
        String name = getName();
        // Keeps only the text after the last '/', so "top/Clk2" gives "Clk2"; a name without '/'
        // is kept whole.
        String simpleName = name.substring(name.lastIndexOf('/')+1);
        return new Clock(simpleName, getModel(), this);
    }
}
