/*
 * Extends the Simulink clock domain with a numeric period, sample time, simulation-time strings
 * and a clock's ratio to the base clock.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.util.VhdlTime;

import java.math.BigInteger;

public interface IClock extends ISimulinkClockDomain {
    double getPeriodDouble();

    String calculateSimTime(int cycle);

    VhdlTime calculateSimTimeResolution();

    double getSampleTime();

    boolean isDefault();

    void setResetLatency(int resetLatency);

    void setResetRegisterCascadeDepth(int resetRegisterCascadeDepth);

    void setSimulationStartCycle(int simulationStartCycle);

    /**
     * In Clock, this computes the reduced divisor, multiple, period and sample time, so the
     * getters below return null or zero until it has run.
     */
    void allClocksPresent() throws DSPBuilderException;

    BigInteger getBaseClockDivisor();

    BigInteger getBaseClockMultiple();
}
